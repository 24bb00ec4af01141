// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.service;

import ca.obbezo.licenseSystem.masterControl.MasterControlProperties;

public interface GetMasterControlPropertiesService extends Service {
  MasterControlProperties getMasterControlProperties();
}
