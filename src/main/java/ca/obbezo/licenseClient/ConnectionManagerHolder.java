/*
 * Lazily builds one connection source for a license client and shares it between callers. The
 * constructor rejects a host and port that do not validate as an https URL, and rejects failover
 * and direct being set together. On the first getConnectionManager call, double-checked locking on
 * the volatile field creates either a failover source or a single-server source. All later
 * callers, on any thread, get that same instance.
 */
package ca.obbezo.licenseClient;

import ca.obbezo.licenseSystem.net.NetUtil;

import org.apache.commons.lang.Validate;

final class ConnectionManagerHolder {

	private volatile ServerConnectionSource connectionManager;

	private final String host;

	private final int port;

	private final boolean failover;

	private final boolean direct;

	ConnectionManagerHolder(String host, int port, boolean failover,
			boolean direct) {

		try {
			NetUtil.validateUrlParameters("https", host, port, "");
		} catch (RuntimeException e) {
			throw new IllegalArgumentException("Invalid host or port", e);
		}

		this.host = host;
		this.port = port;
		this.failover = failover;

		// Failover and direct exclude each other; passing both as true throws
		// IllegalArgumentException.
		Validate.isTrue(!failover || !direct);
		Validate.isTrue(!direct || !failover);
		this.direct = direct;
	}

	final ServerConnectionSource getConnectionManager() {

		ServerConnectionSource connectionManager;
		if ((connectionManager = this.connectionManager) == null)
			synchronized (this) {
				if ((connectionManager = this.connectionManager) == null)
					connectionManager = this.connectionManager = failover ? FailoverConnectionManager
							.create(host, port)
							: LicenseClientConnectionManagerImpl.create(host,
									port, true, direct);
			}
		return connectionManager;
	}
}
