// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.exchange.xml;

import java.util.Objects;

/** One server of a master-controlled cluster. */
public class MasterControlServerBean implements Cloneable {
  private String hostName;
  private int licenseAuthorizationServerPort;
  private String serverName;
  private int priority;

  /** Server names are compared without regard to case; two nulls match. */
  public static boolean compareNames(String a, String b) {
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }

  public String getHostName() { return hostName; }

  public void setHostName(String hostName) { this.hostName = hostName; }

  public int getLicenseAuthorizationServerPort() { return licenseAuthorizationServerPort; }

  public void setLicenseAuthorizationServerPort(int port) { this.licenseAuthorizationServerPort = port; }

  public String getServerName() { return serverName; }

  public void setServerName(String serverName) { this.serverName = serverName; }

  public void setPriority(int priority) { this.priority = priority; }

  @Override
  public MasterControlServerBean clone() {
    try {
      return (MasterControlServerBean) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof MasterControlServerBean)) return false;
    MasterControlServerBean b = (MasterControlServerBean) o;
    return Objects.equals(hostName, b.hostName) && licenseAuthorizationServerPort == b.licenseAuthorizationServerPort
        && Objects.equals(serverName, b.serverName) && priority == b.priority;
  }

  @Override
  public int hashCode() {
    return Objects.hash(hostName, licenseAuthorizationServerPort, serverName, priority);
  }

  @Override
  public String toString() {
    return serverName + "@" + hostName + ":" + licenseAuthorizationServerPort;
  }
}
