/*
 * Adapts a BlockingLicenseClient2 to the FeatureService interface. Each call is delegated to the
 * client, its results are converted into feature-service types, and a LicenseClientException is
 * rethrown as FeatureServiceException. Granted licenses become RevocableAuthorizedFeature objects
 * that keep the license and revoke themselves when it is revoked; releaseFeatures unwraps those
 * same objects to release the licenses. Server status comes back as a single-server info when
 * exactly one status is returned, and as a clustered info otherwise.
 */
package ca.obbezo.licenseClient;

import ca.obbezo.licenseClient.BlockingLicenseClient2.GetLicensesResult;
import ca.obbezo.licenseClient.BlockingLicenseClient2.License;
import ca.obbezo.licenseClient.BlockingLicenseClient2.RevokeListener;
import ca.obbezo.licenseClient.exceptions.LicenseClientException;
import ca.obbezo.security.feature.FeatureService;
import ca.obbezo.security.feature.FeatureServices;
import ca.obbezo.security.feature.LicenseServerStatusInfo;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Exposes a BlockingLicenseClient2 as a FeatureService.
 */
public class LicenseClientFeatureService implements FeatureService {

  private final BlockingLicenseClient2 blockingLicenseClient;
  /**
   * Used only to build AuthorizeFeaturesResult values.
   */
  private final FeatureServices featureServices = new FeatureServices();

  /**
   * Authorized feature backed by a license; it is revoked when the license is revoked.
   */
  static final class RevocableAuthorizedFeature extends AuthorizedFeatureImpl {

    /**
     * Kept so that releaseFeatures can hand the license back and isRevoked can ask it directly.
     */
    private final License license;

    public RevocableAuthorizedFeature(final License license) {
      super(license.getLicenseId(),
          license.getLicenseName(),
          license.getLicenseParameter(),
          license.getLicensePackageId(),
          license.getLicenseInstanceParameter(),
          license.getExpiryDate(),
          license.getMaintenanceDate());
      this.license = license;
      // When the license reports revocation, this listener calls the inherited revoke on this
      // feature.
      license.addRevokeListener(new RevokeListener() {
        @Override
        public void licenseRevoked(License license) {
          revoke();
        }
      });
    }

    @Override
    public boolean isRevoked() {
      // Answers from the license itself, so the result does not depend on whether the listener has
      // run.
      return license.isRevoked();
    }

    public License getLicense() {
      return license;
    }
  }

  /**
   * Holds the feature id and the two dates taken from a LicensePackageFeature at construction. The
   * Calendar objects are shared with that feature, not cloned.
   */
  static final class LicensePackageFeatureInfo implements LicenseFeatureInfo {
    private final String featureId;
    private final Calendar expiryDate;
    private final Calendar maintenanceDate;

    LicensePackageFeatureInfo(LicensePackageFeature licensePackageFeature) {
      this.featureId = licensePackageFeature.getFeatureId();
      this.expiryDate = licensePackageFeature.getExpiryDate();
      this.maintenanceDate = licensePackageFeature.getMaintenanceDate();
    }

    @Override
    public Calendar getExpiryDate() {
      return expiryDate;
    }

    @Override
    public Calendar getMaintenanceDate() {
      return maintenanceDate;
    }

    @Override
    public String getFeatureId() {
      return featureId;
    }
  }

  public LicenseClientFeatureService(final BlockingLicenseClient2 blockingLicenseClient) {
    this.blockingLicenseClient = blockingLicenseClient;
  }

  @Override
  public AuthorizeFeaturesResult authorizeFeatures(Set<String> featureIds)
      throws FeatureServiceException {
    // A null parameter set is passed on unchanged, so the client decides what null means.
    return authorizeFeatures(featureIds, null);
  }

