// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.masterControl;

import java.io.IOException;

/** The stored list of a cluster's servers, kept between runs. */
public interface LicenseServerProperties extends MasterControlProperties {
  void load() throws IOException;

  void store(MasterControlProperties properties) throws IOException;

  /** Whether the stored servers are those of the given properties. */
  boolean compare(MasterControlProperties properties);

  boolean contains(String hostName, int port);
}
