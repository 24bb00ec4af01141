// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.exchange.xml;

import java.util.Calendar;

/** One grant held on the server. */
public class AccessGrant extends FeatureBean {
  private long featureInstanceId;
  private String licensePackageId;
  private String computerName;
  private String userName;
  private String sessionId;
  private String requestId;
  private Calendar lastUpdate;
  private int noResponseCount;

  public long getFeatureInstanceId() { return featureInstanceId; }

  public String getLicensePackageId() { return licensePackageId; }

  public String getComputerName() { return computerName; }

  public String getUserName() { return userName; }

  public String getSessionId() { return sessionId; }

  public String getRequestId() { return requestId; }

  public Calendar getLastUpdate() { return lastUpdate; }

  public int getNoResponseCount() { return noResponseCount; }
}
