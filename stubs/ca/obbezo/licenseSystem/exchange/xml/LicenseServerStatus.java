// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.exchange.xml;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** What a licence server says of itself. */
public class LicenseServerStatus {
  private String activePackageId;
  private List<String> authorizingHosts = new ArrayList<String>();
  private Long systemId;
  private Long haspDeviceId;
  private String serverName;
  private String hostName;
  private long serverVersion;
  private String serverVersionAsString;
  private boolean master;
  private boolean masterable;
  private boolean masterControlConfigured;
  private boolean authorizing;
  private Calendar currentServerTime = Calendar.getInstance();
  private long lastAccessGrantOrReleaseTime;

  public String getActivePackageId() { return activePackageId; }

  public List<String> getAuthorizingHosts() { return authorizingHosts; }

  public Long getSystemId() { return systemId; }

  public Long getHaspDeviceId() { return haspDeviceId; }

  public String getServerName() { return serverName; }

  public void setServerName(String serverName) { this.serverName = serverName; }

  public String getHostName() { return hostName; }

  public void setHostName(String hostName) { this.hostName = hostName; }

  public long getServerVersion() { return serverVersion; }

  public String getServerVersionAsString() { return serverVersionAsString; }

  public void setServerVersion(long version, String versionAsString) {
    this.serverVersion = version;
    this.serverVersionAsString = versionAsString;
  }

  public boolean isMaster() { return master; }

  public boolean isMasterable() { return masterable; }

  public boolean isMasterControlConfigured() { return masterControlConfigured; }

  /** Sets the cluster role: master, able to become master, under master control. */
  public void setRole(boolean master, boolean masterable, boolean masterControlConfigured) {
    this.master = master;
    this.masterable = masterable;
    this.masterControlConfigured = masterControlConfigured;
  }

  public boolean isAuthorizing() { return authorizing; }

  public Calendar getCurrentServerTime() { return currentServerTime; }

  /** Seconds since the epoch, 0 when nothing was granted or released yet. */
  public long getLastAccessGrantOrReleaseTime() { return lastAccessGrantOrReleaseTime; }

  @Override
  public String toString() {
    return "LicenseServerStatus(serverName=" + serverName + ", hostName=" + hostName + ", version=" + serverVersionAsString
        + ", master=" + master + ", activePackageId=" + activePackageId + ")";
  }
}
