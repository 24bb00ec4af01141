package ca.obbezo.licenseClient;

import ca.obbezo.licenseClient.exceptions.LicenseClientException;
import ca.obbezo.licenseSystem.service.ServiceExecutionException;

import com.google.common.collect.ImmutableList;

import java.util.Collection;

final class ClusterStatusExec implements LicenseServerClusterStatusExec {
	
	static LicenseServerClusterStatusExec create(FailoverStatusExec connection, int connectionIdleTimeout_msec) {
		return new ClusterStatusExec(connection, connectionIdleTimeout_msec);
	}

	private ClusterStatusExec(FailoverStatusExec connection,
			int connectionIdleTimeout_msec) {
		this.connection = connection;
		this.timeoutSec = connectionIdleTimeout_msec;
	}
	
	private final FailoverStatusExec connection;
	
	private final int timeoutSec;

	@Override
	public final Collection<LicenseServerStatus> getClusterStatus() throws LicenseClientException {
		FetchServerClusterStatus p =
			FetchServerClusterStatus.create(this.connection.getServerProvider().getServerStatusConnectionManagers(),
					                            this.timeoutSec);
		try {
			p.execute();
		}
		catch (ServiceExecutionException e) {
			throw new LicenseClientException(e);
		}
		return 
			new ImmutableList.Builder<LicenseServerStatus>()
			.addAll(p.getStatusList())
			.build();
	}

}
