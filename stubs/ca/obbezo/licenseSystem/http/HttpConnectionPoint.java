// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.http;

import java.util.Objects;

import javax.net.ssl.SSLContext;

/** Where a server listens: host, port and, for https, the SSL context. */
public final class HttpConnectionPoint {
  final String host;
  final int port;
  final SSLContext sslContext;

  HttpConnectionPoint(String host, int port, SSLContext sslContext) {
    this.host = host;
    this.port = port;
    this.sslContext = sslContext;
  }

  String baseUrl() {
    return (sslContext == null ? "http" : "https") + "://" + host + ":" + port;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof HttpConnectionPoint && baseUrl().equals(((HttpConnectionPoint) o).baseUrl());
  }

  @Override
  public int hashCode() {
    return Objects.hash(host, port);
  }

  @Override
  public String toString() {
    return baseUrl();
  }
}
