/*
 * Read-only view of one feature grant: its holder's computer, user, request and session, last
 * update, no-response count, feature instance and license package.
 */
package ca.obbezo.licenseClient;

import ca.obbezo.licenseSystem.IFeature;

import java.util.Calendar;

public interface AccessGrant
{
	public IFeature getFeature();

	public Calendar getLastUpdate();

	public String getComputerName();

	public String getUserName();

	public String getRequestId();

	public String getSessionId();

	public int getNoResponseCount();

	public long getFeatureInstanceId();

	public String getLicensePackageId();
}
