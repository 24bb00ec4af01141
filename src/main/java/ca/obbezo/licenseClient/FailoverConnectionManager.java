/*
 * Builds a connection source that picks among license servers and hands out HTTP clients for them.
 * create loads the persisted server list and rebuilds connection points and status execs from it.
 * It then retries fetching master control properties until one fetch succeeds or the total timeout
 * passes, and stores and reapplies the result if it changed. It also makes one single-server
 * status source per server. getServer returns the only server's client when one server is
 * configured; otherwise it asks a MasterServerFinder to choose among exactly three servers. The
 * fields that create sets are the state getServer reads afterwards.
 */
package ca.obbezo.licenseClient;

import ca.obbezo.licenseClient.exceptions.LicenseClientException;
import ca.obbezo.licenseSystem.ClientVersion;
import ca.obbezo.licenseSystem.exchange.xml.MasterControlServerBean;
import ca.obbezo.licenseSystem.http.ConfiguredSSLContextFactory;
import ca.obbezo.licenseSystem.http.HttpClient2;
import ca.obbezo.licenseSystem.http.HttpConnectionManager;
import ca.obbezo.licenseSystem.http.HttpConnectionManagerFactory;
import ca.obbezo.licenseSystem.http.HttpConnectionPoint;
import ca.obbezo.licenseSystem.http.HttpConnectionPointFactory;
import ca.obbezo.licenseSystem.http.Util;
import ca.obbezo.licenseSystem.lang.Factory;
import ca.obbezo.licenseSystem.masterControl.LicenseServerProperties;
import ca.obbezo.licenseSystem.masterControl.MasterControlProperties;
import ca.obbezo.licenseSystem.masterControl.impl.LicenseServerPropertiesImpl;
import ca.obbezo.licenseSystem.service.ServiceExecutionException;

import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.http.annotation.NotThreadSafe;

@NotThreadSafe
class FailoverConnectionManager implements ServerConnectionSource {

	private static final Logger logger = Logger
			.getLogger(FailoverConnectionManager.class.getName());

	/**
	 * A blank host or a port of zero or less fails Validate with IllegalArgumentException before
	 * anything is loaded.
	 */
	static public ServerConnectionSource create(String initialHostname, int initialPort) {
		Validate.isTrue(StringUtils.isNotBlank(initialHostname));
		Validate.isTrue(initialPort > 0);

		// instantiate factory-configuration instance
		FailoverConnectionManager fcm = new FailoverConnectionManager();

		// store hostname and port
		fcm.initialHostname = initialHostname;
		fcm.initialPort = initialPort;
		
		// set whether to use secure sockets layer (SSL)
		fcm.useSsl = true;
		
		// get server properties object to keep track of the current
		// list of servers and to persist any updates
		fcm.serverProperties = LicenseServerPropertiesImpl.get(initialHostname);

		// load the last stored list of servers, if any
		try {
			// An IOException while loading is only logged; refreshServers then falls back to the
			// initial server alone if the properties are not valid. Any other throwable is
			// rethrown through Throwables.propagate.
			fcm.serverProperties.load();
		} catch (IOException e) {
			logger.warning(String.format(
					XorStringCipher.xorTransform(StringDecoder.decode("")), e.getMessage()));
		} catch (Throwable e) {
			Throwables.propagate(e);
		}

		// determine the best set of servers to connect with
		fcm.refreshServers();

		// fetch the MasterControlProperties, store for future use, and
		// refresh servers as appropriate
		MasterControlPropertiesFetcher fetch = null;
		long timeout = LicenseClientProperties.fetchMasterControlPropertiesTotalTimeout_sec;
		long startTime = System.currentTimeMillis();
		boolean isRetryTimeout = false;
		// Each pass makes one fetch and stops at the first success. Once the elapsed time exceeds
		// timeout, the loop logs and exits with the last, failed fetch. Otherwise it sleeps one
		// second and tries again. An interrupt during the sleep is rethrown unchecked.
		do {
			fetch = fcm.fetchMasterControlProperties();
			// Elapsed time is measured after the attempt, so the time a slow fetch takes counts
			// toward the total.
			isRetryTimeout = ((System.currentTimeMillis() - startTime) > timeout);

			if (fetch.isSucceeded()) {
				break;
			} else if (isRetryTimeout) {
				logger.info(XorStringCipher.xorTransform(StringDecoder.decode("")));
			} else {
				try {
					logger.fine(XorStringCipher.xorTransform(StringDecoder.decode("")));
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
					Throwables.propagate(e);
				}
			}
		} while (!isRetryTimeout);

		// determine if we should persist the list of servers we received and
		// refresh the list of servers.
		MasterControlProperties masterControlProperties = fetch
				.getMasterControlProperties();
		// Properties are stored and the servers rebuilt only when the fetched properties are valid
		// and differ from the stored ones. A failed store is only logged, and the refresh still
		// runs with the fetched list.
		if (masterControlProperties.isValid()
				&& !fcm.serverProperties.compare(masterControlProperties)) {

			try {
				fcm.serverProperties.store(masterControlProperties);
			} catch (IOException e) {
				logger.warning(String.format(
						XorStringCipher.xorTransform(StringDecoder.decode("")), e.getMessage(),
						fcm.serverProperties));
			}

			fcm.refreshServers();
		}

		// create a connection manager for each server to query its status
		{
			List<ServerConnectionSource> list = new ArrayList<ServerConnectionSource>();
			// Each server gets its own single-server source, with SSL and direct set to false. The
			// collected list then replaces the field's initial empty list as an ImmutableList.
			for (MasterControlServerBean s : fcm.servers) {
				ServerConnectionSource connectionManager = LicenseClientConnectionManagerImpl
						.create(s.getHostName(), s
								.getLicenseAuthorizationServerPort(), fcm
								.useSsl, false);
				list.add(connectionManager);
			}
			fcm.serverStatusConnectionManagers = ImmutableList.<ServerConnectionSource>builder().addAll(list).build();
		}

		/*
		 * log the mode being used
		 */
		if (fcm.isConfiguredForFailover()) {
			logger.fine(XorStringCipher.xorTransform(StringDecoder.decode("")));
		}
		logger.fine(String.format(
				"",
				initialHostname, initialPort,
				LicenseServerPropertiesImpl.get(initialHostname)));

		return fcm;
	}

