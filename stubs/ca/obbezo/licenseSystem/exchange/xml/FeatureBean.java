// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.exchange.xml;

import ca.obbezo.licenseSystem.Feature;
import ca.obbezo.licenseSystem.IFeature;

/** Exchange bean that carries one feature. */
public abstract class FeatureBean implements IFeature {
  private Feature feature;

  public Feature getFeature() { return feature; }

  public void setFeature(IFeature feature) { this.feature = Feature.copyOf(feature); }

  public String getFeatureId() { return feature == null ? null : feature.getFeatureId(); }

  public String getName() { return feature == null ? null : feature.getName(); }

  public String getDescription() { return feature == null ? null : feature.getDescription(); }
}
