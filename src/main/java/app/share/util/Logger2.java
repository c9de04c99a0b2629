/*
 * Logging hooks with empty bodies; logFormat still runs String.format before discarding the
 * result.
 */
package app.share.util;

public class Logger2 {

  public static void logFormat(String fmtStr, Object... args) {
    log(String.format(fmtStr, args));
  }
  public static void log(String str) {
  }
  public static void logError(String str) {
  }
}
