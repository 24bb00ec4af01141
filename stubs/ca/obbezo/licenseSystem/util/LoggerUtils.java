// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.util;

public final class LoggerUtils {
  private LoggerUtils() {
  }

  public static String prefixMessageWithSessionId(String message, String sessionId) {
    return sessionId == null ? message : "[" + sessionId + "] " + message;
  }
}
