// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.exchange.xml;

/** Turns replication to this server on or off. */
public class ReplicationControlRequest {
  @Override
  public String toString() {
    return "ReplicationControlRequest()";
  }
}
