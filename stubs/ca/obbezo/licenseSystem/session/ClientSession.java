// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.session;

import ca.obbezo.licenseSystem.exceptions.ClientSessionException;
import ca.obbezo.licenseSystem.exchange.impl.PropertiesCodec;
import ca.obbezo.licenseSystem.exchange.xml.AccessRequestReply;
import ca.obbezo.licenseSystem.exchange.xml.ReleaseRequestReply;
import ca.obbezo.licenseSystem.exchange.xml.ReplicationControlRequestReply;
import ca.obbezo.licenseSystem.exchange.xml.UpdateRequestReply;

import java.io.IOException;

/** Plain session: messages travel as they are, with no keys. */
final class ClientSession implements IClientSession {
  private final String sessionId;

  ClientSession(String sessionId) {
    this.sessionId = sessionId;
  }

  public String getSessionId() { return sessionId; }

  public String createRequest(Object request) {
    return PropertiesCodec.write(request);
  }

  public AccessRequestReply getAccessRequestReply(String reply) throws ClientSessionException {
    return read(reply, AccessRequestReply.class);
  }

  public ReleaseRequestReply getReleaseRequestReply(String reply) throws ClientSessionException {
    return read(reply, ReleaseRequestReply.class);
  }

  public UpdateRequestReply getUpdateRequestReply(String reply) throws ClientSessionException {
    return read(reply, UpdateRequestReply.class);
  }

  public ReplicationControlRequestReply getReplicateControlReply(String reply) throws ClientSessionException {
    return read(reply, ReplicationControlRequestReply.class);
  }

  private <T> T read(String reply, Class<T> type) throws ClientSessionException {
    try {
      return PropertiesCodec.read(reply, type);
    } catch (IOException e) {
      throw new ClientSessionException("unreadable " + type.getSimpleName(), e);
    }
  }
}
