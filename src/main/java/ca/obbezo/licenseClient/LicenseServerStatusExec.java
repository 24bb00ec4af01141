/*
 * Fetches the status of a single server with get, or of its cluster with getClusterStatus.
 */
package ca.obbezo.licenseClient;

import ca.obbezo.licenseClient.exceptions.LicenseClientException;

import java.util.Collection;

public interface LicenseServerStatusExec {
	
	LicenseServerStatus get() throws LicenseClientException;
	
	Collection<LicenseServerStatus> getClusterStatus() throws LicenseClientException;
	
}
