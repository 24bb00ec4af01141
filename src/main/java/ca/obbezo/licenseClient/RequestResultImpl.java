/*
 * Holds the outcome of a license request as two immutable sets, authorized and denied features,
 * both empty until set. Each set can be rendered as text for logs. The setters reject null, so the
 * getters never return null.
 */
package ca.obbezo.licenseClient;

import com.google.common.collect.ImmutableSet;

import org.apache.commons.lang.Validate;

final class RequestResultImpl
  implements RequestResult
{
  private ImmutableSet<AuthorizedFeature> authorizedFeatures;
  private ImmutableSet<DeniedFeature> deniedFeatures;

  RequestResultImpl()
  {
    this.authorizedFeatures = new ImmutableSet.Builder<AuthorizedFeature>().build();
    this.deniedFeatures = new ImmutableSet.Builder<DeniedFeature>().build();
  }

  public final ImmutableSet<AuthorizedFeature> getAuthorizedFeatures()
  {
    return this.authorizedFeatures;
  }

  public final ImmutableSet<DeniedFeature> getDeniedFeatures()
  {
    return this.deniedFeatures;
  }

  public final void setAuthorizedFeatures(ImmutableSet<AuthorizedFeature> authorizedFeatures)
  {
    // Validate.notNull throws IllegalArgumentException on null and leaves the previous set in
    // place.
    Validate.notNull(authorizedFeatures);
    this.authorizedFeatures = authorizedFeatures;
  }

  public final void setDeniedFeatures(ImmutableSet<DeniedFeature> deniedFeatures)
  {
    Validate.notNull(deniedFeatures);
    this.deniedFeatures = deniedFeatures;
  }

  public final String getAuthorizedFeaturesString()
  {
    StringBuffer result = new StringBuffer();
    for (AuthorizedFeature authorizedFeature : this.authorizedFeatures) {
      // Each feature adds a line of the form "\n\tname(featureId, requestId)", for example
      // "\n\tfoo(12, abc)". An empty set gives an empty string.
      result.append("\n\t").append(authorizedFeature.getName()).append("(").append(authorizedFeature.getFeatureId()).append(", ").append(authorizedFeature.getRequestId()).append(")");
    }
    return result.toString();
  }

  public final String getDeniedFeatureFeaturesString()
  {
    StringBuffer result = new StringBuffer();
    for (DeniedFeature deniedFeature : this.deniedFeatures) {
      result.append("\n\t").append(deniedFeature.getName()).append("(").append(deniedFeature.getFeatureId()).append(", ").append(deniedFeature.getRequestId()).append(")");
    }
    return result.toString();
  }

  public final String toString() {
    // Uses the sets' own toString, not the formatted strings above.
    return "RequestResultImpl(authorizedFeatures=" + getAuthorizedFeatures() + ", deniedFeatures=" + getDeniedFeatures() + ")";
  }
}
