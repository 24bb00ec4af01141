/*
 * Holds one client's connection to a license server. connect picks a server through the connection
 * source, builds POST methods for the session, auth, new, release, update and replicationcontrol
 * paths, and creates a new logging exchange. setSession then attaches the session to that exchange
 * and starts a heartbeat thread. reset stops the heartbeat and drops the session so that connect
 * can run again. Calls must come in the order create, connect, setSession.
 */
package ca.obbezo.licenseClient;

import ca.obbezo.licenseSystem.exchange.ExchangeFactory;
import ca.obbezo.licenseSystem.http.HttpClient2;
import ca.obbezo.licenseSystem.http.HttpMethod;
import ca.obbezo.licenseSystem.http.HttpPostMethodFactory;
import ca.obbezo.licenseSystem.lang.Factory;
import ca.obbezo.licenseSystem.session.IClientSession;
import ca.obbezo.licenseSystem.util.LoggerUtils;

import java.net.ConnectException;
import java.net.URL;
import java.util.logging.Logger;

import org.apache.commons.lang.Validate;

class LicenseClientSession implements LicenseClientConnection {

	private static final Logger logger = Logger
			.getLogger(LicenseClientSession.class.getName());

	private final int sessionTimeout = LicenseClientProperties.licenseClientHttpSessionTimeout_msec;

	/**
	 * Static and shared by all instances; once set it cannot be cleared. It is read each time a
	 * heartbeat is created, so it affects only heartbeats started after it is set.
	 */
	private static boolean updateThreadTerminalOnFault = false;

	public static void setUpdateThreadTerminalOnFault() {
		updateThreadTerminalOnFault = true;
	}

	static LicenseClientConnection create(
			ExchangeFactory exchangeFactory,
			ServerConnectionSource connectionManager,
			LicenseThreadFactory threadFactory,
			LicenseClient2.CallbackBridge callbackBridge,
			Factory<LoggingExchange> loggingExchangeFactory) {

		Validate.notNull(exchangeFactory);
		Validate.notNull(connectionManager);
		Validate.notNull(loggingExchangeFactory);

		// The connection source's factory decides the concrete class, for example
		// NonPollingLicenseClientSession. threadFactory and callbackBridge are not checked here;
		// startHeartbeat checks them later.
		LicenseClientSession lc = connectionManager
				.getLicenseClientSessionFactory().create();

		lc.setConnectionManager(connectionManager);
		lc.loggingExchangeFactory = loggingExchangeFactory;
		lc.setExchangeFactory(exchangeFactory);
		lc.setThreadFactory(threadFactory);
		lc.setCallbackBridge(callbackBridge);

		return lc;
	}

	/**
	 * Both a null connection and a connection without a session count as having no session.
	 */
	static boolean hasSession(LicenseClientConnection lc) {
		return !((lc == null) || (lc.getSession() == null));
	}

	@Override
	public final void setSession(IClientSession session) {
		Validate.notNull(session);
		// A second call throws IllegalArgumentException until reset clears the session. connect
		// must already have run, because the exchange used next is created there.
		Validate.isTrue(this.session == null, "can only be called once per instance");
		this.session = session;

		exchange.setSession(session);

		startHeartbeat();
	}

	public void startHeartbeat() {
		Validate.notNull(callbackBridge);
		Validate.notNull(threadFactory);
		Validate.notNull(session);
		Validate.notNull(server);
		Validate.isTrue(heartbeat == null);

		// The interval is the value from setTimeout when one was given, otherwise 5000.
		// startAndWaitReady is given 2000.
		heartbeat = LicenseThreadFactory.create(updateThreadTerminalOnFault);
		heartbeat.setExchangeFactory(exchangeFactory);
		heartbeat.setCallbackBridge(callbackBridge);
		heartbeat.setSession(session);
		if (interval != null)
			heartbeat.setInterval(interval);
		else
			heartbeat.setInterval(5000L);
		heartbeat.startAndWaitReady(2000);
	}

	@Override
	public final void reset() {
		if (session != null) {
			logWithSession(StringTable.strings[34]);
			logWithSession(String.format("alive:%b", heartbeat != null));

			// Only the heartbeat and session are dropped; the server, the methods and the exchange
			// from connect are kept.
			if (heartbeat != null) {
				heartbeat.setExit();
				heartbeat = null;
			}

			session = null;
		}
	}

	@Override
	public final IClientSession getSession() {
		return session;
	}

	@Override
	public final HttpMethod getRequestMethod() {
		return newMethod;
	}

