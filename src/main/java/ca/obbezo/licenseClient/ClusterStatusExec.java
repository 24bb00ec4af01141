/*
 * Fetches status for the servers of a cluster on demand, using the status connection managers
 * supplied by the owning FailoverStatusExec's server provider. Each getClusterStatus call builds a
 * fresh FetchServerClusterStatus, runs it, and copies its list into an immutable snapshot that
 * later changes to the fetch cannot alter.
 */
package ca.obbezo.licenseClient;

import ca.obbezo.licenseClient.exceptions.LicenseClientException;
import ca.obbezo.licenseSystem.service.ServiceExecutionException;

import com.google.common.collect.ImmutableList;

import java.util.Collection;

final class ClusterStatusExec implements LicenseServerClusterStatusExec {
	
	static LicenseServerClusterStatusExec create(FailoverStatusExec connection, int clientVersion) {
		return new ClusterStatusExec(connection, clientVersion);
	}

	private ClusterStatusExec(FailoverStatusExec connection,
			int clientVersion) {
		this.connection = connection;
		this.clientVersion = clientVersion;
	}
	
	private final FailoverStatusExec connection;
	
	private final int clientVersion;

	@Override
	public final Collection<LicenseServerStatus> getClusterStatus() throws LicenseClientException {
		// The manager list is read from the provider on each call rather than captured at
		// construction.
		FetchServerClusterStatus fetch =
			FetchServerClusterStatus.create(this.connection.getServerProvider().getServerStatusConnectionManagers(),
					                            this.clientVersion);
		try {
			fetch.execute();
		}
		catch (ServiceExecutionException e) {
			throw new LicenseClientException(e);
		}
		// Guava's builder rejects null elements, so a null entry in the status list throws
		// NullPointerException here.
		return 
			new ImmutableList.Builder<LicenseServerStatus>()
			.addAll(fetch.getStatusList())
			.build();
	}

}
