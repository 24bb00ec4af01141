// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.exchange.xml;

import ca.obbezo.licenseSystem.masterControl.MasterControlProperties;

import java.util.ArrayList;
import java.util.List;

/** The cluster's servers as the master control hands them out; valid once it names a server. */
public class MasterControlPropertiesImpl implements MasterControlProperties {
  private static final long DEFAULT_FAILOVER_WAIT_SEC = 10;

  private List<MasterControlServerBean> servers = new ArrayList<MasterControlServerBean>();
  private long waitForFailoverTimeout = DEFAULT_FAILOVER_WAIT_SEC;

  public static MasterControlPropertiesImpl create() {
    return new MasterControlPropertiesImpl();
  }

  public boolean isValid() { return !servers.isEmpty(); }

  public List<MasterControlServerBean> getServers() { return servers; }

  public long getWaitForFailoverTimeout() { return waitForFailoverTimeout; }

  @Override
  public String toString() {
    return "MasterControlProperties(servers=" + servers + ", waitForFailoverTimeout=" + waitForFailoverTimeout + ")";
  }
}
