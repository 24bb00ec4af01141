// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.http;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class HttpConnectionManagerFactory {
  private HttpConnectionManagerFactory() {
  }

  public static HttpConnectionManager create(Set<HttpConnectionPoint> points) {
    Map<HttpConnectionPoint, HttpClient2> clients = new HashMap<HttpConnectionPoint, HttpClient2>();
    for (HttpConnectionPoint p : points) {
      clients.put(p, new HttpClient2(p));
    }
    return new HttpConnectionManager(clients);
  }
}
