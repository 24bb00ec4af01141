/*
 * Access grants grouped by feature instance id: the set of ids, then each id's grants and their
 * count.
 */
package ca.obbezo.licenseClient;

import java.util.List;
import java.util.Set;

public interface AccessGrantQueryResult
{
	Set<Long> getFeatureInstanceIds();
	List<AccessGrant> getAccessGrants(long instanceId);
	int getAccessGrantCount (long instanceId);
}
