/*
 * Sends a message through an HTTP method and logs both the request and the reply at FINER. Each is
 * logged after a fixed label and a newline, with a session id prefix once a session is set.
 */
package ca.obbezo.licenseClient;

import ca.obbezo.licenseSystem.http.HttpMethod;
import ca.obbezo.licenseSystem.session.IClientSession;
import ca.obbezo.licenseSystem.util.LoggerUtils;

import java.io.IOException;
import java.util.logging.Logger;

class LoggingExchange
{
  private static final Logger logger = Logger.getLogger(LoggingExchange.class.getName());
  private IClientSession session;

  private void logMessage(String message)
  {
    String result = message;
    if (this.session != null)
    result = LoggerUtils.prefixMessageWithSessionId(result, this.session.getSessionId());
    logger.finer(result);
  }
  public final String call(HttpMethod method, String message) throws IOException {
    logMessage(StringTable.strings[25] + "\n" + message);

    // An IOException propagates before the reply is logged, so a failed exchange shows only the
    // request.
    String reply = method.call(message, true);
    logMessage(StringTable.strings[26] + "\n" + reply);
    return reply;
  }

  public final void setSession(IClientSession session) {
    this.session = session;
  }
}
