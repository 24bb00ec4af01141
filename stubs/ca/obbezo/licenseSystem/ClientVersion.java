// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem;

/** Version of the client/server exchange protocol. */
public final class ClientVersion {
  private static final int PROTOCOL_VERSION = 2;

  private ClientVersion() {
  }

  public static int get() {
    return PROTOCOL_VERSION;
  }
}
