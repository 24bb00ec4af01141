// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.http;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

/** POSTs text to one path of a server. */
public final class HttpMethod {
  private final HttpClient2 client;
  private final String path;
  private final RequestConfig config;

  HttpMethod(HttpClient2 client, String path, int timeoutMillis) {
    this.client = client;
    this.path = path;
    this.config = timeoutMillis > 0
        ? RequestConfig.custom().setConnectTimeout(timeoutMillis).setSocketTimeout(timeoutMillis).build() : null;
  }

  /** Returns the reply's text, "" when it has none; see HttpClient2.get for failOnError. */
  public String call(String message, boolean failOnError) throws IOException {
    HttpPost post = new HttpPost(client.getUrl() + path);
    post.setConfig(config);
    post.setEntity(new StringEntity(message, ContentType.create("text/plain", StandardCharsets.UTF_8)));
    return client.get(post, "", failOnError);
  }
}
