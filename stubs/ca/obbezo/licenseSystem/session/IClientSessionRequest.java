// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.session;

import ca.obbezo.licenseSystem.exchange.DenialReasonCode;

/** Opens a session: session request, then authenticate. */
public interface IClientSessionRequest {
  String sessionRequest();

  /** @return null when the server opened the session, else why it refused */
  DenialReasonCode sessionRequestReply(String reply);

  String authenicateRequest();

  boolean authenicateSecureRequestReply(String reply);

  String getServerInstanceId();

  String getServerVersion();

  IClientSession getClientSession();
}
