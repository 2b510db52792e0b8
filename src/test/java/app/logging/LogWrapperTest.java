/*
 * Checks LogWrapper's level filter by routing LogOutput.instance into a list, tagging each line
 * with its kind, and logging all four kinds at every level from 0 to 3.
 */
package app.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import output.LogOutput;

class LogWrapperTest {
  @Test
  void writesEachMessageOnlyAtOrAboveItsLevel() {
    List<String> lines = new ArrayList<>();
    LogOutput.instance = new LogOutput() {
      @Override public void error(String tag, String message, Throwable t) { lines.add("E" + message); }
      @Override public void warn(String tag, String message) { lines.add("W" + message); }
      @Override public void info(String tag, String message) { lines.add("I" + message); }
      @Override public void debug(String tag, String message) { lines.add("D" + message); }
    };
    for (int level = 0; level <= 3; level++) {
      LogWrapper log = new LogWrapper("test", level);
      log.error("" + level, null);
      log.warn("" + level);
      log.info("" + level);
      log.debug("" + level);
    }
    // Level 0 writes nothing; level 1 writes error and info, level 2 adds debug, and only level 3
    // writes warn as well.
    assertEquals(List.of("E1", "I1", "E2", "I2", "D2", "E3", "W3", "I3", "D3"), lines);
  }
}
