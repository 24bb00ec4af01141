/*
 * Queries the access grants for a feature name and instance id, and may fail with a
 * LicenseClientException.
 */
package ca.obbezo.licenseClient;

import ca.obbezo.licenseClient.exceptions.LicenseClientException;

public interface AccessGrantQueryExec
{
	AccessGrantQueryResult queryByFeature(String featureName, Long instanceId) throws LicenseClientException;
}
