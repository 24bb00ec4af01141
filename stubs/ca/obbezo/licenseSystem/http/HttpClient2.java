// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.http;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/** Text over HTTP to one server. */
public final class HttpClient2 {
  private final HttpConnectionPoint point;
  private final CloseableHttpClient client;

  HttpClient2(HttpConnectionPoint point) {
    this.point = point;
    this.client = point.sslContext == null ? HttpClients.createDefault()
        : HttpClients.custom().setSSLContext(point.sslContext).build();
  }

  public URL getUrl() {
    try {
      return new URL(point.baseUrl());
    } catch (MalformedURLException e) {
      throw new IllegalStateException(e);
    }
  }

  public HttpGet createHttpGet(String path) {
    return new HttpGet(point.baseUrl() + path);
  }

  /**
   * Sends the request and returns the reply's text, or emptyReply when it has none.
   * With failOnError, an HTTP error status throws; without, it returns emptyReply.
   */
  public String get(HttpRequestBase request, String emptyReply, boolean failOnError) throws IOException {
    try {
      HttpResponse response = client.execute(request);
      int status = response.getStatusLine().getStatusCode();
      String body = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
      if (status / 100 != 2) {
        if (failOnError) {
          throw new IOException(request.getURI() + ": HTTP " + status);
        }
        return emptyReply;
      }
      return body == null || body.isEmpty() ? emptyReply : body;
    } finally {
      request.releaseConnection();
    }
  }
}
