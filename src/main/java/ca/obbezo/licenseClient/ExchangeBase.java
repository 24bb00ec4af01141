/*
 * Holds the collaborators an exchange needs: a factory for request and reply objects, a
 * marshaller, an unmarshaller and the logging transport. Subclasses fill them through the
 * package-private setters before use. Nothing checks that they were set, so each getter returns
 * null until its setter runs.
 */
package ca.obbezo.licenseClient;

import ca.obbezo.licenseSystem.exchange.ClientMarshaller;
import ca.obbezo.licenseSystem.exchange.ClientUnMarshaller;
import ca.obbezo.licenseSystem.exchange.ExchangeFactory;

class ExchangeBase
{

  private ExchangeFactory exchangeFactory;
  private ClientMarshaller marshaller;
  private LoggingExchange exchange;
  private ClientUnMarshaller unMarshaller;
  /**
   * Copied once from the property when the object is built, so later changes to that static value
   * don't reach existing exchanges.
   */
  protected final long timeoutSec;
  
  public ExchangeBase() {
	  timeoutSec = LicenseClientProperties.findMasterTimeout_sec;
  }
  
  final ExchangeFactory getExchangeFactory()
  {
    return this.exchangeFactory;
  }

  final ClientMarshaller getMarshaller()
  {
    return this.marshaller;
  }

  final LoggingExchange getExchange() {
    return this.exchange;
  }

  public final ClientUnMarshaller getUnMarshaller()
  {
    return this.unMarshaller;
  }

  final void setExchangeFactory(ExchangeFactory exchangeFactory)
  {
    this.exchangeFactory = exchangeFactory;
  }

  final void setMarshaller(ClientMarshaller marshaller)
  {
    this.marshaller = marshaller;
  }

  final void setExchange(LoggingExchange exchange)
  {
    this.exchange = exchange;
  }

  final void setUnMarshaller(ClientUnMarshaller unMarshaller)
  {
    this.unMarshaller = unMarshaller;
  }
}
