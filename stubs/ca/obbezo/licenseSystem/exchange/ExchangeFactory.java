// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.exchange;

import ca.obbezo.licenseSystem.IFeature;
import ca.obbezo.licenseSystem.exchange.xml.AccessGrantQuery;
import ca.obbezo.licenseSystem.exchange.xml.AccessRequest;
import ca.obbezo.licenseSystem.exchange.xml.AuthorizedFeature;
import ca.obbezo.licenseSystem.exchange.xml.DeAuthorizedFeature;
import ca.obbezo.licenseSystem.exchange.xml.DeniedFeature;
import ca.obbezo.licenseSystem.exchange.xml.LicensePackageFeatureQuery;
import ca.obbezo.licenseSystem.exchange.xml.LicenseServerStatus;
import ca.obbezo.licenseSystem.exchange.xml.ReleaseRequest;
import ca.obbezo.licenseSystem.exchange.xml.ReplicationControlRequestReply;
import ca.obbezo.licenseSystem.exchange.xml.RequestedFeature;
import ca.obbezo.licenseSystem.exchange.xml.UpdateRequest;

import java.util.Set;

/** Creates the exchange messages. */
public class ExchangeFactory {
  public ClientRequest createClientRequest() { return new ClientRequest(); }

  public ServerReply createServerReply() { return new ServerReply(); }

  public AccessRequest createAccessRequest() { return new AccessRequest(); }

  public RequestedFeature createRequestedFeature() { return new RequestedFeature(); }

  public RequestedFeature createRequestedFeature(String requestId) { return new RequestedFeature(requestId); }

  public DeniedFeature createDeniedFeature(RequestedFeature requested, DenialReasonCode code) {
    return new DeniedFeature(requested, code);
  }

  public AuthorizedFeature createAuthorizedFeature(IFeature feature, String requestId) {
    AuthorizedFeature f = new AuthorizedFeature(requestId);
    f.setFeature(feature);
    return f;
  }

  public DeAuthorizedFeature createDeAuthorizedFeature(IFeature feature, String requestId, DenialReasonCode code) {
    DeAuthorizedFeature f = new DeAuthorizedFeature(requestId, code);
    f.setFeature(feature);
    return f;
  }

  public ReleaseRequest createReleaseRequest(Set<AuthorizedFeature> features, String sessionId) {
    return new ReleaseRequest(features, sessionId);
  }

  public UpdateRequest createUpdateRequest() { return new UpdateRequest(); }

  public ReplicationControlRequestReply createReplicationControlRequestReply() { return new ReplicationControlRequestReply(); }

  public LicenseServerStatus createLicenseServerStatus() { return new LicenseServerStatus(); }

  public AccessGrantQuery createAccessGrantQuery() { return new AccessGrantQuery(); }

  public LicensePackageFeatureQuery createLicensePackageFeatureQuery() { return new LicensePackageFeatureQuery(); }
}
