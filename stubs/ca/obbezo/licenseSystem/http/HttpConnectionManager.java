// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.http;

import java.util.Map;

/** One HttpClient2 per connection point. */
public final class HttpConnectionManager {
  private final Map<HttpConnectionPoint, HttpClient2> clients;

  HttpConnectionManager(Map<HttpConnectionPoint, HttpClient2> clients) {
    this.clients = clients;
  }

  public HttpClient2 getHttpClient(HttpConnectionPoint point) {
    return clients.get(point);
  }
}
