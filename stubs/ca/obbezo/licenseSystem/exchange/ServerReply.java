// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.exchange;

import ca.obbezo.licenseSystem.exchange.impl.PropertiesCodec;

import java.io.IOException;

/** Envelope of the server's answer to a ClientRequest: a payload, or an error message. */
public class ServerReply {
  private boolean successful;
  private String payload;
  private String errorMessage;

  public static String success(String payload) {
    ServerReply r = new ServerReply();
    r.successful = true;
    r.payload = payload;
    return PropertiesCodec.write(r);
  }

  public static String failure(String errorMessage) {
    ServerReply r = new ServerReply();
    r.errorMessage = errorMessage;
    return PropertiesCodec.write(r);
  }

  public void setXml(String text) {
    try {
      ServerReply r = PropertiesCodec.read(text, ServerReply.class);
      successful = r.successful;
      payload = r.payload;
      errorMessage = r.errorMessage;
    } catch (IOException e) {
      successful = false;
      errorMessage = "unreadable reply: " + e.getMessage();
    }
  }

  public boolean isSuccessful() { return successful; }

  public String getPayLoad() { return payload == null ? "" : payload; }

  public String getErrorMessage() { return errorMessage; }
}
