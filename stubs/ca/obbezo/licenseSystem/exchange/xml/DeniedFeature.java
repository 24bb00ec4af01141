// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.exchange.xml;

import ca.obbezo.licenseSystem.exchange.DenialReasonCode;

/** A requested feature the server refused, with the reason. */
public class DeniedFeature extends FeatureBean {
  private String requestId;
  private DenialReasonCode denialReasonCode;

  DeniedFeature() {
  }

  public DeniedFeature(RequestedFeature requested, DenialReasonCode denialReasonCode) {
    setFeature(requested.getFeature());
    this.requestId = requested.getRequestId();
    this.denialReasonCode = denialReasonCode;
  }

  public String getRequestId() { return requestId; }

  public DenialReasonCode getDenialReasonCode() { return denialReasonCode; }

  @Override
  public String toString() {
    return "DeniedFeature(" + getFeatureId() + ", requestId=" + requestId + ", reason=" + denialReasonCode + ")";
  }
}
