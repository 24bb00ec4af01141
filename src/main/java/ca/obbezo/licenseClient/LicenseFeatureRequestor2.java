package ca.obbezo.licenseClient;

import ca.obbezo.licenseClient.exceptions.LicenseClientException;

import java.util.Set;

public interface LicenseFeatureRequestor2 {

	/**
	 * setRevokedNotifier Set a revoked notifier to track access revoked messages coming back from the server
	 * @param revokedNotifier The RevokedNotifier instance responsible for heeding the revoked access
	 */
	void setRevokedNotifier(final RevokedNotifier revokedNotifier);

	/**
	 * setAccessRequestPostCreateHook Set a hook to perform actions after an access request is created.
	 * @param postRequestHook The AccessRequestPostCreateHook instance responsible for performing these hook actions
	 */
	void setAccessRequestPostCreateHook(final AccessRequestPostCreateHook postRequestHook);

	/**
	 * setServerStatusNotifier Set a server instance change notifier
	 * @param serverStatusNotifier The ServerStatusNotifier instance responsible for heeding server status changes
	 */
	void setServerStatusNotifier(final ServerStatusNotifier serverStatusNotifier);

	/**
	 * release Release an AuthorizedFeature
	 * @param authorizedFeature The AuthorizedFeature to release
	 * @throws LicenseClientException If the release fails
	 */
	void release(AuthorizedFeature authorizedFeature) throws LicenseClientException;

	/**
	 * release Release an AuthorizedFeature
	 * @param authorizedFeature The AuthorizedFeature to release
	 * @param localAndSynchronize Whether to do a local release together with a synchronous server release
	 * @return The result of the release
	 * @throws LicenseClientException If the release fails
	 */
	boolean release(AuthorizedFeature authorizedFeature, boolean localAndSynchronize) throws LicenseClientException;

	/**
	 * request Request access for the given requestedFeatures
	 * @param requestedFeatures A RequestedFeature Set of all the features to be requested
	 * @return A RequestResult object containing the results of the request
	 * @throws LicenseClientException If the request fails
	 */
	RequestResult request(Set<RequestedFeature> requestedFeatures) throws LicenseClientException;
}
