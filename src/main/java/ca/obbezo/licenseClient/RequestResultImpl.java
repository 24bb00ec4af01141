package ca.obbezo.licenseClient;

import com.google.common.collect.ImmutableSet;

import java.util.Iterator;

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
    for (Iterator localIterator = this.authorizedFeatures.iterator(); localIterator.hasNext(); ) {
      AuthorizedFeature authorizedFeature = (AuthorizedFeature)localIterator.next();

      result.append("\n\t").append(authorizedFeature.getName()).append("(").append(authorizedFeature.getFeatureId()).append(", ").append(authorizedFeature.getRequestId()).append(")");
    }
    return result.toString();
  }

  public final String getDeniedFeatureFeaturesString()
  {
    StringBuffer result = new StringBuffer();
    for (Iterator localIterator = this.deniedFeatures.iterator(); localIterator.hasNext(); ) {
      DeniedFeature deniedfeature = (DeniedFeature)localIterator.next();

      result.append("\n\t").append(deniedfeature.getName()).append("(").append(deniedfeature.getFeatureId()).append(", ").append(deniedfeature.getRequestId()).append(")");
    }
    return result.toString();
  }

  public final String toString() {
    return "RequestResultImpl(authorizedFeatures=" + getAuthorizedFeatures() + ", deniedFeatures=" + getDeniedFeatures() + ")";
  }
}
