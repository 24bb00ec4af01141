/*
 * Adapts an XML access-grant query result to the client's AccessGrantQueryResult view.
 * setAccessGrantQueryResult stores the XML result and caches the set of feature-instance ids its
 * grants carry. The per-id lookups rescan the stored grant list on each call. The setter must run
 * before getAccessGrantCount or getAccessGrants, because both dereference the stored result.
 */
package ca.obbezo.licenseClient;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class AccessGrantQueryResultImpl implements AccessGrantQueryResult
{
    private ca.obbezo.licenseSystem.exchange.xml.AccessGrantQueryResult accessGrantQueryResult;
    /**
     * Filled only in setAccessGrantQueryResult. Being a HashSet, it keeps one entry when several
     * grants share the same feature-instance id.
     */
    private final Set<Long> featureInstanceIds = new HashSet<Long>();

    public final void setAccessGrantQueryResult(ca.obbezo.licenseSystem.exchange.xml.AccessGrantQueryResult accessGrantQueryResult)
    {
        this.accessGrantQueryResult = accessGrantQueryResult;
        List<ca.obbezo.licenseSystem.exchange.xml.AccessGrant> accessGrants = accessGrantQueryResult.getAccessGrants();
        for (ca.obbezo.licenseSystem.exchange.xml.AccessGrant accessGrant : accessGrants)
        {
            featureInstanceIds.add(accessGrant.getFeatureInstanceId());
        }
    }

    @Override
    public final int getAccessGrantCount(long fiid)
    {
        // Linear scan that counts the grants whose id equals fiid. For example, grants with ids 5,
        // 7, 5 give 2 for fiid 5 and 0 for an id not present.
        int count = 0;
        List<ca.obbezo.licenseSystem.exchange.xml.AccessGrant> accessGrants = accessGrantQueryResult.getAccessGrants();
        for (ca.obbezo.licenseSystem.exchange.xml.AccessGrant accessGrant : accessGrants)
        {
            if (accessGrant.getFeatureInstanceId() == fiid)
            {
                ++count;
            }
        }

        return count;
    }

    @Override
    public final List<AccessGrant> getAccessGrants(long featureInstanceId)
    {
        // Each call builds a new list, wrapping each matching XML grant in the order the XML list
        // holds them. An unknown id yields an empty list, not null.
        List<AccessGrant> grants = new ArrayList<AccessGrant>();
        List<ca.obbezo.licenseSystem.exchange.xml.AccessGrant> accessGrants = accessGrantQueryResult.getAccessGrants();
        for (ca.obbezo.licenseSystem.exchange.xml.AccessGrant accessGrant : accessGrants)
        {
            if (accessGrant.getFeatureInstanceId() == featureInstanceId)
            {
                AccessGrantWrapper accessGrantWrapper = new AccessGrantWrapper();
                accessGrantWrapper.setAccessGrant(accessGrant);
                grants.add(accessGrantWrapper);
            }
        }
        return grants;
    }

    @Override
    public final Set<Long> getFeatureInstanceIds()
    {
        // Returns the internal set itself, so a caller that modifies it changes what later calls
        // return.
        return featureInstanceIds;
    }

    @Override
    public final String toString() {
        return "AccessGrantQueryResultImpl(accessGrantQueryResult=" + this.accessGrantQueryResult + ", featureInstanceIds=" + this.getFeatureInstanceIds() + ")";
    }
}
