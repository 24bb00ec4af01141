/*
 * Exposes a license client's executors and requestors, each created fresh on every call and bound
 * to one shared connection source from a ConnectionManagerHolder. Most of them also receive the
 * current client version. Constructing the client only validates the host, port and mode flags.
 * The connection source is built when the first getter runs, and every later getter reuses it.
 */
package ca.obbezo.licenseClient;

import ca.obbezo.licenseClient.exceptions.LicenseClientException;
import ca.obbezo.licenseSystem.ClientVersion;

import java.io.IOException;

final class LicenseClientImpl implements LicenseClient,
		LicenseClientForReplication {

	private final ConnectionManagerHolder connection;

	static LicenseClientImpl create(String host, int port, boolean failover,
			boolean direct) {
		return new LicenseClientImpl(host, port, failover, direct);
	}

	private LicenseClientImpl(String host, int port, boolean failover,
			boolean direct) {
		// Invalid host or port, or failover and direct both true, throws IllegalArgumentException
		// here before any connection is attempted.
		this.connection = new ConnectionManagerHolder(host, port, failover,
				direct);
	}

	@Override
	public final AccessGrantQueryExec getAccessGrantQueryExec()
			throws LicenseClientException {
		return AccessGrantQueryExecImpl.create(connection
				.getConnectionManager(), ClientVersion.get());
	}

	@Override
	public final LicencePackageDetailsExec getLicencePackageDetailsExec()
			throws LicenseClientException {
		return LicensePackageDetailsQuery.create(connection
				.getConnectionManager(), ClientVersion.get());
	}

	@Override
	public final LicenseFeatureRequestor2 getLicenseFeatureRequestor2() {
		return LicenseClient2.create(connection.getConnectionManager());
	}

	@Override
	public final AlternateServerReplicatorClient getAlternateServerReplicator() {
		return ThreadedReplicator.create(connection.getConnectionManager());
	}

	@Override
	public final LicensePackageFeatureQueryExec getLicensePackageQueryExec()
			throws LicenseClientException {
		return LicensePackageFeatureQueryExecImpl.create(connection
				.getConnectionManager(), ClientVersion.get());
	}

	@Override
	public final ServerControl getServerControlExec() {
		return ServerControlImpl.create(connection.getConnectionManager(),
				ClientVersion.get());
	}

	@Override
	public final ServerLogExec getServerLogExec()
			throws LicenseClientException {
		try {
			// An IOException from creating the log fetcher is wrapped in LicenseClientException,
			// matching the other getters' declared failure.
			return ServerLogFetcher.create(connection.getConnectionManager());
		} catch (IOException e) {
			throw new LicenseClientException(e);
		}
	}
}
