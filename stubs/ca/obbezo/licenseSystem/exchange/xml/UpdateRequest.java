// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.exchange.xml;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The heartbeat: the features a session still holds. */
public class UpdateRequest {
  private String sessionId;
  private Calendar clientTime;
  private List<AuthorizedFeature> features = new ArrayList<AuthorizedFeature>();

  public String getSessionId() { return sessionId; }

  public void setSessionId(String sessionId) { this.sessionId = sessionId; }

  public void setClientTime(Calendar clientTime) { this.clientTime = clientTime; }

  public List<AuthorizedFeature> getFeatures() { return features; }

  public void addFeature(AuthorizedFeature feature) { features.add(feature); }
}
