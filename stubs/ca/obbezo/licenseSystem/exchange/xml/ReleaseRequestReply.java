// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.exchange.xml;

/** The server's answer to a ReleaseRequest. */
public class ReleaseRequestReply {
  private int released;

  public int getReleased() { return released; }

  public void setReleased(int released) { this.released = released; }

  @Override
  public String toString() {
    return "ReleaseRequestReply(released=" + released + ")";
  }
}
