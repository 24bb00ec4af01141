/*
 * Read-only snapshot of one license server's state: identity, version, master role, online and
 * authorizing flags, and server times. Each time is offered both as a raw tick value and as a
 * formatted string.
 */
package ca.obbezo.licenseClient;

import java.util.Collection;

public interface LicenseServerStatus {
	
	String getActivePackageId();
	
	Collection<String> getAuthorizingHosts();
	
	Long getSystemId();
	
	Long getHaspDeviceId();
	
	String getServerName();
	
	long getServerVersion();

	String getServerVersionAsString();
	
	boolean isMaster();
	
	boolean isMasterable();
	
	boolean isMasterControlConfigured();
	
	String getHostName();
	
	boolean isOnline();
	
	long getCurrentServerTime_Ticks();
	
	String getCurrentServerTime();
	
	long getLastAccessGrantOrReleaseTime_Ticks();
	
	String getLastAccessGrantOrReleaseTime();
	
	boolean isAuthorizing();
}
