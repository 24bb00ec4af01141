// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.session;

import ca.obbezo.licenseSystem.exchange.DenialReasonCode;
import ca.obbezo.licenseSystem.exchange.impl.PropertiesCodec;

import java.io.IOException;

/** Session handshake as a plain stand-in: the server names the session and confirms it, no keys are exchanged. */
public final class ClientSessionRequest2 implements IClientSessionRequest {
  private final SessionHandshake request = new SessionHandshake();
  private SessionHandshake opened;
  private IClientSession session;

  private ClientSessionRequest2() {
  }

  public static IClientSessionRequest create(String clientVersion, String previousSessionId) {
    ClientSessionRequest2 r = new ClientSessionRequest2();
    r.request.clientVersion = clientVersion;
    r.request.sessionId = previousSessionId;
    return r;
  }

  public String sessionRequest() {
    return PropertiesCodec.write(request);
  }

  public DenialReasonCode sessionRequestReply(String reply) {
    try {
      opened = PropertiesCodec.read(reply, SessionHandshake.class);
    } catch (IOException e) {
      return DenialReasonCode.ERROR;
    }
    if (opened.denialReasonCode == null && opened.sessionId == null) {
      return DenialReasonCode.ERROR;
    }
    return opened.denialReasonCode;
  }

  public String authenicateRequest() {
    SessionHandshake auth = new SessionHandshake();
    auth.sessionId = opened.sessionId;
    return PropertiesCodec.write(auth);
  }

  public boolean authenicateSecureRequestReply(String reply) {
    try {
      SessionHandshake confirmed = PropertiesCodec.read(reply, SessionHandshake.class);
      if (confirmed.authenticated && opened.sessionId.equals(confirmed.sessionId)) {
        session = new ClientSession(opened.sessionId);
        return true;
      }
    } catch (IOException | RuntimeException e) {
      // an unreadable or missing confirmation leaves the session closed
    }
    return false;
  }

  public String getServerInstanceId() { return opened.serverInstanceId; }

  public String getServerVersion() { return opened.serverVersion; }

  public IClientSession getClientSession() { return session; }
}
