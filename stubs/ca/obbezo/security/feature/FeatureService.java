// Stand-in for the feature API, which cannot be had: written for this project from its callers.
package ca.obbezo.security.feature;

import ca.obbezo.licenseClient.BlockingLicenseClient2;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.Calendar;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/** Grants and releases features for an application. */
public interface FeatureService {

  interface AuthorizedFeature {
    boolean isRevoked();
  }

  /** A granted feature; revoke() marks it withdrawn. */
  class AuthorizedFeatureImpl implements AuthorizedFeature {
    private final AtomicBoolean revoked = new AtomicBoolean();

    public AuthorizedFeatureImpl(String featureId, String featureName, String parameter, String packageId,
        String instanceParameter, Date expiryDate, Date maintenanceDate) {
    }

    public void revoke() { revoked.set(true); }

    public boolean isRevoked() { return revoked.get(); }
  }

  /** A feature that was not granted, and why. */
  class AuthorizationFailure {
    private final String featureId;
    private final String reason;

    public AuthorizationFailure(String featureId, String featureName, String reason) {
      this.featureId = featureId;
      this.reason = reason;
    }

    public String getFeatureId() { return featureId; }

    public String getReason() { return reason; }
  }

  class AuthorizeFeaturesResult {
    private final ImmutableSet<AuthorizedFeature> authorizedFeatures;
    private final ImmutableList<AuthorizationFailure> failures;

    AuthorizeFeaturesResult(ImmutableSet<AuthorizedFeature> authorizedFeatures, ImmutableList<AuthorizationFailure> failures) {
      this.authorizedFeatures = authorizedFeatures;
      this.failures = failures;
    }

    public ImmutableSet<AuthorizedFeature> getAuthorizedFeatures() { return authorizedFeatures; }

    public ImmutableList<AuthorizationFailure> getFailures() { return failures; }
  }

  interface LicenseFeatureInfo {
    String getFeatureId();

    Calendar getExpiryDate();

    Calendar getMaintenanceDate();
  }

  class FeatureServiceException extends Exception {
    public FeatureServiceException(String message, Throwable cause) {
      super(message, cause);
    }

    public FeatureServiceException(Throwable cause) {
      super(cause);
    }
  }

  AuthorizeFeaturesResult authorizeFeatures(Set<String> featureIds) throws FeatureServiceException;

  AuthorizeFeaturesResult authorizeFeatures(Set<String> featureIds, Set<String> parameters) throws FeatureServiceException;

  void releaseFeatures(Iterable<? extends AuthorizedFeature> features) throws FeatureServiceException;

  ImmutableSet<String> getAvailableFeatureIds() throws FeatureServiceException;

  ImmutableSet<LicenseFeatureInfo> getAvailableFeatures() throws FeatureServiceException;

  BlockingLicenseClient2 getBlockingLicenseClient2();

  Long getPoolSizeForFeature(String featureId) throws FeatureServiceException;

  String getActivePackageId() throws FeatureServiceException;

  LicenseServerStatusInfo getLicenseServerStatus() throws FeatureServiceException;
}
