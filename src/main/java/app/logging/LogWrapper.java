/*
 * Filters log calls by a numeric level fixed at construction, passing each message with this
 * logger's name to the shared LogOutput.instance only when the level meets that method's
 * threshold.
 */
package app.logging;

import output.LogOutput;

public class LogWrapper {
    private final String name;
    /**
     * Thresholds are 1 for error and info, 2 for debug and 3 for warn, so level 0 suppresses every
     * message and level 2 passes all but warnings.
     */
    private int level;

    public LogWrapper(String name, int level) {
        this.name = name;
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public void error(String reason, Throwable t) {
        if (level >= 1) {
            LogOutput.instance.error(name, reason, t);
        }
    }

    // Written only at the highest verbosity level (3 and above).
    public void warn(String reason) {
        if (level >= 3) {
            LogOutput.instance.warn(name, reason);
        }
    }

    public void info(String reason) {
        if (level >= 1) {
            LogOutput.instance.info(name, reason);
        }
    }

    public void debug(String reason) {
        if (level >= 2) {
            LogOutput.instance.debug(name, reason);
        }
    }
}
