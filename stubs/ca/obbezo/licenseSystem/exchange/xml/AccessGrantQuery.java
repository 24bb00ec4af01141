// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.exchange.xml;

/** Asks for the grants held on one feature (and instance, when given). */
public class AccessGrantQuery extends FeatureBean {
  private Long featureInstanceId;

  public void setFeatureInstanceId(Long featureInstanceId) { this.featureInstanceId = featureInstanceId; }
}
