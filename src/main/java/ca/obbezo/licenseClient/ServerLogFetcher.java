/*
 * Fetches the server log text with an HTTP GET on "/logfile", keeping the client for later calls.
 * An IOException drops the cached client so that the next attempt asks the source for a server
 * again.
 */
package ca.obbezo.licenseClient;

import ca.obbezo.licenseClient.exceptions.LicenseClientException;
import ca.obbezo.licenseSystem.http.HttpClient2;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;

final class ServerLogFetcher
  implements ServerLogExec
{
  private final ServerConnectionSource serverProvider;
  private final long timeoutSec;
  private HttpClient2 client;

  static ServerLogExec create(ServerConnectionSource serverProvider)
    throws IOException
  {
    return new ServerLogFetcher(serverProvider);
  }

  private ServerLogFetcher(ServerConnectionSource serverProvider)
    throws IOException
  {
    this.serverProvider = serverProvider;
    this.timeoutSec = LicenseClientProperties.findMasterTimeout_sec;
  }

  public final String get() throws LicenseClientException {
    int tries = this.serverProvider.isConfiguredForFailover() ? 2 : 1;
    for (int i = 0; i < tries; i++) {
      // With failover there are two tries, i = 0 and i = 1. A failure on i = 0 is swallowed and
      // retried with a new server, and only a failure on i = 1 is thrown.
      boolean isLastTry = i == tries - 1;
      try {
        if (this.client == null) {
          this.client = this.serverProvider.getServer(this.timeoutSec);
        }
        HttpGet get = this.client.createHttpGet("/logfile");
        return this.client.get(get, "", true);
      } catch (IOException e) {
        this.client = null;
        if (isLastTry)
        {
          throw new LicenseClientException(e);
        }
      }
    }
    return null;
  }
}
