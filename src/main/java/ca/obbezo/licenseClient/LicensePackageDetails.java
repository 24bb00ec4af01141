/*
 * Read-only description of a license package: its id and description, its dates, and its
 * constraint sets by access id, access parameter, user name and computer name.
 */
package ca.obbezo.licenseClient;

import java.util.Calendar;
import java.util.Set;

public interface LicensePackageDetails {
	
	String getPackageId();
	
	public String getDescription();
	
	Calendar getMaintenanceDate();
	
	Calendar getPurchaseDate();

	Long getHaspId();

	Calendar getHaspExpiryDate();

	Set<Long> getLicensePackageAccessIdConstraints();

	Set<String> getLicensePackageAccessParameterConstraints();

	Set<String> getLicensePackageUserNameConstraints();

	Set<String> getLicensePackageComputerNameConstraints();
}
