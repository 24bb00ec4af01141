// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.session;

import ca.obbezo.licenseSystem.exceptions.ClientSessionException;
import ca.obbezo.licenseSystem.exchange.xml.AccessRequestReply;
import ca.obbezo.licenseSystem.exchange.xml.ReleaseRequestReply;
import ca.obbezo.licenseSystem.exchange.xml.ReplicationControlRequestReply;
import ca.obbezo.licenseSystem.exchange.xml.UpdateRequestReply;

/** An authenticated session: writes the session's requests and reads the server's replies. */
public interface IClientSession {
  String getSessionId();

  String createRequest(Object request);

  AccessRequestReply getAccessRequestReply(String reply) throws ClientSessionException;

  ReleaseRequestReply getReleaseRequestReply(String reply) throws ClientSessionException;

  UpdateRequestReply getUpdateRequestReply(String reply) throws ClientSessionException;

  ReplicationControlRequestReply getReplicateControlReply(String reply) throws ClientSessionException;
}
