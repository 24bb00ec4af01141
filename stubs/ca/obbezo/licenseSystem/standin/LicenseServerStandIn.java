// Licence-server stand-in: the real server cannot be had. It holds no licence package, grants
// nothing and always refuses a licence; every answer is built from the request and its own state.
package ca.obbezo.licenseSystem.standin;

import ca.obbezo.licenseSystem.exchange.ClientRequest;
import ca.obbezo.licenseSystem.exchange.DenialReasonCode;
import ca.obbezo.licenseSystem.exchange.ServerReply;
import ca.obbezo.licenseSystem.exchange.impl.PropertiesCodec;
import ca.obbezo.licenseSystem.exchange.xml.AccessGrantQuery;
import ca.obbezo.licenseSystem.exchange.xml.AccessGrantQueryResult;
import ca.obbezo.licenseSystem.exchange.xml.AccessRequest;
import ca.obbezo.licenseSystem.exchange.xml.AccessRequestReply;
import ca.obbezo.licenseSystem.exchange.xml.AuthorizedFeature;
import ca.obbezo.licenseSystem.exchange.xml.DeAuthorizedFeature;
import ca.obbezo.licenseSystem.exchange.xml.DeniedFeature;
import ca.obbezo.licenseSystem.exchange.xml.LicensePackageFeatureQuery;
import ca.obbezo.licenseSystem.exchange.xml.LicensePackageFeatureQueryResult;
import ca.obbezo.licenseSystem.exchange.xml.LicenseServerStatus;
import ca.obbezo.licenseSystem.exchange.xml.MasterControlPropertiesImpl;
import ca.obbezo.licenseSystem.exchange.xml.MasterControlServerBean;
import ca.obbezo.licenseSystem.exchange.xml.ReleaseRequest;
import ca.obbezo.licenseSystem.exchange.xml.ReleaseRequestReply;
import ca.obbezo.licenseSystem.exchange.xml.ReplicationControlRequest;
import ca.obbezo.licenseSystem.exchange.xml.ReplicationControlRequestReply;
import ca.obbezo.licenseSystem.exchange.xml.RequestedFeature;
import ca.obbezo.licenseSystem.exchange.xml.UpdateRequest;
import ca.obbezo.licenseSystem.exchange.xml.UpdateRequestReply;
import ca.obbezo.licenseSystem.service.impl.GetMasterControlPropertiesServiceImpl2;
import ca.obbezo.licenseSystem.session.SessionHandshake;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Run with the port to listen on, on localhost: LicenseServerStandIn PORT */
public final class LicenseServerStandIn {
  private static final String VERSION = "1.0-standin";
  private static final int PING_INTERVAL_SEC = 30;
  private static final String NO_PACKAGE = "no licence package loaded";

  private final HttpServer server;
  private final ExecutorService executor = Executors.newFixedThreadPool(4);
  private final String hostName;
  private final String serverName;
  private final String instanceId = UUID.randomUUID().toString();
  private final Set<String> sessions = ConcurrentHashMap.newKeySet();
  private final List<String> log = new CopyOnWriteArrayList<String>();

  private LicenseServerStandIn(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    String host;
    try {
      host = InetAddress.getLocalHost().getHostName();
    } catch (UnknownHostException e) {
      host = "localhost";
    }
    hostName = host;
    serverName = "stand-in@" + host + ":" + getPort();
    server.createContext("/", this::handle);
    server.setExecutor(executor);
  }

  /** Starts a stand-in on the given port of localhost (0: any free port). */
  public static LicenseServerStandIn start(int port) throws IOException {
    LicenseServerStandIn s = new LicenseServerStandIn(port);
    s.server.start();
    return s;
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
    executor.shutdownNow();
  }

  public static void main(String[] args) throws IOException {
    if (args.length != 1) {
      System.err.println("usage: LicenseServerStandIn PORT");
      System.exit(2);
    }
    LicenseServerStandIn s = start(Integer.parseInt(args[0]));
    System.out.println("Licence-server stand-in " + s.serverName + " listening on localhost:" + s.getPort());
  }