	@Override
	public final HttpMethod getReleaseMethod() {
		return releaseMethod;
	}

	@Override
	public final HttpMethod getAuthMethod() {
		return authMethod;
	}

	@Override
	public final HttpMethod getSessionMethod() {
		return sessionMethod;
	}

	@Override
	public final HttpMethod getUpdateMethod() {
		return updateMethod;
	}

	@Override
	public final URL getUrl() {
		return server.getUrl();
	}

	@Override
	public final String getSessionId() {
		if (session != null)
			return session.getSessionId();
		return null;
	}

	@Override
	public final LoggingExchange getExchange() {
		return exchange;
	}

	@Override
	public final void connect(Long timeout) throws ConnectException {
		// connect works only on a new instance or one that has been reset.
		Validate.isTrue(session == null);
		Validate.isTrue(heartbeat == null);

		// The timeout is passed through to the source, and null selects its default. A null server
		// means none is available, which is reported as ConnectException.
		server = connectionManager.getServer(timeout);

		if (server == null) {
			throw new ConnectException(XorStringCipher.xorTransform(StringDecoder.decode("")));
		}

		String msg = StringTable.strings[20] + server.getUrl();

		logger.fine(prefixWithSessionId(msg));

		// All endpoint methods share the same sessionTimeout taken from LicenseClientProperties.
		sessionMethod = HttpPostMethodFactory.create(server, "/session",
				sessionTimeout);
		authMethod = HttpPostMethodFactory.create(server, "/auth",
				sessionTimeout);
		newMethod = HttpPostMethodFactory.create(server, "/new", sessionTimeout);
		releaseMethod = HttpPostMethodFactory.create(server, "/release",
				sessionTimeout);
		updateMethod = HttpPostMethodFactory.create(server, "/update",
				sessionTimeout);
		replicationControlMethod = HttpPostMethodFactory.create(server,
				"/replicationcontrol", sessionTimeout);

		// Each connect creates a new exchange, so a reconnect after reset does not reuse the old
		// one.
		exchange = loggingExchangeFactory.create();
	}

	@Override
	public final boolean isConnected() {
		// True only once setSession has run; a successful connect alone leaves this false.
		return session == null ? false : true;
	}

	private String prefixWithSessionId(String msg) {
		return session != null ? LoggerUtils.prefixMessageWithSessionId(msg, session
				.getSessionId()) : msg;
	}

	@Override
	public final void setTimeout(long timeout) {
		// The value is stored for heartbeats started later and applied at once to a heartbeat that
		// is already running.
		interval = timeout;
		if (heartbeat != null)
			heartbeat.setInterval(timeout);
	}

	private void logWithSession(String msg) {
		msg = prefixWithSessionId(msg);

		logger.fine(msg);
	}

	private ServerConnectionSource connectionManager;

	private void setConnectionManager(ServerConnectionSource connectionManager) {
		this.connectionManager = connectionManager;
	}

	private IClientSession session;

	private LicenseCheckThread heartbeat;

	private HttpMethod sessionMethod;

	private HttpMethod authMethod;

	private HttpMethod newMethod;

	private HttpMethod releaseMethod;

	private HttpMethod updateMethod;

	private HttpMethod replicationControlMethod;

	private HttpClient2 server;

	private LicenseThreadFactory threadFactory;

	private void setThreadFactory(LicenseThreadFactory threadFactory) {
		this.threadFactory = threadFactory;
	}

	private ExchangeFactory exchangeFactory;

	private void setExchangeFactory(ExchangeFactory exchangeFactory) {
		this.exchangeFactory = exchangeFactory;
	}

	private LicenseClient2.CallbackBridge callbackBridge;

	private void setCallbackBridge(
			LicenseClient2.CallbackBridge callbackBridge) {
		this.callbackBridge = callbackBridge;
	}

	private Long interval;

	private Factory<LoggingExchange> loggingExchangeFactory;

	private LoggingExchange exchange;

	@Override
	public final String getServerInstanceId() {
		return serverInstanceId;
	}

	@Override
	public final void setServerInstanceId(String serverInstanceId) {
		this.serverInstanceId = serverInstanceId;
	}

	@Override
	public final HttpMethod getReplicationControlMethod() {
		return replicationControlMethod;
	}

	@Override
	public final String getServerVersion() {
		return serverVersion;
	}

	@Override
	public final void setServerVersion(String serverVersion) {
		this.serverVersion = serverVersion;
	}

	private String serverInstanceId;

	private String serverVersion;
}
