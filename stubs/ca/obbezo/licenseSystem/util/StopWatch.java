// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.util;

public final class StopWatch implements IStopWatch {
  private final long start = System.nanoTime();

  private StopWatch() {
  }

  public static IStopWatch createInstance() {
    return new StopWatch();
  }

  public String stop(String label) {
    return stop(label, 0L);
  }

  public String stop(String label, long thresholdMillis) {
    long elapsed = (System.nanoTime() - start) / 1000000L;
    if (elapsed < thresholdMillis) {
      return "";
    }
    return (label == null ? "" : label + " ") + elapsed + " ms";
  }
}
