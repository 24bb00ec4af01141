// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.exchange.xml;

/** Retry settings the server hands to its clients, in seconds. */
public class ClientConfiguration {
  private long maxWaitTime = 60;
  private long minRerequestRetries = 3;
  private long minRetryInternal = 5;

  public long getMaxWaitTime() { return maxWaitTime; }

  public long getMinRerequestRetries() { return minRerequestRetries; }

  public long getMinRetryInternal() { return minRetryInternal; }

  @Override
  public String toString() {
    return "ClientConfiguration(maxWaitTime=" + maxWaitTime + ", minRerequestRetries=" + minRerequestRetries
        + ", minRetryInterval=" + minRetryInternal + ")";
  }
}
