// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.util;

/** Numeric system properties; a blank or unset name, or an unreadable value, gives the default. */
public final class SystemProperties {
  private SystemProperties() {
  }

  public static long getLong(String name, long defaultValue) {
    return name == null || name.trim().isEmpty() ? defaultValue : Long.getLong(name, defaultValue);
  }

  public static int getInteger(String name, int defaultValue) {
    return name == null || name.trim().isEmpty() ? defaultValue : Integer.getInteger(name, defaultValue);
  }
}
