/*
 * Shared base for license clients: it opens and authenticates a session with the license server
 * and turns access request replies into client-side result objects. connectSession runs its
 * exchanges in a fixed order: it opens the connection, sends a session request carrying the client
 * version and any earlier session ID, then authenticates. It copies the server's details onto the
 * connection it returns, which setSession makes current while tracking the server instance and
 * notifying a status notifier on change. requestAccess sends an access request over a connection
 * and caches the client configuration from each parsed reply.
 */
package ca.obbezo.licenseClient;

import ca.obbezo.licenseClient.exceptions.LicenseClientException;
import ca.obbezo.licenseSystem.exceptions.ClientSessionException;
import ca.obbezo.licenseSystem.exchange.DenialReasonCode;
import ca.obbezo.licenseSystem.exchange.ExchangeFactory;
import ca.obbezo.licenseSystem.exchange.xml.AccessRequest;
import ca.obbezo.licenseSystem.exchange.xml.AccessRequestReply;
import ca.obbezo.licenseSystem.exchange.xml.ClientConfiguration;
import ca.obbezo.licenseSystem.lang.Factory;
import ca.obbezo.licenseSystem.session.ClientSessionRequest2;
import ca.obbezo.licenseSystem.session.IClientSessionRequest;
import ca.obbezo.licenseSystem.util.IStopWatch;
import ca.obbezo.licenseSystem.util.LoggerUtils;
import ca.obbezo.licenseSystem.util.StopWatch;

import com.google.common.collect.ImmutableSet;

import java.io.IOException;
import java.net.ConnectException;
import java.util.Calendar;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

abstract class BaseClient {

    private static final Logger logger = Logger.getLogger(XorStringCipher.xorTransform(StringDecoder.decode("")));

    /**
     * Builds a result in which every requested feature is denied with the same reason code and no
     * authorized features are set. Each client feature goes into an exchange RequestedFeature made
     * with its no-argument constructor, so only the feature is set on it here. An empty set gives
     * a result with an empty denied set.
     */
    protected static RequestResult deniedResult(Set<RequestedFeature> requestedFeatures,
        DenialReasonCode reasonCode) {
        RequestResultImpl requestResult = new RequestResultImpl();
        ImmutableSet.Builder<DeniedFeature> deniedFeatureBuilder = new ImmutableSet.Builder<>();

        for (RequestedFeature requestedFeature : requestedFeatures) {
            ca.obbezo.licenseSystem.exchange.xml.RequestedFeature exchangeRequestedFeature =
                new ca.obbezo.licenseSystem.exchange.xml.RequestedFeature();
            exchangeRequestedFeature.setFeature(requestedFeature);
            DeniedFeatureImpl deniedFeature = new DeniedFeatureImpl();
            ca.obbezo.licenseSystem.exchange.xml.DeniedFeature delegate =
                new ca.obbezo.licenseSystem.exchange.xml.DeniedFeature(exchangeRequestedFeature, reasonCode);
            deniedFeature.setDeniedFeature(delegate);
            deniedFeatureBuilder.add(deniedFeature);
        }

        requestResult.setDeniedFeatures(deniedFeatureBuilder.build());
        return requestResult;
    }
    private static final EnumSet<DenialReasonCode> noServerReasons = EnumSet.of(DenialReasonCode.NO_SERVER,
        DenialReasonCode.SERVER_NOT_MASTER);

    /**
     * Default notifier, which forwards server instance changes to logMessage.
     */
    private final ServerStatusNotifier defaultStatusNotifier = new ServerStatusNotifier() {
        @Override
        public final void serverInstanceChanged() {
            logMessage("");
        }
    };

    /**
     * One factory shared with the configurator, with every connection created in connectSession
     * and with the denied features built in requestAccess.
     */
    private final ExchangeFactory exchangeFactory = new ExchangeFactory();
    private final AccessRequestBuilder configurator;
    private LicenseThreadFactory threadFactory;

    private ServerConnectionSource connectionManager;
    private LicenseClient2.CallbackBridge callbackBridge;
    private LicenseClientConnection session;
    /**
     * Session ID kept across connections: it is set once from the first confirmed session and then
     * sent as the previous session on every later session request, while session holds only the
     * current connection.
     */
    private String sessionId;
    private ClientConfiguration clientConfiguration;
    /**
     * Server instance of the last non-null session passed to setSession, compared there to detect
     * a switch to a different server instance.
     */
    private String serverInstanceId;
    private ServerStatusNotifier statusNotifier;
    private Factory<LoggingExchange> loggingExchangeFactory;

