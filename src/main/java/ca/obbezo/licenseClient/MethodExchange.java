/*
 * Sends a request through the one HttpMethod fixed by setHttpMethod and never reconnects: an I/O
 * failure is wrapped and rethrown, and the method stays as set. The payload is stamped with the
 * client version. A blank reply or an unsuccessful one becomes a LicenseClientException.
 */
package ca.obbezo.licenseClient;

import ca.obbezo.licenseClient.exceptions.LicenseClientException;
import ca.obbezo.licenseSystem.ClientVersion;
import ca.obbezo.licenseSystem.exchange.ClientRequest;
import ca.obbezo.licenseSystem.exchange.ServerReply;
import ca.obbezo.licenseSystem.http.HttpMethod;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;

abstract class MethodExchange extends ExchangeBase {
  public final String decodeReply(String message) throws LicenseClientException {
		ClientRequest request = this.getExchangeFactory().createClientRequest();
	    String replyText;
		try {
			// setHttpMethod must have been called first.
			replyText = this.getExchange().call(this.method, request.setPayload(message,ClientVersion.get()));
		} catch (IOException e) {
			throw new LicenseClientException(e);
		}

	    ServerReply reply = this.getExchangeFactory().createServerReply();
	    if (StringUtils.isNotBlank(replyText)) {
	      reply.setXml(replyText);
	      if (reply.isSuccessful())
	        return reply.getPayLoad();
	    	throw new LicenseClientException(reply.getErrorMessage());
	    }
	    throw new LicenseClientException("Null reply form server. License Package may not be loaded.");
  	}

  private HttpMethod method;

  final void setHttpMethod(HttpMethod method)
  {
    this.method = method;
  }
}
