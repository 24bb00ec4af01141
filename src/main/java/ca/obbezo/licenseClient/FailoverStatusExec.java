/*
 * Queries server status through a failover exchange that takes its server from a
 * ServerConnectionSource, posting to the same status query path that ServerStatusExec uses. The
 * factory wires marshallers for the client version, a shared exchange factory, a logging exchange
 * and a ClusterStatusExec that holds a reference back to this instance. get reuses
 * ServerStatusExec.unmarshalStatus, and getClusterStatus delegates to that helper.
 */
package ca.obbezo.licenseClient;

import ca.obbezo.licenseClient.exceptions.LicenseClientException;
import ca.obbezo.licenseSystem.exchange.ClientMarshallFactory;
import ca.obbezo.licenseSystem.exchange.ExchangeFactory;
import ca.obbezo.licenseSystem.exchange.impl.ClientMarshallFactoryImpl;

import java.util.Collection;

final class FailoverStatusExec extends FailoverExchange implements LicenseServerClusterStatusExec, LicenseServerExec {
	
	static FailoverStatusExec create(ServerConnectionSource connectionManager, int clientVersion) {
		FailoverStatusExec exec = new FailoverStatusExec();
		ClientMarshallFactory marshalFactory = ClientMarshallFactoryImpl.create(clientVersion);
		exec.setMarshaller(marshalFactory.getClientMarshaller());
		exec.setUnMarshaller(marshalFactory.getClientUnMarshaller());
		exec.setExchangeFactory(exchangeFactory);
		exec.setUrl("/LicenseServerStatusQuery");
		exec.setServerProvider(connectionManager);
		exec.setExchange(new LoggingExchange());
		// The helper keeps exec itself and asks it for the server provider on each call, so both
		// share the provider set above.
		exec.clusterStatusExec = ClusterStatusExec.create(exec, clientVersion);
		return exec;
	}

	/**
	 * One instance shared by every FailoverStatusExec; it is only handed to setExchangeFactory.
	 */
	private static final ExchangeFactory exchangeFactory = new ExchangeFactory();
	
	private LicenseServerClusterStatusExec clusterStatusExec;
	
	/**
	 * Private so that instances come only from create, which performs all the wiring.
	 */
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
