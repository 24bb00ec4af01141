/*
 * Sends a text payload to a license server through a POST method that is created on first use and
 * then cached, and returns the payload of a successful reply. The server comes from the connection
 * source, which gets the inherited timeout. An I/O failure clears the cached method, so the next
 * call asks the source for a server again and can reach a different one. The provider and URL
 * setters must run before the first call.
 */
package ca.obbezo.licenseClient;

import ca.obbezo.licenseClient.exceptions.LicenseClientException;
import ca.obbezo.licenseSystem.ClientVersion;
import ca.obbezo.licenseSystem.exchange.ClientRequest;
import ca.obbezo.licenseSystem.exchange.ServerReply;
import ca.obbezo.licenseSystem.http.HttpClient2;
import ca.obbezo.licenseSystem.http.HttpMethod;
import ca.obbezo.licenseSystem.http.HttpPostMethodFactory;

import java.io.IOException;
import java.net.ConnectException;

import org.apache.commons.lang.StringUtils;

abstract class FailoverExchange extends ExchangeBase
{
  private ServerConnectionSource serverProvider;
  private String url;
  private HttpMethod httpMethod;
  /**
   * Guards httpMethod so that concurrent callers create at most one method, and so that a reset
   * can't interleave with creation.
   */
  private Object lock = new Object();

  private HttpMethod getHttpMethod()
    throws ConnectException
  {
    synchronized (this.lock) {
      if (this.httpMethod == null) {
        HttpClient2 server = this.serverProvider.getServer(this.timeoutSec);
        if (server == null)
        {
          throw new ConnectException("Server not available");
        }
        this.httpMethod = HttpPostMethodFactory.create(server, this.url);
      }
      return this.httpMethod;
    }

  }

  public final ServerConnectionSource getServerProvider()
  {
    return this.serverProvider;
  }

  public final String decodeReply(String message) throws LicenseClientException {
    ClientRequest request = this.getExchangeFactory().createClientRequest();
    String replyText = null;
    try {
      replyText = this.getExchange().call(this.getHttpMethod(), request.setPayload(message, ClientVersion.get()));
    }
    catch (IOException e)
    {
      // drop the cached method so the next call reconnects
      synchronized (this.lock)
      {
        this.httpMethod = null;
      }

      throw new LicenseClientException(e);
    }
    ServerReply reply = this.getExchangeFactory().createServerReply();
    // A null, empty or whitespace-only reply is an error. Otherwise the XML is parsed, and either
    // its payload is returned or its error message is thrown.
    if (StringUtils.isNotBlank(replyText)) {
      reply.setXml(replyText);
      if (reply.isSuccessful())
        return reply.getPayLoad();
      throw new LicenseClientException(reply.getErrorMessage());
    }
    throw new LicenseClientException("empty reply");
  }

  final void setServerProvider(ServerConnectionSource serverProvider)
  {
    this.serverProvider = serverProvider;
  }

  final void setUrl(String url)
  {
    this.url = url;
  }
}
