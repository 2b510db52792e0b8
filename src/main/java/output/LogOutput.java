/*
 * Writes log lines through one shared instance. Only error goes to standard error, and it adds a
 * stack trace when an exception is given.
 */
package output;

/**
 * Where LogWrapper writes: one "[tag] message" line per call, errors and their stack traces to
 * standard error, the rest to standard output.
 */
public class LogOutput {
    public static LogOutput instance = new LogOutput();

    public void error(String tag, String message, Throwable exception) {
        System.err.println("[" + tag + "] " + message);
        // A null exception prints the message line only.
        if (exception != null) {
            exception.printStackTrace(System.err);
        }
    }

    public void warn(String tag, String message) {
        System.out.println("[" + tag + "] " + message);
    }

    public void info(String tag, String message) {
        System.out.println("[" + tag + "] " + message);
    }

    public void debug(String tag, String message) {
        System.out.println("[" + tag + "] " + message);
    }
}
