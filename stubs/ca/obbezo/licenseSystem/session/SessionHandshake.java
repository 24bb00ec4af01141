// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.session;

import ca.obbezo.licenseSystem.exchange.DenialReasonCode;

/** The messages of the session handshake, both ways: session request, its reply, authenticate, its reply. */
public class SessionHandshake {
  public String clientVersion;
  public String sessionId;
  public String serverInstanceId;
  public String serverVersion;
  public DenialReasonCode denialReasonCode;
  public boolean authenticated;
}