    BaseClient() {
        new LicenseClientUtil();
        statusNotifier = defaultStatusNotifier;
        // Each call yields a new LoggingExchange; this factory is handed to every connection
        // created in connectSession.
        loggingExchangeFactory = new Factory<LoggingExchange>() {
            @Override
            public final LoggingExchange create() {
                return new LoggingExchange();
            }
        };
        configurator = new AccessRequestBuilder();
        configurator.setExchangeFactory(exchangeFactory);
    }

    /**
     * Sends the access request and builds a result from the reply. A missing or empty reply,
     * including one lost to an IOException, yields every requested feature denied with NO_SERVER.
     * A parsed reply yields its authorized and denied features and also updates the cached client
     * configuration and the connection timeout. A reply that cannot be parsed raises
     * LicenseClientException.
     */
    protected final RequestResult requestAccess(LicenseClientConnection connection,
        AccessRequest accessRequest) throws LicenseClientException {
        RequestResultImpl requestResult;
        String responseText = null;

        logDebug(StringTable.strings[35]);

        IStopWatch stopWatch = StopWatch.createInstance();

        // An IOException is only logged, leaving responseText null so the request falls into the
        // server-down branch below instead of failing.
        try {
            String requestContent = connection.getSession().createRequest(accessRequest);
            responseText = connection.getExchange().call(connection.getRequestMethod(), requestContent);
        } catch (IOException e) {
            logError(StringTable.strings[10], e);
        }

        // The timing text goes through logDebug, which drops blank messages.
        logDebug(stopWatch.stop(StringTable.strings[45], 5000L));

        // if no status text returned, then the server is not there
        if (AccessRequestBuilder.isNullOrEmpty(responseText)) {
            String warning = XorStringCipher.xorTransform(StringDecoder.decode(""));
            if (StringUtils.isNotBlank(warning)) {
                logger.warning(withSessionId(warning));
            }

            // force a 'down' request result
            Collection<ca.obbezo.licenseSystem.exchange.xml.RequestedFeature> requestedFeatures =
                accessRequest.getRequestedFeatures();
            // The authorized set stays empty here, so a request for two features gives zero
            // authorized and two denied features, each keeping its original request ID.
            ImmutableSet.Builder<AuthorizedFeature> authorizedFeatureBuilder = new ImmutableSet.Builder<>();
            ImmutableSet.Builder<DeniedFeature> deniedFeatureBuilder = new ImmutableSet.Builder<>();
            for (ca.obbezo.licenseSystem.exchange.xml.RequestedFeature requestedFeature : requestedFeatures) {
                ca.obbezo.licenseSystem.exchange.xml.RequestedFeature exchangeRequestedFeature =
                    exchangeFactory.createRequestedFeature(requestedFeature.getRequestId());
                exchangeRequestedFeature.setFeature(requestedFeature.getFeature());
                ca.obbezo.licenseSystem.exchange.xml.DeniedFeature delegate =
                    exchangeFactory.createDeniedFeature(exchangeRequestedFeature, DenialReasonCode.NO_SERVER);
                DeniedFeatureImpl deniedFeature = new DeniedFeatureImpl();
                deniedFeature.setDeniedFeature(delegate);
                deniedFeatureBuilder.add(deniedFeature);
            }
            requestResult = new RequestResultImpl();
            requestResult.setAuthorizedFeatures(authorizedFeatureBuilder.build());
            requestResult.setDeniedFeatures(deniedFeatureBuilder.build());
        } else {
            // parse the result
            ImmutableSet.Builder<AuthorizedFeature> authorizedFeatureBuilder = new ImmutableSet.Builder<>();
            ImmutableSet.Builder<DeniedFeature> deniedFeatureBuilder = new ImmutableSet.Builder<>();

            AccessRequestReply accessRequestReply = null;
            try {
                // A parse failure is logged at SEVERE and rethrown, so clientConfiguration and the
                // connection timeout keep their previous values.
                accessRequestReply = connection.getSession().getAccessRequestReply(responseText);
            } catch (ClientSessionException e) {
                String message = String.format(XorStringCipher.xorTransform(StringDecoder.decode("")),
                    e.getMessage());
                logger.log(Level.SEVERE, withSessionId(message));
                throw new LicenseClientException(e);
            }

            // cache the client configuration
            clientConfiguration = accessRequestReply.getClientConfiguration();
            logDebug(clientConfiguration.toString());

            // set the connection timeout value based on the reply
            Calendar nextExpectedPingTime = accessRequestReply.getNextExpectedPingTime();
            // The value millisUntil derives from the reply's next expected ping time becomes the
            // connection timeout, so every parsed reply sets it again.
            long timeout = AccessRequestBuilder.millisUntil(nextExpectedPingTime);
            connection.setTimeout(timeout);

            // collect the authorized features
            for (ca.obbezo.licenseSystem.exchange.xml.AuthorizedFeature delegate :
                accessRequestReply.getAuthorizedFeatures()) {
                AuthorizedFeatureImpl authorizedFeature = new AuthorizedFeatureImpl();
                authorizedFeature.loadFrom(delegate);
                authorizedFeatureBuilder.add(authorizedFeature);
            }

            // collect the denied features
            for (ca.obbezo.licenseSystem.exchange.xml.DeniedFeature delegate :
                accessRequestReply.getDeniedFeatures()) {
                DeniedFeatureImpl deniedFeatureImpl = new DeniedFeatureImpl();
                deniedFeatureImpl.setDeniedFeature(delegate);
                deniedFeatureBuilder.add(deniedFeatureImpl);
            }
            requestResult = new RequestResultImpl();
            requestResult.setAuthorizedFeatures(authorizedFeatureBuilder.build());
            requestResult.setDeniedFeatures(deniedFeatureBuilder.build());
        }

        logDebug(StringTable.strings[36] + requestResult);

        Validate.notNull(requestResult);
        return requestResult;
    }

