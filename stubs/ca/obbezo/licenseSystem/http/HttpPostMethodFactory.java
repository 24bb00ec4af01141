// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.http;

public final class HttpPostMethodFactory {
  private HttpPostMethodFactory() {
  }

  public static HttpMethod create(HttpClient2 client, String path) {
    return create(client, path, 0);
  }

  public static HttpMethod create(HttpClient2 client, String path, int timeoutMillis) {
    return new HttpMethod(client, path, timeoutMillis);
  }
}
