// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.util;

public interface IStopWatch {
  /** The time since the watch started, after the label. */
  String stop(String label);

  /** As stop(label), but "" when less than thresholdMillis went by. */
  String stop(String label, long thresholdMillis);
}
