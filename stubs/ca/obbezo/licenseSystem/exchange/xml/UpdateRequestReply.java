// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.exchange.xml;

import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.Set;

/** The server's answer to a heartbeat: when to ping next and what it no longer grants. */
public class UpdateRequestReply {
  private String sessionId;
  private Calendar nextExpectedPingTime;
  private Set<DeAuthorizedFeature> deAuthorizedFeatures = new LinkedHashSet<DeAuthorizedFeature>();

  public String getSessionId() { return sessionId; }

  public void setSessionId(String sessionId) { this.sessionId = sessionId; }

  public Calendar getNextExpectedPingTime() { return nextExpectedPingTime; }

  public void setNextExpectedPingTime(Calendar time) { this.nextExpectedPingTime = time; }

  public Set<DeAuthorizedFeature> getDeAuthorizedFeatures() { return deAuthorizedFeatures; }
}
