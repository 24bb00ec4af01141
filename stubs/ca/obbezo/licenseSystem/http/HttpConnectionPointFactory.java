// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.http;

import ca.obbezo.licenseSystem.net.NetUtil;

import javax.net.ssl.SSLContext;

public final class HttpConnectionPointFactory {
  private HttpConnectionPointFactory() {
  }

  /** A null sslContext means plain http. */
  public static HttpConnectionPoint create(String host, int port, SSLContext sslContext) {
    NetUtil.validateUrlParameters(sslContext == null ? "http" : "https", host, port, "");
    return new HttpConnectionPoint(host, port, sslContext);
  }
}
