// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.masterControl;

import ca.obbezo.licenseSystem.exchange.xml.MasterControlServerBean;

import java.util.List;

public interface MasterControlProperties {
  boolean isValid();

  List<MasterControlServerBean> getServers();

  /** Seconds to wait for a master to show up. */
  long getWaitForFailoverTimeout();
}
