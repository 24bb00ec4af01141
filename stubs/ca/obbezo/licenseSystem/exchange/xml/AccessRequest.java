// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.exchange.xml;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.LinkedHashSet;
import java.util.Set;

/** Asks the server for a set of features. */
public class AccessRequest {
  private String sessionId;
  private String tag;
  private String userName;
  private String computerName;
  private boolean reRequest;
  private boolean useUserNameConstraint;
  private boolean useComputerNameConstraint;
  private boolean allOrNothing;
  private Set<RequestedFeature> requestedFeatures = new LinkedHashSet<RequestedFeature>();

  /** Takes the user and computer names from this machine. */
  public void setSystemAttributes() {
    userName = System.getProperty("user.name");
    try {
      computerName = InetAddress.getLocalHost().getHostName();
    } catch (UnknownHostException e) {
      computerName = null;
    }
  }

  public String getSessionId() { return sessionId; }

  public void setSessionId(String sessionId) { this.sessionId = sessionId; }

  public void setTag(String tag) { this.tag = tag; }

  public void setReRequest(boolean reRequest) { this.reRequest = reRequest; }

  public void setUseUserNameConstraint(boolean b) { this.useUserNameConstraint = b; }

  public void setUseComputerNameConstraint(boolean b) { this.useComputerNameConstraint = b; }

  public void setAllOrNothing(boolean allOrNothing) { this.allOrNothing = allOrNothing; }

  public Set<RequestedFeature> getRequestedFeatures() { return requestedFeatures; }

  public void setRequestedFeatures(Set<RequestedFeature> requestedFeatures) { this.requestedFeatures = requestedFeatures; }

  public String getRequestFeaturesString() {
    StringBuilder b = new StringBuilder();
    for (RequestedFeature f : requestedFeatures) {
      b.append("\n\t").append(f.getFeatureId()).append(" (").append(f.getRequestId()).append(")");
    }
    return b.toString();
  }

  @Override
  public String toString() {
    return "AccessRequest(session=" + sessionId + ", user=" + userName + "@" + computerName + ", reRequest=" + reRequest
        + ", features=" + getRequestFeaturesString() + ")";
  }
}