  private void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    int status = 200;
    String reply;
    try {
      String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      reply = answer(path, body, exchange.getRequestHeaders().getFirst("Host"));
      if (reply == null) {
        status = 404;
        reply = "no such path";
      }
    } catch (SecurityException e) {
      status = 403;
      reply = e.getMessage();
    } catch (IOException | RuntimeException e) {
      status = 400;
      reply = e.toString();
    }
    log.add(Instant.now() + " " + exchange.getRemoteAddress().getAddress().getHostAddress() + " " + path + " " + status);
    byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
    exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private String answer(String path, String body, String hostHeader) throws IOException {
    switch (path) {
      case "/session":
        return openSession();
      case "/auth":
        return authenticate(read(body, SessionHandshake.class));
      case "/new":
        return refuse(read(body, AccessRequest.class));
      case "/update":
        return update(read(body, UpdateRequest.class));
      case "/release":
        checkSession(read(body, ReleaseRequest.class).getSessionId());
        return PropertiesCodec.write(new ReleaseRequestReply());
      case "/replicationcontrol":
        read(body, ReplicationControlRequest.class);
        ReplicationControlRequestReply control = new ReplicationControlRequestReply();
        control.setSuccess(true);
        return PropertiesCodec.write(control);
      case "/LicensePackageFeatureQuery":
        read(query(body), LicensePackageFeatureQuery.class);
        return ServerReply.success(PropertiesCodec.write(new LicensePackageFeatureQueryResult()));
      case "/AccessGrantQuery":
        read(query(body), AccessGrantQuery.class);
        return ServerReply.success(PropertiesCodec.write(new AccessGrantQueryResult()));
      case "/LicensePackageDetailsQuery":
        query(body);
        return ServerReply.failure(NO_PACKAGE);
      case "/LicenseServerStatusQuery":
        query(body);
        return ServerReply.success(PropertiesCodec.write(status()));
      case "/logfile":
        return String.join("\n", log);
      case GetMasterControlPropertiesServiceImpl2.PATH:
        return PropertiesCodec.write(masterControlProperties(hostHeader));
      default:
        return null;
    }
  }

  private static <T> T read(String body, Class<T> type) throws IOException {
    return PropertiesCodec.read(body, type);
  }

  private static String query(String body) throws IOException {
    return read(body, ClientRequest.class).getPayload();
  }

  private void checkSession(String sessionId) {
    if (sessionId == null || !sessions.contains(sessionId)) {
      throw new SecurityException("unknown session " + sessionId);
    }
  }

  private String openSession() {
    SessionHandshake opened = new SessionHandshake();
    opened.sessionId = UUID.randomUUID().toString();
    opened.serverInstanceId = instanceId;
    opened.serverVersion = VERSION;
    sessions.add(opened.sessionId);
    return PropertiesCodec.write(opened);
  }

  private String authenticate(SessionHandshake request) {
    SessionHandshake confirmed = new SessionHandshake();
    confirmed.sessionId = request.sessionId;
    confirmed.authenticated = request.sessionId != null && sessions.contains(request.sessionId);
    return PropertiesCodec.write(confirmed);
  }

  /** Every requested feature is denied: no package is loaded. */
  private String refuse(AccessRequest request) {
    checkSession(request.getSessionId());
    AccessRequestReply reply = new AccessRequestReply();
    reply.setNextExpectedPingTime(nextPing());
    for (RequestedFeature f : request.getRequestedFeatures()) {
      reply.getDeniedFeatures().add(new DeniedFeature(f, DenialReasonCode.NOT_IN_PACKAGE));
    }
    return PropertiesCodec.write(reply);
  }

  /** A heartbeat: none of the features it names was granted here, so each is withdrawn. */
  private String update(UpdateRequest request) {
    checkSession(request.getSessionId());
    UpdateRequestReply reply = new UpdateRequestReply();
    reply.setSessionId(request.getSessionId());
    reply.setNextExpectedPingTime(nextPing());
    for (AuthorizedFeature f : request.getFeatures()) {
      DeAuthorizedFeature withdrawn = new DeAuthorizedFeature(f.getRequestId(), DenialReasonCode.NOT_IN_PACKAGE);
      withdrawn.setFeature(f.getFeature());
      reply.getDeAuthorizedFeatures().add(withdrawn);
    }
    return PropertiesCodec.write(reply);
  }

  private static Calendar nextPing() {
    Calendar next = Calendar.getInstance();
    next.add(Calendar.SECOND, PING_INTERVAL_SEC);
    return next;
  }

  /** Master of a cluster of one, with no active package. */
  private LicenseServerStatus status() {
    LicenseServerStatus status = new LicenseServerStatus();
    status.setHostName(hostName);
    status.setServerName(serverName);
    status.setServerVersion(1, VERSION);
    status.setRole(true, true, false);
    return status;
  }

  /** The cluster is this server alone, under the host name the client used. */
  private MasterControlPropertiesImpl masterControlProperties(String hostHeader) {
    MasterControlServerBean self = new MasterControlServerBean();
    String host = hostHeader == null ? "localhost" : hostHeader.replaceFirst(":\\d+$", "");
    self.setHostName(host);
    self.setLicenseAuthorizationServerPort(getPort());
    self.setServerName(serverName);
    MasterControlPropertiesImpl properties = MasterControlPropertiesImpl.create();
    properties.getServers().add(self);
    return properties;
  }
}
