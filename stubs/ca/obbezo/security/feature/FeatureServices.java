// Stand-in for the feature API, which cannot be had: written for this project from its callers.
package ca.obbezo.security.feature;

import ca.obbezo.security.feature.FeatureService.AuthorizationFailure;
import ca.obbezo.security.feature.FeatureService.AuthorizeFeaturesResult;
import ca.obbezo.security.feature.FeatureService.AuthorizedFeature;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

public class FeatureServices {
  public AuthorizeFeaturesResult newAuthorizeFeaturesResult(ImmutableSet<AuthorizedFeature> authorized,
      ImmutableList<AuthorizationFailure> failures) {
    return new AuthorizeFeaturesResult(authorized, failures);
  }
}
