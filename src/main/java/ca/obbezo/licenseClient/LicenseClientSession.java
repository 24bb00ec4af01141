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

	private static boolean heartbeatDisabled = false;

	public static void disableHeartbeat() {
		heartbeatDisabled = true;
	}

	static LicenseClientConnection create2(
			ExchangeFactory exchangeFactory,
			ServerConnectionSource connectionManager,
			LicenseThreadFactory sessionHandler,
			LicenseClient2.CallbackBridge licenseRequestFactory,
			Factory<LoggingExchange> serverStatusFactory) {

		Validate.notNull(exchangeFactory);
		Validate.notNull(connectionManager);
		Validate.notNull(serverStatusFactory);

		LicenseClientSession lc = connectionManager
				.getLicenseClientSessionFactory().create();

		lc.setConnectionManager(connectionManager);
		lc.serverStatusFactory = serverStatusFactory;
		lc.setExchangeFactory(exchangeFactory);
		lc.setSessionHandler(sessionHandler);
		lc.setLicenseRequestFactory(licenseRequestFactory);

		return lc;
	}

	static boolean hasSession(LicenseClientConnection lc) {
		return !((lc == null) || (lc.getSession() == null));
	}

	@Override
	public final void setSession(IClientSession session) {
		Validate.notNull(session);
		Validate.isTrue(this.session == null, "can only be called once per instance");
		this.session = session;

		serverStatus.setSession(session);

		startHeartbeat();
	}

	public void startHeartbeat() {
		Validate.notNull(licenseRequestFactory);
		Validate.notNull(sessionHandler);
		Validate.notNull(session);
		Validate.notNull(server);
		Validate.isTrue(heartbeat == null);

		heartbeat = LicenseThreadFactory.create(heartbeatDisabled);
		heartbeat.setExchangeFactory(exchangeFactory);
		heartbeat.setExchange(licenseRequestFactory);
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
			LicenseClientSession lc = this;
			logWithSession(String.format("alive:%b", lc.heartbeat != null));

			if (lc.heartbeat != null) {
				lc.heartbeat.setExit();
				lc.heartbeat = null;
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
	public final HttpMethod getPostMethod() {
		return releaseMethod;
	}

	@Override
	public final HttpMethod getPutMethod() {
		return authMethod;
	}

	@Override
	public final HttpMethod getDeleteMethod() {
		return sessionMethod;
	}

	@Override
	public final HttpMethod getHeadMethod() {
		return updateMethod;
	}

	@Override
	public final URL getUrl() {
		return server.getUrl();
	}

	@Override
	public final String getPath() {
		if (session != null)
			return session.getSessionId();
		return null;
	}

	@Override
	public final LoggingExchange getResultParser() {
		return serverStatus;
	}

	@Override
	public final void connect(Long timeout) throws ConnectException {
		Validate.isTrue(session == null);
		Validate.isTrue(heartbeat == null);

		server = connectionManager.getServer(timeout);

		if (server == null) {
			throw new ConnectException(XorStringCipher.xorTransform(StringDecoder.decode("")));
		}

		String msg = StringTable.strings[20] + server.getUrl();

		logger.fine(prefixWithSessionId(msg));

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

		serverStatus = serverStatusFactory.create();
	}

	@Override
	public final boolean isConnected() {
		return session == null ? false : true;
	}

	private String prefixWithSessionId(String msg) {
		return session != null ? LoggerUtils.prefixMessageWithSessionId(msg, session
				.getSessionId()) : msg;
	}

	@Override
	public final void setTimeout(long timeout) {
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

	private LicenseThreadFactory sessionHandler;

	private void setSessionHandler(LicenseThreadFactory sessionHandler) {
		this.sessionHandler = sessionHandler;
	}

	private ExchangeFactory exchangeFactory;

	private void setExchangeFactory(ExchangeFactory exchangeFactory) {
		this.exchangeFactory = exchangeFactory;
	}

	private LicenseClient2.CallbackBridge licenseRequestFactory;

	private void setLicenseRequestFactory(
			LicenseClient2.CallbackBridge licenseRequestFactory) {
		this.licenseRequestFactory = licenseRequestFactory;
	}

	private Long interval;

	private Factory<LoggingExchange> serverStatusFactory;

	private LoggingExchange serverStatus;

	@Override
	public final String getServerName() {
		return clientName;
	}

	@Override
	public final void setServerName(String clientName) {
		this.clientName = clientName;
	}

	@Override
	public final HttpMethod getGetMethod() {
		return replicationControlMethod;
	}

	@Override
	public final String getLicenseKey() {
		return clientVersion;
	}

	@Override
	public final void setRequestId(String clientVersion) {
		this.clientVersion = clientVersion;
	}

	private String clientName;

	private String clientVersion;
}