  @Override
  public AuthorizeFeaturesResult authorizeFeatures(Set<String> featureIds, Set<String> parameters)
        throws FeatureServiceException {
    try {
      GetLicensesResult getLicensesResult = blockingLicenseClient.getLicenses(featureIds, parameters);

      // Collections2.transform is a lazy view; copyOf applies it once here, creating one
      // RevocableAuthorizedFeature, and so one revoke listener, per license.
      ImmutableSet<AuthorizedFeature> authorizedFeatures = ImmutableSet.copyOf(
          Collections2.transform(getLicensesResult.getLicenses(),
          new Function<BlockingLicenseClient2.License, AuthorizedFeature>() {
        @Override
        public AuthorizedFeature apply(BlockingLicenseClient2.License license) {
          return new RevocableAuthorizedFeature(license);
        }
      }));

      // Failures keep their order and any duplicates in an ImmutableList; each carries the license
      // id, name and reason.
      ImmutableList<AuthorizationFailure> authorizationFailures = ImmutableList.copyOf(
          Collections2.transform(getLicensesResult.getFailures(),
          new Function<BlockingLicenseClient2.LicensingFailure, AuthorizationFailure>() {
        @Override
        public AuthorizationFailure apply(BlockingLicenseClient2.LicensingFailure licensingFailure) {
          return new AuthorizationFailure(licensingFailure.getLicenseId(),
              licensingFailure.getLicenseName(), licensingFailure.getReason());
        }
      }));

      return featureServices.newAuthorizeFeaturesResult(authorizedFeatures, authorizationFailures);
    } catch (LicenseClientException e) {
      // Wrapped with a null message; the last three methods use the one-argument constructor
      // instead.
      throw new FeatureServiceException(null, e);
    }
  }

  @Override
  public void releaseFeatures(Iterable<? extends AuthorizedFeature> features)
      throws FeatureServiceException {
    try {
      List<License> licenses = new ArrayList<License>();
      // The unchecked cast requires every feature passed in to be a RevocableAuthorizedFeature.
      // Any other type fails with a ClassCastException while iterating, before any license is
      // released.
      for (RevocableAuthorizedFeature f : ((Iterable<RevocableAuthorizedFeature>) features)) {
        licenses.add(f.getLicense());
      }
      // All licenses go to the client in a single call.
      blockingLicenseClient.releaseLicenses(licenses);
    } catch (LicenseClientException e) {
      throw new FeatureServiceException(null, e);
    }
  }

  @Override
  public ImmutableSet<String> getAvailableFeatureIds() throws FeatureServiceException {
    try {
      return blockingLicenseClient.getAvailableLicenseIds();
    } catch (final LicenseClientException e) {
      throw new FeatureServiceException(null, e);
    }
  }

  @Override
  public ImmutableSet<LicenseFeatureInfo> getAvailableFeatures() throws FeatureServiceException {
    try {
      ImmutableSet<LicensePackageFeature> licenseFeatures = blockingLicenseClient.getAvailableLicensePackageFeatures();
      List<LicenseFeatureInfo> infos = new ArrayList<LicenseFeatureInfo>();
      for (LicensePackageFeature licensePackageFeature : licenseFeatures) {
        // LicensePackageFeatureInfo does not override equals, so no two infos collapse in the
        // resulting set.
        infos.add(new LicensePackageFeatureInfo(licensePackageFeature));
      }
      return ImmutableSet.copyOf(infos);
    } catch (final LicenseClientException e) {
      throw new FeatureServiceException(null, e);
    }
  }

  @Override
  public BlockingLicenseClient2 getBlockingLicenseClient2() {
    return blockingLicenseClient;
  }

  @Override
  public Long getPoolSizeForFeature(String featureId) throws FeatureServiceException {
    try {
      return blockingLicenseClient.getPoolSizeForLicense(featureId);
    } catch (LicenseClientException lce) {
      throw new FeatureServiceException(lce);
    }
  }

  @Override
  public String getActivePackageId() throws FeatureServiceException{
    try {
      return blockingLicenseClient.getActivePackageId();
    } catch (LicenseClientException lce){
      throw new FeatureServiceException(lce);
    }
  }
  
 @Override
  public LicenseServerStatusInfo getLicenseServerStatus() throws FeatureServiceException {
    try {
      Collection<LicenseServerStatus> statuses = blockingLicenseClient.getLicenseServerClusterStatus();
      // Exactly one status gives a single-server info. Zero or several give a clustered info, so
      // an empty collection yields a clustered info with no entries.
      if (statuses.size() == 1) {
        LicenseServerStatus status = statuses.iterator().next();
        return new LicenseServerStatusInfo.SingleLicenseServerStatusInfo(
                                               status.getActivePackageId(),
                                               status.getHostName(),
                                               status.isOnline());
      } else {
        Collection<LicenseServerStatusInfo.SingleLicenseServerStatusInfo> infos = new ArrayList<LicenseServerStatusInfo.SingleLicenseServerStatusInfo>(statuses.size());
        for (LicenseServerStatus status : statuses) {
          infos.add(new LicenseServerStatusInfo.SingleLicenseServerStatusInfo(status.getActivePackageId(), status.getHostName(), status.isOnline()));
        }
        return new LicenseServerStatusInfo.ClusteredLicenseServerStatusInfo(infos);
      }
    } catch (LicenseClientException lce) {
        throw new FeatureServiceException(lce);
    }
  }
}
