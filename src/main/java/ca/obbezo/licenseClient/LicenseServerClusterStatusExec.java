/*
 * Returns status objects for a server cluster; ClusterStatusExec and FailoverStatusExec implement
 * it.
 */
package ca.obbezo.licenseClient;

import ca.obbezo.licenseClient.exceptions.LicenseClientException;

import java.util.Collection;

public interface LicenseServerClusterStatusExec {
	
	Collection<LicenseServerStatus> getClusterStatus() throws LicenseClientException;

}
