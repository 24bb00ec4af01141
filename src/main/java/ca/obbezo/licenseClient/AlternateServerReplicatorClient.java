/*
 * Replication operations toward an alternate server: starting and stopping, copying granted
 * features and releases, and sending replication control requests. Only replicationControl
 * declares LicenseClientException and returns a reply, and its boolean selects asynchronous
 * handling. Errors are reported to the notifier set through setReplicateNotifier.
 */
package ca.obbezo.licenseClient;

import ca.obbezo.licenseClient.exceptions.LicenseClientException;
import ca.obbezo.licenseSystem.exchange.xml.ReleaseRequest;
import ca.obbezo.licenseSystem.exchange.xml.ReplicationControlRequest;
import ca.obbezo.licenseSystem.exchange.xml.ReplicationControlRequestReply;

import java.util.Set;

public interface AlternateServerReplicatorClient
{
	public void startReplication();

	public void stopReplication();

	public void replicateAccessGrant(Set<RequestedFeature> features, AlternateServerReplicateInfo altRepInfo);

	public void replicateRelease(ReleaseRequest request);

	public ReplicationControlRequestReply replicationControl(ReplicationControlRequest request, boolean asynchronous) throws LicenseClientException;

	public void setReplicateNotifier(ReplicateErrorNotifier replicateNotifier);
}
