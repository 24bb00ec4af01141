// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.exchange.xml;

/** A package feature granted to one request. */
public class AuthorizedFeature extends LicensePackageFeature {
  private String requestId;

  AuthorizedFeature() {
  }

  public AuthorizedFeature(String requestId) {
    this.requestId = requestId;
  }

  public String getRequestId() { return requestId; }
}
