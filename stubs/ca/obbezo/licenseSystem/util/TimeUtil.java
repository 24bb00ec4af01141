// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Times as Calendars or as seconds since the epoch. */
public final class TimeUtil {
  private TimeUtil() {
  }

  public static Calendar getCurrentTime() {
    return Calendar.getInstance();
  }

  public static long getSecondsFromEpoch() {
    return System.currentTimeMillis() / 1000L;
  }

  public static DateFormat getFormatter_msec() {
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
  }

  public static String toString(long secondsFromEpoch) {
    return toString(secondsFromEpoch, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
  }

  public static String toString(long secondsFromEpoch, DateFormat format) {
    return format.format(new java.util.Date(secondsFromEpoch * 1000L));
  }

  public static String toString(Calendar time) {
    return time == null ? null : toString(time, getFormatter_msec());
  }

  public static String toString(Calendar time, DateFormat format) {
    return time == null ? null : format.format(time.getTime());
  }

  public static Calendar cloneCalendar(Calendar time) {
    return time == null ? null : (Calendar) time.clone();
  }
}
