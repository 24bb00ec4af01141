package ca.obbezo.licenseClient;

import ca.obbezo.licenseClient.exceptions.LicenseClientException;

/**
 * Operations to retrieve the server log from the server
 */
public interface ServerLogExec {

	String get() throws LicenseClientException;

}
