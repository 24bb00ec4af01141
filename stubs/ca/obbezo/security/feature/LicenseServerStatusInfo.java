// Stand-in for the feature API, which cannot be had: written for this project from its callers.
package ca.obbezo.security.feature;

import com.google.common.collect.ImmutableList;

import java.util.Collection;

/** The licence server's state as a feature service reports it: one server, or a cluster. */
public abstract class LicenseServerStatusInfo {

  public static final class SingleLicenseServerStatusInfo extends LicenseServerStatusInfo {
    private final String activePackageId;
    private final String hostName;
    private final boolean online;

    public SingleLicenseServerStatusInfo(String activePackageId, String hostName, boolean online) {
      this.activePackageId = activePackageId;
      this.hostName = hostName;
      this.online = online;
    }

    public boolean isOnline() { return online; }

    @Override
    public String toString() {
      return hostName + (online ? " online" : " offline") + ", active package " + activePackageId;
    }
  }

  public static final class ClusteredLicenseServerStatusInfo extends LicenseServerStatusInfo {
    private final ImmutableList<SingleLicenseServerStatusInfo> servers;

    public ClusteredLicenseServerStatusInfo(Collection<SingleLicenseServerStatusInfo> servers) {
      this.servers = ImmutableList.copyOf(servers);
    }

    @Override
    public String toString() {
      return "cluster " + servers;
    }
  }
}
