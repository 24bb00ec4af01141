// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.exchange.xml;

import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.Set;

/** The server's answer to an AccessRequest. */
public class AccessRequestReply {
  private ClientConfiguration clientConfiguration = new ClientConfiguration();
  private Calendar nextExpectedPingTime;
  private Set<AuthorizedFeature> authorizedFeatures = new LinkedHashSet<AuthorizedFeature>();
  private Set<DeniedFeature> deniedFeatures = new LinkedHashSet<DeniedFeature>();

  public ClientConfiguration getClientConfiguration() { return clientConfiguration; }

  public Calendar getNextExpectedPingTime() { return nextExpectedPingTime; }

  public void setNextExpectedPingTime(Calendar time) { this.nextExpectedPingTime = time; }

  public Set<AuthorizedFeature> getAuthorizedFeatures() { return authorizedFeatures; }

  public Set<DeniedFeature> getDeniedFeatures() { return deniedFeatures; }
}
