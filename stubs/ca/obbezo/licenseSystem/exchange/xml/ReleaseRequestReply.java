// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.exchange.xml;

/** The server's answer to a ReleaseRequest. */
public class ReleaseRequestReply {
  @Override
  public String toString() {
    return "ReleaseRequestReply()";
  }
}
