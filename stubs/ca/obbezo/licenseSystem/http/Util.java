// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.http;

public final class Util {
  private Util() {
  }

  public static String createMessage(String format, Object... args) {
    return String.format(format, args);
  }
}