    /**
     * True when the first denied feature's reason is NO_SERVER or SERVER_NOT_MASTER. A result with
     * no denied features gives a null code, which the EnumSet does not contain, so the method
     * returns false.
     */
    protected static boolean isServerUnavailable(RequestResult requestResult) {
        DenialReasonCode reasonCode = getDenialReasonCode(requestResult);
        return noServerReasons.contains(reasonCode);
    }

    public final AccessRequestBuilder getConfigurator() {
        return configurator;
    }

    protected final ClientConfiguration getClientConfiguration() {
        return clientConfiguration;
    }

    public final ExchangeFactory getExchangeFactory() {
        return exchangeFactory;
    }

    /**
     * Reads only the first denied feature, which for an ImmutableSet is the first one added.
     * Results from deniedResult and from the no-server branch of requestAccess carry one code for
     * all features, so the first one stands for all of them there.
     */
    protected static DenialReasonCode getDenialReasonCode(RequestResult requestResult) {
        ImmutableSet<DeniedFeature> deniedFeatures = requestResult.getDeniedFeatures();
        if (deniedFeatures.size() > 0) {
            return deniedFeatures.iterator().next().getDenialReasonCode();
        } else {
            return null;
        }
    }

    public final LicenseClientConnection getSession() {
        return session;
    }

    /**
     * Prefixes the message with the current connection's session ID when a session is set; before
     * setSession is called, messages pass through unchanged.
     */
    protected final String withSessionId(String message) {
        if (session != null) {
            return LoggerUtils.prefixMessageWithSessionId(message, session != null ? session.getSessionId() : null);
        }
        return message;
    }

    protected final LicenseClientConnection connect() throws IOException, LicenseClientException {
        return connectSession(null);
    }

