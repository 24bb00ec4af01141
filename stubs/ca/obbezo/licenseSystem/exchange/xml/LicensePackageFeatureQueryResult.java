// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.exchange.xml;

import java.util.ArrayList;
import java.util.List;

public class LicensePackageFeatureQueryResult {
  private List<LicensePackageFeature> licensePackageFeatures = new ArrayList<LicensePackageFeature>();

  public List<LicensePackageFeature> getLicensePackageFeatures() { return licensePackageFeatures; }
}
