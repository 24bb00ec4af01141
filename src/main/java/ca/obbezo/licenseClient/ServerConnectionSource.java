/*
 * Supplies HTTP clients for license servers, with or without a timeout, plus the failover setting,
 * per-server status connection managers, a session factory and the initial host and port.
 */
package ca.obbezo.licenseClient;

import ca.obbezo.licenseSystem.http.HttpClient2;
import ca.obbezo.licenseSystem.lang.Factory;

import java.util.List;

interface ServerConnectionSource {
	
	HttpClient2 getServer(Long timeout);
	
	HttpClient2 getServer();
	
	boolean isConfiguredForFailover();
	
	List<ServerConnectionSource> getServerStatusConnectionManagers();
	
	Factory<LicenseClientSession> getLicenseClientSessionFactory();
	
	String getInitialHostname();
	
	int getInitialPort();
}
