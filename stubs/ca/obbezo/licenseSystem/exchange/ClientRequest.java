// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.exchange;

import ca.obbezo.licenseSystem.exchange.impl.PropertiesCodec;

/** Envelope of a query sent to the server: the payload and the client's protocol version. */
public class ClientRequest {
  private int version;
  private String payload;

  public String setPayload(String payload, int version) {
    this.payload = payload;
    this.version = version;
    return PropertiesCodec.write(this);
  }

  public String getPayload() { return payload; }
}
