/*
 * Provides the HTTP client for one fixed license server without failover, together with the
 * factory for its client sessions. create stores the host, port, SSL and replication flags through
 * the setters and then calls initialize, so the setters must run before initialize. initialize
 * builds a connection manager over a single connection point and picks the session type. Both
 * getServer overloads return that same client, and the timeout argument is ignored.
 */
package ca.obbezo.licenseClient;

import ca.obbezo.licenseSystem.http.ConfiguredSSLContextFactory;
import ca.obbezo.licenseSystem.http.HttpClient2;
import ca.obbezo.licenseSystem.http.HttpConnectionManager;
import ca.obbezo.licenseSystem.http.HttpConnectionManagerFactory;
import ca.obbezo.licenseSystem.http.HttpConnectionPoint;
import ca.obbezo.licenseSystem.http.HttpConnectionPointFactory;
import ca.obbezo.licenseSystem.lang.Factory;

import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Connection source for a single license server, without failover.
 */
public class LicenseClientConnectionManagerImpl implements ServerConnectionSource {

  private String initialHostname;
  private int initialPort;
  private boolean ssl;
  private HttpClient2 httpClient;
  private HttpConnectionManager httpConnectionManager;
  private Factory<LicenseClientSession> licenseClientSessionFactory;
  /**
   * Package-private and read only by initialize; true selects NonPollingLicenseClientSession.
   */
  boolean configForReplication;

  public static ServerConnectionSource create(
      String hostName, int port, boolean ssl, boolean configForReplication) {

    LicenseClientConnectionManagerImpl self = new LicenseClientConnectionManagerImpl();
    self.setInitialHostname(hostName);
    self.setInitialPort(port);
    self.setSsl(ssl);
    self.setConfigForReplication(configForReplication);
    self.initialize();
    return self;
  }

  private LicenseClientConnectionManagerImpl() {
  }

  private void initialize() {
    try {
      HttpConnectionPoint p = HttpConnectionPointFactory.create(initialHostname, initialPort,
          ssl ? ConfiguredSSLContextFactory.create() : null);
      Set<HttpConnectionPoint> connectionPoints = new HashSet<HttpConnectionPoint>();
      connectionPoints.add(p);
      httpConnectionManager = HttpConnectionManagerFactory.create(connectionPoints);
      httpClient = httpConnectionManager.getHttpClient(p);
    } catch (Exception e) {
      // Throwables.propagate always throws: unchecked exceptions pass through and checked ones are
      // wrapped in RuntimeException, so a connection setup failure aborts create.
      Throwables.propagate(e);
    }
    // Each call to the chosen factory's create returns a new session: non-polling for replication,
    // a plain LicenseClientSession otherwise.
    if (configForReplication) {
      licenseClientSessionFactory = new Factory<LicenseClientSession>() {
        public LicenseClientSession create() {
          return new NonPollingLicenseClientSession();
        }
      };
    } else {
      licenseClientSessionFactory = new Factory<LicenseClientSession>() {
        public LicenseClientSession create() {
          return new LicenseClientSession();
        }
      };
    }
  }

  /**
   * The timeout is not used; the single client built in initialize is returned.
   */
  @Override
  public HttpClient2 getServer(Long timeout) {
    return httpClient;
  }

  @Override
  public HttpClient2 getServer() {
    return httpClient;
  }

  @Override
  public boolean isConfiguredForFailover() {
    return false;
  }

  /**
   * A single server has no other status sources, so the result is always an empty immutable list.
   */
  @Override
  public List<ServerConnectionSource> getServerStatusConnectionManagers() {
    List<ServerConnectionSource> list = new ArrayList<ServerConnectionSource>();
    ImmutableList.Builder<ServerConnectionSource> builder = ImmutableList.builder();
    return builder.addAll(list).build();
  }

  void setInitialHostname(String initialHostname) {
    this.initialHostname = initialHostname;
  }

  @Override
  public String getInitialHostname() {
    return initialHostname;
  }

  void setInitialPort(int initialPort) {
    this.initialPort = initialPort;
  }

  @Override
  public int getInitialPort() {
    return initialPort;
  }

  void setSsl(boolean ssl) {
    this.ssl = ssl;
  }

  void setConfigForReplication(boolean v) {
    this.configForReplication = v;
  }

  @Override
  public Factory<LicenseClientSession> getLicenseClientSessionFactory() {
    return licenseClientSessionFactory;
  }
}
