/*
 * Describes one feature as held in a license package: the feature and its parameter, start, expiry
 * and maintenance dates, an instance cap, per-feature constraint sets, and the owning package and
 * instance ids. It extends IFeature, so it can be passed where a plain feature is expected.
 */
package ca.obbezo.licenseClient;

import ca.obbezo.licenseSystem.Feature;
import ca.obbezo.licenseSystem.IFeature;

import java.util.Calendar;
import java.util.Set;

public interface LicensePackageFeature extends IFeature {

	Feature getFeature();
	String getFeatureParameter();
	Calendar getStartDate();
	Calendar getExpiryDate();
	Calendar getMaintenanceDate();
	Long getMaxInstances();
	Set<Long> getAccessIdConstraints();
	Set<String> getUserNameConstraints();
	Set<String> getComputerNameConstraints();
	Set<String> getAccessParameterConstraints();
	String getLicensePackageId();
	long getFeatureInstanceId();
	
	public String getFeatureInstanceParameter();
}