	private boolean useSsl;

	private String initialHostname;

	private int initialPort;

	/**
	 * Servers currently in use; this map and the next two are keyed by the same server beans and
	 * are rebuilt together by refreshServers.
	 */
	private Collection<MasterControlServerBean> servers;

	private Map<MasterControlServerBean, HttpConnectionPoint> connectionPoints;

	private Map<MasterControlServerBean, LicenseServerStatusExec> statusExecs;

	/**
	 * Built from the set of all connection points; it supplies the HTTP client for each point.
	 */
	private HttpConnectionManager httpConnectionManager;

	private LicenseServerProperties serverProperties;

	private List<ServerConnectionSource> serverStatusConnectionManagers = new ArrayList<ServerConnectionSource>();
	
	private Factory<LicenseClientSession> licenseClientSessionFactory;
	
	{
		// This instance always supplies plain LicenseClientSession objects;
		// LicenseClientSession.create uses this factory to obtain its instance.
		licenseClientSessionFactory = new Factory<LicenseClientSession>() {
			
			@Override
			public final LicenseClientSession create() {
				return new LicenseClientSession();
			}
		};
	}

	private Lock lock = new Lock();

	FailoverConnectionManager() {
	}

	/**
	 * Rebuilds the list of servers, their connection points and status execs
	 * from the stored server properties, falling back to the initial server
	 * alone when those properties are invalid or do not contain it.
	 */
	private void refreshServers() {
		Validate.notNull(serverProperties);

		logger
				.fine(String.format(
						XorStringCipher.xorTransform(StringDecoder.decode("")),
						initialHostname, initialPort, false, serverProperties.isValid(), serverProperties.contains(initialHostname, initialPort)));

		// Clearing the fields first means that a failure later in the rebuild leaves no old
		// entries mixed with new ones.
		servers = null;
		connectionPoints = null;
		statusExecs = null;
			
		if (serverProperties.isValid() && serverProperties.contains(initialHostname, initialPort)) {
			servers = serverProperties.getServers();
		} else {
			// The fallback list holds a single bean for the initial host and port, so getServer
			// later takes its one-server path.
			servers = new ArrayList<MasterControlServerBean>();
			MasterControlServerBean bean = new MasterControlServerBean();
			bean.setHostName(initialHostname);
			bean.setLicenseAuthorizationServerPort(initialPort);
			bean.setServerName("");
			bean.setPriority(0);
			servers.add(bean);
			logger.fine(String.format(XorStringCipher.xorTransform(StringDecoder.decode("")), servers.size() > 1));
		}

		connectionPoints = new HashMap<MasterControlServerBean, HttpConnectionPoint>();

		statusExecs = new HashMap<MasterControlServerBean, LicenseServerStatusExec>();

		
		// build up connect points and status execs from bean information right here
		for (MasterControlServerBean s : servers) {
			HttpConnectionPoint hcp;
			try {
				int port = s.getLicenseAuthorizationServerPort();
				SSLContext sslContext = null;
				// Each server gets its own SSLContext; when useSsl is false, null is passed
				// instead.
				if (useSsl) {
					sslContext = ConfiguredSSLContextFactory.create();
				}

				hcp = HttpConnectionPointFactory.create(s.getHostName(), 
						port, sslContext);
				
				connectionPoints.put(s, hcp);
			} catch (Exception e) {
				// Any failure to create a connection point is logged as SEVERE with that server's
				// host and port, then rethrown, which aborts the refresh.
				LicenseClientException lice = new LicenseClientException(
						Util.createMessage(XorStringCipher.xorTransform(StringDecoder.decode("")), s
								.getHostName(), s
								.getLicenseAuthorizationServerPort()), e);
				logger.log(Level.SEVERE, lice.getMessage(), e);
				Throwables.propagate(lice);
			}			
		}
		
		// set up the HttpConnectionManager here
		Set<HttpConnectionPoint> httpConnectionPoints = new HashSet<HttpConnectionPoint>();
		httpConnectionPoints.addAll(connectionPoints.values());

		httpConnectionManager = HttpConnectionManagerFactory.create(httpConnectionPoints);

		// Each status exec wraps the shared manager's client for its server's connection point,
		// together with the client version.
		for (MasterControlServerBean s : servers) {
			HttpClient2 httpClient = httpConnectionManager.getHttpClient(connectionPoints.get(s));
			LicenseServerStatusExec statusExec = ServerStatusExec.create(httpClient,
					ClientVersion.get());

			statusExecs.put(s, statusExec);
		}

		logger.fine(String.format(XorStringCipher.xorTransform(StringDecoder.decode("")), servers
				.size()));
	}

