package ca.obbezo.licenseClient;

import ca.obbezo.licenseClient.exceptions.LicenseClientException;

import java.util.Collection;

/**
 * Requests and releases licensed features from a license server
 */
public interface LicenseFeatureRequestor {

	/**
	 * Get the hostname for this LicenseFeatureRequestor
	 * @return String hostname
	 */
	String getHostname();

	/**
	 * Get the port used for this LicenseFeatureRequestor connection
	 * @return int port
	 */
	int getPort();
	
	/**
	 * Set if the License should be sent with a userName constraint.
	 * @param useUserNameConstraint Whether to enforce a userName constraint
	 */
	void setUseUserNameConstraint(boolean useUserNameConstraint);

	/**
	 * Set if the License should be sent with a computerName constraint.
	 * @param useComputerNameConstraint Whether to enforce a computerName constraint
	 */
	void setUseComputerNameConstraint(boolean useComputerNameConstraint);

	/**
	 * Performs the actual request to the server, using the given requestedFeatures, and calling the given callback listener
	 * when the results are ready.
	 * @param requestedFeatures A list of RequestedFeature that indicates which features are being checked for
	 * @param callback A ILicenseClientCallback to call when the results are ready for processing
	 * @param userData User data (as string) handed with the request.
	 * @throws LicenseClientException If the request fails
	 */
	void request(final Collection<RequestedFeature> requestedFeatures, final ILicenseClientCallback callback, final String userData) throws LicenseClientException;

	/**
	 * Releases the given authorized feature
	 * @param feature The feature to be released
	 */
	void release(AuthorizedFeature feature);
	
	/**
	 * Releases ALL licenses that are held by this session
	 */
	void releaseAll();
}
