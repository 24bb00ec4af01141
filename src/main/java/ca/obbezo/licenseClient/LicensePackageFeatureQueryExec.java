/*
 * Queries license package features by feature name, by access id, by access parameter, or all at
 * once; each returns a collection and reports failure as LicenseClientException.
 */
package ca.obbezo.licenseClient;

import ca.obbezo.licenseClient.exceptions.LicenseClientException;

import java.util.Collection;

public interface LicensePackageFeatureQueryExec {
	
	Collection<LicensePackageFeature> queryByFeature(String featureName) throws LicenseClientException;
	
	Collection<LicensePackageFeature> getAll() throws LicenseClientException;
	
	Collection<LicensePackageFeature> queryFeatureByAccessId(long id) throws LicenseClientException;
	
	Collection<LicensePackageFeature> queryFeatureByAccessParameter(String parameter) throws LicenseClientException;

}