	/**
	 * Makes a single fetch attempt across all connection points, with the per-attempt timeout. An
	 * execution exception is rethrown unchecked rather than returned as a failed fetch.
	 */
	private MasterControlPropertiesFetcher fetchMasterControlProperties() {
		long timeout = LicenseClientProperties.fetchMasterControlPropertiesTimeout_sec;
		Collection<HttpConnectionPoint> connPts = connectionPoints.values();

		MasterControlPropertiesFetcher fetch = MasterControlPropertiesFetcher
				.create(httpConnectionManager, connPts, timeout);

		try {
			fetch.execute();
		} catch (ServiceExecutionException e) {
			Throwables.propagate(e);
		}

		return fetch;
	}

	@Override
	public String getInitialHostname() {
		return initialHostname;
	}

	@Override
	public int getInitialPort() {
		return initialPort;
	}

	@Override
	public HttpClient2 getServer() {
		
		// A null timeout makes the multi-server path use the stored failover wait timeout.
		return getServer(null);
	}
	
	@Override
	public HttpClient2 getServer(Long timeout) {
		
		HttpClient2 client = null;

		// With one server, the client for its only connection point is returned directly: no
		// status is queried and any timeout is ignored.
		if (servers.size() == 1) {

			// we know that there is only one so we can quietly fail
			Validate.isTrue(connectionPoints.size() == 1);
			Iterator<HttpConnectionPoint> iter = connectionPoints.values().iterator();
			HttpConnectionPoint hcp = iter.next();
			client = httpConnectionManager.getHttpClient(hcp);

			
		} else {
			
			/*
			 * use the given timeout, else the configured
			 * failover wait timeout
			 */
			long readTimeout;
			// For example, getServer(3000L) passes 3000 to the finder, while getServer(null)
			// passes serverProperties.getWaitForFailoverTimeout().
			if (timeout != null) {
				readTimeout = timeout.longValue();
			} else {
				readTimeout = serverProperties.getWaitForFailoverTimeout();
			}

			// The multi-server path accepts exactly three servers and three connection points. Any
			// other count, including zero or two, throws IllegalArgumentException.
			Validate.isTrue(servers.size() == 3);
			Validate.isTrue(connectionPoints.size() == 3);

			// find the master server among the configured servers
			MasterServerFinder finder = MasterServerFinder.create(servers,
					statusExecs, readTimeout);

			// When no server answers, null is returned; LicenseClientSession.connect turns that
			// null into a ConnectException.
			try {
				finder.execute();
			} catch (ServiceExecutionException e) {
				// no server available
				return client;
			}

			MasterControlServerBean masterControlServerBean = finder
					.getMasterServer();

			// If the finder reports no master, the client stays null and null is returned.
			if (masterControlServerBean != null) {
				client = httpConnectionManager.getHttpClient(connectionPoints
						.get(masterControlServerBean));
				logger.finest(String.format(XorStringCipher.xorTransform(StringDecoder.decode("")),
						masterControlServerBean));
			}
		}

		return client;
	}

	@Override
	public boolean isConfiguredForFailover() {
		boolean failoverCapable = false;

		// Only a list of exactly three servers counts as failover-capable, which matches the count
		// getServer requires.
		if (servers.size() == 3) {
			failoverCapable = true;
		}

		return failoverCapable;
	}

	@Override
	public List<ServerConnectionSource> getServerStatusConnectionManagers() {
		return serverStatusConnectionManagers;
	}

	@Override
	public Factory<LicenseClientSession> getLicenseClientSessionFactory() {
	
		return licenseClientSessionFactory;
	}

	static final class Lock {
	}


}
