package ca.obbezo.licenseClient;

import ca.obbezo.licenseSystem.http.HttpMethod;
import ca.obbezo.licenseSystem.session.IClientSession;

import java.net.ConnectException;
import java.net.URL;

/**
 * A single server connection: the HTTP methods, session, server version, server instance id
 * and URL a request is built from.
 */
interface LicenseClientConnection
{
	/**
	 * @param timeout The time after which to timeout.
	 * @throws ConnectException If the server cannot be connected to
	 */
	void connect(Long timeout) throws ConnectException;

	void reset();

	HttpMethod getSessionMethod();

	IClientSession getSession();

	HttpMethod getReplicationControlMethod();

	String getServerVersion();

	HttpMethod getReleaseMethod();

	HttpMethod getAuthMethod();

	String getServerInstanceId();

	LoggingExchange getExchange();

	boolean isConnected();

	void setServerVersion(String serverVersion);

	void setServerInstanceId(String serverInstanceId);

	void setSession(IClientSession session);

	public HttpMethod getRequestMethod();

	public HttpMethod getUpdateMethod();

	/**
	 * Sets the timeout for the server connection.
	 * 
	 * @param timeout The timeout value.
	 */
	void setTimeout(long timeout);

	public URL getUrl();

	String getSessionId();
}
