package ca.obbezo.licenseClient;

import ca.obbezo.licenseClient.exceptions.LicenseClientException;
import ca.obbezo.licenseSystem.exchange.ClientMarshallFactory;
import ca.obbezo.licenseSystem.exchange.ExchangeFactory;
import ca.obbezo.licenseSystem.exchange.impl.ClientMarshallFactoryImpl;

import java.util.Collection;

final class FailoverStatusExec extends FailoverExchange implements LicenseServerClusterStatusExec, LicenseServerExec {
	
	static FailoverStatusExec create(ServerConnectionSource connectionManager, int connectionIdleTimeout_msec) {
		FailoverStatusExec p = new FailoverStatusExec();
		ClientMarshallFactory marshalFactory = ClientMarshallFactoryImpl.create(connectionIdleTimeout_msec);
		p.setMarshaller(marshalFactory.getClientMarshaller());
		p.setUnMarshaller(marshalFactory.getClientUnMarshaller());
		p.setExchangeFactory(exchangeFactory3);
		p.setUrl("/LicenseServerStatusQuery");
		p.setServerProvider(connectionManager);
		p.setExchange(new LoggingExchange());
		p.clusterStatusExec = ClusterStatusExec.create(p, connectionIdleTimeout_msec);
		return p;
	}

	private static final ExchangeFactory exchangeFactory3 = new ExchangeFactory();
	
	private LicenseServerClusterStatusExec clusterStatusExec;
	
	private FailoverStatusExec() {
		super();
	}

	@Override
	public final LicenseServerStatus get() throws LicenseClientException {
		return ServerStatusExec.unmarshalStatus(this);
	}

	@Override
	public final Collection<LicenseServerStatus> getClusterStatus() throws LicenseClientException {
		return this.clusterStatusExec.getClusterStatus();
	}

}
