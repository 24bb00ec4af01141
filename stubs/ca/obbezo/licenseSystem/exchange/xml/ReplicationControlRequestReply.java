// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.exchange.xml;

/** The server's answer to a ReplicationControlRequest. */
public class ReplicationControlRequestReply {
  private boolean success;

  public boolean isSuccess() { return success; }

  public void setSuccess(boolean success) { this.success = success; }

  @Override
  public String toString() {
    return "ReplicationControlRequestReply(success=" + success + ")";
  }
}
