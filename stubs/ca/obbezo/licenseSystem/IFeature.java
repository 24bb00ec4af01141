// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem;

public interface IFeature {
  String getFeatureId();

  String getName();

  String getDescription();
}
