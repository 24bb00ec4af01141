/*
 * Asks the server for license package details over the failover exchange and turns the reply into
 * a LicensePackageDetailsImpl. create wires marshalling for the given protocol version, the server
 * source, the request path and a LoggingExchange. get then passes an empty string to the inherited
 * decodeReply and unmarshals the string it returns.
 */
package ca.obbezo.licenseClient;

import ca.obbezo.licenseClient.exceptions.LicenseClientException;
import ca.obbezo.licenseSystem.exchange.ClientMarshallFactory;
import ca.obbezo.licenseSystem.exchange.ExchangeFactory;
import ca.obbezo.licenseSystem.exchange.impl.ClientMarshallFactoryImpl;

/**
 * Queries the server for the license package details.
 * 
 * 
 */
final class LicensePackageDetailsQuery extends FailoverExchange implements LicencePackageDetailsExec
{
	static LicencePackageDetailsExec create(ServerConnectionSource serverProvider, int protocolVersion) throws LicenseClientException
	{
		ExchangeFactory exchangeFactory = new ExchangeFactory();
		// Marshaller and unmarshaller come from one factory, so both follow the same protocol
		// version.
		ClientMarshallFactory marshallFactory = ClientMarshallFactoryImpl.create(protocolVersion);
		LicensePackageDetailsQuery result = new LicensePackageDetailsQuery();
		result.setServerProvider(serverProvider);
		result.setMarshaller(marshallFactory.getClientMarshaller());
		result.setUnMarshaller(marshallFactory.getClientUnMarshaller());
		result.setExchangeFactory(exchangeFactory);
		result.setUrl("/LicensePackageDetailsQuery");
		result.setServerProvider(serverProvider);
		result.setExchange(new LoggingExchange());
		return result;
	}

	public final LicensePackageDetails get() throws LicenseClientException
	{
		// Failures from decodeReply propagate unchanged, because this call sits outside the
		// wrapping below.
		String serializedResponse = this.decodeReply("");
		LicensePackageDetailsImpl result;
		try
		{
			ca.obbezo.licenseSystem.exchange.xml.LicensePackageDetails oxmDetails = this.getUnMarshaller().unMarshallLicensePackageDetails(serializedResponse);
			result = new LicensePackageDetailsImpl();
			result.setDelegate(oxmDetails);
		}
		catch (Throwable e)
		{
			// Any Throwable from unmarshalling, errors included, is wrapped, so failures in this
			// block reach callers only as LicenseClientException.
			throw new LicenseClientException(e);
		}
		return result;
	}
}
