// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem;

import java.util.Objects;

/** A licensable feature, known by its id. */
public class Feature implements IFeature {
  private String featureId;
  private String name;
  private String description;

  protected Feature() {
  }

  public static Feature create(String featureId) {
    return copyOf(featureId, featureId, null);
  }

  public static Feature copyOf(IFeature f) {
    return f == null ? null : copyOf(f.getFeatureId(), f.getName(), f.getDescription());
  }

  private static Feature copyOf(String featureId, String name, String description) {
    Feature f = new Feature();
    f.featureId = featureId;
    f.name = name;
    f.description = description;
    return f;
  }

  public String getFeatureId() { return featureId; }

  public String getName() { return name; }

  public String getDescription() { return description; }

  @Override
  public boolean equals(Object o) {
    return o instanceof Feature && Objects.equals(featureId, ((Feature) o).featureId);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(featureId);
  }

  @Override
  public String toString() {
    return "Feature(" + featureId + ")";
  }
}
