/*
 * Gives access to the server log query and to the server control operations.
 */
package ca.obbezo.licenseClient;

import ca.obbezo.licenseClient.exceptions.LicenseClientException;

public interface LicenseServerConsole {

	ServerLogExec getServerLogExec() throws LicenseClientException;
	
	ServerControl getServerControlExec();
}
