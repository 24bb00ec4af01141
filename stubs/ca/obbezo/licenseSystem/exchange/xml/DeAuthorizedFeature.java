// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.exchange.xml;

import ca.obbezo.licenseSystem.exchange.DenialReasonCode;

/** A grant the server (or the client) withdrew, with the reason. */
public class DeAuthorizedFeature extends FeatureBean {
  private String requestId;
  private DenialReasonCode denialReasonCode;

  DeAuthorizedFeature() {
  }

  public DeAuthorizedFeature(String requestId, DenialReasonCode denialReasonCode) {
    this.requestId = requestId;
    this.denialReasonCode = denialReasonCode;
  }

  public String getRequestId() { return requestId; }

  public DenialReasonCode getDenialReasonCode() { return denialReasonCode; }

  @Override
  public String toString() {
    return "DeAuthorizedFeature(" + getFeatureId() + ", requestId=" + requestId + ", reason=" + denialReasonCode + ")";
  }
}
