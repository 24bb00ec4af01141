package ca.obbezo.licenseClient;

import ca.obbezo.licenseClient.exceptions.LicenseClientException;
import ca.obbezo.licenseSystem.exchange.xml.AccessRequest;
import ca.obbezo.licenseSystem.exchange.xml.ReleaseRequest;
import ca.obbezo.licenseSystem.exchange.xml.ReplicationControlRequest;
import ca.obbezo.licenseSystem.exchange.xml.ReplicationControlRequestReply;

import java.util.Set;

interface LicenseExchangeClient
{
    /**
     * Create an AccessRequest for the requested features.
     * @param requestedFeatures Features to request
     * @param postCreateHook Callback used to modify generated AccessRequest
     * @return The created AccessRequest
     */
    AccessRequest createAccessRequest(Set<RequestedFeature> requestedFeatures, AccessRequestPostCreateHook postCreateHook);

    /**
     * Send ReplicationControlRequest and return ReplicationControlRequestReply from server.
     * @param request ReplicationControlRequest to send
     * @return ReplicationControlRequestReply returned by server
     * @throws LicenseClientException if the exchange fails
     */
    ReplicationControlRequestReply sendReplicationControl(ReplicationControlRequest request)
        throws LicenseClientException;

    /**
     * Send an AccessRequest and return RequestResult from server.
     * @param request AccessRequest to send
     * @return RequestResult from server
     * @throws LicenseClientException if the exchange fails
     */
    RequestResult sendAccessRequest(AccessRequest request)
        throws LicenseClientException;

    /**
     * Send a ReleaseRequest to server.
     * @param request ReleaseRequest to send
     * @throws LicenseClientException if the exchange fails
     */
    void sendRelease(ReleaseRequest request)
        throws LicenseClientException;

	String getServerAddress();
}
