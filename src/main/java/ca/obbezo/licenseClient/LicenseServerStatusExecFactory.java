/*
 * Public entry point that builds a direct, single-server status query bound to the given HTTP
 * client and client version.
 */
package ca.obbezo.licenseClient;

import ca.obbezo.licenseSystem.http.HttpClient2;

public class LicenseServerStatusExecFactory {
	
	public static LicenseServerStatusExec create(HttpClient2 client, int clientVersion) {
		return ServerStatusExec.create(client,clientVersion);
	}
}
