// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem;

/** Anchor class of the shared library; the licence client checks that it shares its class path. */
public final class CONSTANTS {
  private CONSTANTS() {
  }
}
