// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.exchange.xml;

import java.util.LinkedHashSet;
import java.util.Set;

/** Gives granted features back to the server. */
public class ReleaseRequest {
  private String sessionId;
  private Set<AuthorizedFeature> features = new LinkedHashSet<AuthorizedFeature>();

  public ReleaseRequest() {
  }

  public ReleaseRequest(Set<AuthorizedFeature> features, String sessionId) {
    this.features.addAll(features);
    this.sessionId = sessionId;
  }

  public String getSessionId() { return sessionId; }

  public void setSessionId(String sessionId) { this.sessionId = sessionId; }

  public String getFeaturesString() {
    StringBuilder b = new StringBuilder();
    for (AuthorizedFeature f : features) {
      b.append("\n\t").append(f.getFeatureId()).append(" (").append(f.getRequestId()).append(")");
    }
    return b.toString();
  }

  @Override
  public String toString() {
    return "ReleaseRequest(session=" + sessionId + ", features=" + getFeaturesString() + ")";
  }
}
