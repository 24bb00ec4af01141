// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.net;

import java.net.URI;
import java.net.URISyntaxException;

public final class NetUtil {
  private NetUtil() {
  }

  /** Throws IllegalArgumentException unless scheme, host, port and path make a URL. */
  public static void validateUrlParameters(String scheme, String host, int port, String path) {
    if (host == null || host.trim().isEmpty() || port < 1 || port > 65535) {
      throw new IllegalArgumentException("bad host or port: " + host + ":" + port);
    }
    try {
      new URI(scheme, null, host, port, path, null, null).toURL();
    } catch (URISyntaxException | java.net.MalformedURLException e) {
      throw new IllegalArgumentException(e);
    }
  }
}