    /**
     * Opens a new connection, passing timeout to connect (connect() passes null), and runs the
     * session and authentication exchanges on it. Each failure stops the sequence: an IOException
     * is logged and rethrown, and an empty session reply becomes a ConnectException naming the
     * URL. A refusal code or a failed authentication becomes a LicenseClientException. The
     * returned connection is not stored in session; setSession must be called separately to make
     * it current.
     */
    protected final LicenseClientConnection connectSession(Long timeout) throws IOException, LicenseClientException {
        logDebug(StringTable.strings[33]);

        LicenseClientConnection connection = LicenseClientSession.create(this.exchangeFactory, connectionManager,
            threadFactory, callbackBridge, loggingExchangeFactory);
        connection.connect(timeout);

        // The earlier session ID, null before any session was confirmed, goes into the session
        // request together with the client version.
        String previousSession = sessionId;

        IClientSessionRequest sessionRequest = ClientSessionRequest2.create(LicenseClientVersion.get(),
            previousSession);

        IStopWatch stopWatch = StopWatch.createInstance();
        String sessionContent;
        try {
            String requestText = sessionRequest.sessionRequest();
            sessionContent = connection.getExchange().call(connection.getSessionMethod(), requestText);
        } catch(IOException e) {
            logMessage(StringTable.strings[3] + e.getMessage());
            throw e;
        } finally {
            logDebug(stopWatch.stop(StringTable.strings[53], 5000L));
        }

        if (AccessRequestBuilder.isNullOrEmpty(sessionContent)) {
            logMessage(StringTable.strings[21]  + connection.getUrl());
            throw new ConnectException(StringTable.strings[21] +
                connection.getUrl());
        }

        // a non-null reason code means the session request was refused
        DenialReasonCode reasonCode = sessionRequest.sessionRequestReply(sessionContent);
        if(reasonCode != null) {
            String errorMessage = String.format("", StringTable.strings[8],
                reasonCode.getMessage());
            LicenseClientException licenseClientException = new LicenseClientException(errorMessage);
            logError(errorMessage, licenseClientException);
            throw licenseClientException;
        }

        // authenticate
        String confirmedSessionId;
        String authenticatedResponse;
        // The authentication request comes from the same sessionRequest object that parsed the
        // session reply.
        String authenticateRequest = sessionRequest.authenicateRequest();
        stopWatch = StopWatch.createInstance();
        try {
            authenticatedResponse = connection.getExchange().call(connection.getAuthMethod(), authenticateRequest);
        } catch (IOException e) {
            logError(StringTable.strings[39], e);
            throw e;
        } finally {
            logDebug(stopWatch.stop(StringTable.strings[46], 5000L));
        }

        // A false reply ends the connect with LicenseClientException before any server details are
        // copied onto the connection.
        boolean secureSession = sessionRequest.authenicateSecureRequestReply(authenticatedResponse);
        if (!secureSession) {
            LicenseClientException licenseClientException = new LicenseClientException(
                StringTable.strings[39]);
            logError(StringTable.strings[39], licenseClientException);
            throw licenseClientException;
        }

        connection.setServerInstanceId(sessionRequest.getServerInstanceId());
        connection.setServerVersion(sessionRequest.getServerVersion());
        connection.setSession(sessionRequest.getClientSession());
        confirmedSessionId = sessionRequest.getClientSession().getSessionId();

        if (StringUtils.isBlank(sessionId)) {  // local session ID uninitialized, accept server's
            // Validate.isTrue throws IllegalArgumentException if the server confirmed a blank ID,
            // so sessionId is never set blank here; once set, a later confirmation never replaces
            // it.
            Validate.isTrue(StringUtils.isNotBlank(confirmedSessionId));
            sessionId = confirmedSessionId;
            logDebug(String.format(XorStringCipher.xorTransform(StringDecoder.decode("")), confirmedSessionId));

        }

        logMessage(StringTable.strings[5]);
        return connection;
    }

    final void setConnectionManager(ServerConnectionSource connectionSource) {
        connectionManager = connectionSource;
    }

    // notifies the status notifier when the new session reports a different server instance
    public final void setSession(LicenseClientConnection newSession) {
        boolean instanceChanged = false;
        if (newSession != null) {
            String newServerInstanceId = newSession.getServerInstanceId();

            // A change counts only when both the old and new IDs are non-null and differ: old A
            // and new B notifies, while old null and new B only records B. A null newSession
            // leaves serverInstanceId as it was.
            if (newServerInstanceId != null && serverInstanceId != null &&
                !serverInstanceId.equals(newServerInstanceId)) {
                instanceChanged = true;
            }

            serverInstanceId = newServerInstanceId;
        }

        session = newSession;

        // The notifier runs after session is replaced, so it sees the new connection.
        if (instanceChanged) {
            statusNotifier.serverInstanceChanged();
        }
    }

    public final void setCallbackBridge(LicenseClient2.CallbackBridge bridge) {
        callbackBridge = bridge;
    }

    final void setThreadFactory(LicenseThreadFactory threadFactory) {
        this.threadFactory = threadFactory;
    }

    private void logError(final String message, final Throwable throwable) {
        logger.log(Level.SEVERE, withSessionId(message), throwable);

    }

    /**
     * logDebug and logMessage both log at FINE with the session prefix and skip blank messages.
     */
    private void logDebug(String message) {
        if (StringUtils.isNotBlank(message)) {
            String messageWithSessionId = withSessionId(message);
            logger.fine(messageWithSessionId);
        }
    }

    private void logMessage(String message) {
        if (StringUtils.isNotBlank(message)) {
            String messageWithSessionId = withSessionId(message);
            logger.fine(messageWithSessionId);
        }
    }

    /**
     * Reads the initial hostname and port from the connection manager, so setConnectionManager
     * must have been called first.
     */
    public String getServerAddress() {
        String serverInfo = String.format("", connectionManager.getInitialHostname(),
           connectionManager.getInitialPort());
        return serverInfo;
    }

    /**
     * A null argument restores the default notifier, so statusNotifier is never null.
     */
    protected final void setStatusNotifier(ServerStatusNotifier configuredNotifier) {
        if (configuredNotifier == null) {
            statusNotifier = defaultStatusNotifier;
        } else {
            statusNotifier = configuredNotifier;
        }
    }

}
