// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.exchange.xml;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** One feature asked for, under its own request id. */
public class RequestedFeature extends FeatureBean {
  private String requestId;
  private List<Long> accessIds = new ArrayList<Long>();
  private List<String> accessParameters = new ArrayList<String>();

  public RequestedFeature() {
    this(UUID.randomUUID().toString());
  }

  public RequestedFeature(String requestId) {
    this.requestId = requestId;
  }

  public String getRequestId() { return requestId; }

  public List<Long> getAccessIds() { return accessIds; }

  public List<String> getAccessParameters() { return accessParameters; }

  public void addAccessId(long id) { accessIds.add(id); }

  public void addAccessParameter(String parameter) { accessParameters.add(parameter); }

  @Override
  public String toString() {
    return "RequestedFeature(" + getFeatureId() + ", requestId=" + requestId + ", accessIds=" + accessIds
        + ", accessParameters=" + accessParameters + ")";
  }
}
