package ca.obbezo.licenseClient;

import ca.obbezo.licenseSystem.http.HttpMethod;
import ca.obbezo.licenseSystem.session.IClientSession;

import java.net.ConnectException;
import java.net.URL;

/**
 * A single server connection: the HTTP methods, session, license key, server name and URL a
 * request is built from.
 */
interface LicenseClientConnection
{
	/**
	 * @param timeout The time after which to timeout.
	 * @throws ConnectException If the server cannot be connected to
	 */
	void connect(Long timeout) throws ConnectException;

	void reset();

	HttpMethod getDeleteMethod();

	IClientSession getSession();

	HttpMethod getGetMethod();

	String getLicenseKey();

	HttpMethod getPostMethod();

	HttpMethod getPutMethod();

	String getServerName();

	LoggingExchange getResultParser();

	boolean isConnected();

	void setRequestId(String requestId);

	void setServerName(String serverName);

	void setSession(IClientSession session);

	public HttpMethod getRequestMethod();

	public HttpMethod getHeadMethod();

	/**
	 * Sets the timeout for the server connection.
	 * 
	 * @param timeout The timeout value.
	 */
	void setTimeout(long timeout);

	public URL getUrl();

	String getPath();
}
