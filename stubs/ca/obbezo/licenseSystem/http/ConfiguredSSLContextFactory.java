// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.http;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

public final class ConfiguredSSLContextFactory {
  private ConfiguredSSLContextFactory() {
  }

  /** The default SSL context when a trust store is configured (javax.net.ssl.trustStore), else null: plain http. */
  public static SSLContext create() throws GeneralSecurityException {
    return System.getProperty("javax.net.ssl.trustStore") == null ? null : SSLContext.getDefault();
  }
}
