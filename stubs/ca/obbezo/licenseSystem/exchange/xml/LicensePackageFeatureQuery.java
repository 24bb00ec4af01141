// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.exchange.xml;

/** Asks for the package features, all of them or those matching a feature, access id or access parameter. */
public class LicensePackageFeatureQuery extends FeatureBean {
  private Long accessId;
  private String accessParameter;

  public void setAccessId(long accessId) { this.accessId = accessId; }

  public void setAccessParameter(String accessParameter) { this.accessParameter = accessParameter; }
}
