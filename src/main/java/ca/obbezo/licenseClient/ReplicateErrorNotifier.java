/*
 * Callback for replication problems: a stall, or a request result that is out of sync.
 */
package ca.obbezo.licenseClient;

public interface ReplicateErrorNotifier {
	
	void stalled();
	
	void outOfSync(RequestResult requestResult);

}
