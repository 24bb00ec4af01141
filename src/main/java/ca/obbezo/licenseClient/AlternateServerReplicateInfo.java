/*
 * Carries what is needed to replicate a client access request to an alternate server: the active
 * server name, the client's request and a timestamp, and it exposes the active server's client
 * session id.
 */
package ca.obbezo.licenseClient;

import ca.obbezo.licenseSystem.exchange.xml.AccessRequest;

public interface AlternateServerReplicateInfo
{
	public void setActiveServerName(String instanceName);

	public void setAccessRequestFromClient(AccessRequest accessRequestFromClient);

	public void setFromAccessRequestFromClient(AccessRequest fromAccessRequestFromClient);

	public void setTimeStamp(long timeStamp);

	public String getActiveServerClientSessionId();
}
