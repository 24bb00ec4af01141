/*
 * Queries one server's status directly over an HTTP POST to the status query path, without
 * failover. The constructor wires marshallers for the client version, a shared exchange factory,
 * the POST method and a logging exchange. unmarshalStatus is shared with FailoverStatusExec: it
 * decodes the reply, parses it into the XML status type and wraps it in a LicenseServerStatusImpl
 * marked online.
 */
package ca.obbezo.licenseClient;

import ca.obbezo.licenseClient.exceptions.LicenseClientException;
import ca.obbezo.licenseSystem.exchange.ClientMarshallFactory;
import ca.obbezo.licenseSystem.exchange.ExchangeFactory;
import ca.obbezo.licenseSystem.exchange.impl.ClientMarshallFactoryImpl;
import ca.obbezo.licenseSystem.http.HttpClient2;
import ca.obbezo.licenseSystem.http.HttpPostMethodFactory;

import java.util.Collection;

final class ServerStatusExec extends MethodExchange implements LicenseServerExec {


	/**
	 * Instances are built only here, because the constructor is private.
	 */
	static LicenseServerStatusExec create(HttpClient2 client, int clientVersion) {
		return new ServerStatusExec(client,
				                        "/LicenseServerStatusQuery",
				                        clientVersion);
	}

	private static final ExchangeFactory exchangeFactory = new ExchangeFactory();
	
	private ServerStatusExec(HttpClient2 client, String url, int clientVersion) {
		ClientMarshallFactory marshalFactory = ClientMarshallFactoryImpl.create(clientVersion);
		this.setMarshaller(marshalFactory.getClientMarshaller());
		this.setUnMarshaller(marshalFactory.getClientUnMarshaller());
		this.setExchangeFactory(exchangeFactory);
		this.setHttpMethod(HttpPostMethodFactory.create(client, url));
		this.setExchange(new LoggingExchange());
	}

	@Override
	public final LicenseServerStatus get() throws LicenseClientException {
		return unmarshalStatus(this);
	}

	/**
	 * Accepts any LicenseServerExec, so the direct and failover queries turn replies into status
	 * objects the same way.
	 */
	static LicenseServerStatus unmarshalStatus(LicenseServerExec exec) throws LicenseClientException {
		String result = exec.decodeReply("");
		try {
			ca.obbezo.licenseSystem.exchange.xml.LicenseServerStatus status = exec.getUnMarshaller().unMarshallLicenseServerStatus(result);
			LicenseServerStatusImpl serverStatusImpl = new LicenseServerStatusImpl();
			serverStatusImpl.setLicenseServerStatus(status);
			// Marked online because a reply was received and parsed from the server.
			serverStatusImpl.setOnline(true);
			return serverStatusImpl;
		}
		catch (Throwable t) {
			throw new LicenseClientException(t);
		}
	}

	@Override
	public final Collection<LicenseServerStatus> getClusterStatus() {
		return null;
	}

}
