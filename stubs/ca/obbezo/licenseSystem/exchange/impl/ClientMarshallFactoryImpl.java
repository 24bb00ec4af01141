// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.exchange.impl;

import ca.obbezo.licenseSystem.exchange.ClientMarshallFactory;
import ca.obbezo.licenseSystem.exchange.ClientMarshaller;
import ca.obbezo.licenseSystem.exchange.ClientUnMarshaller;

/** Marshaller and unmarshaller of one protocol version (this stand-in knows one format). */
public final class ClientMarshallFactoryImpl implements ClientMarshallFactory {
  private final ClientMarshaller marshaller = new ClientMarshaller();
  private final ClientUnMarshaller unMarshaller = new ClientUnMarshaller();

  private ClientMarshallFactoryImpl() {
  }

  public static ClientMarshallFactory create(int protocolVersion) {
    return new ClientMarshallFactoryImpl();
  }

  public ClientMarshaller getClientMarshaller() { return marshaller; }

  public ClientUnMarshaller getClientUnMarshaller() { return unMarshaller; }
}
