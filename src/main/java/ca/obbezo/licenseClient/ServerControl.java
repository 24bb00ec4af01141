package ca.obbezo.licenseClient;

import ca.obbezo.licenseClient.exceptions.LicenseClientException;

/**
 * Returns objects which execute queries of the server.
 */
public interface ServerControl {

	LicenseServerStatusExec getLicenceServerStatusExec() throws LicenseClientException;

	LicenseServerClusterStatusExec getLicenceServerFailoverStatusExec();
}
