/*
 * Holds the collection of LicensePackageFeature objects produced by a feature query.
 */
package ca.obbezo.licenseClient;

import java.util.Collection;

public interface LicensePackageFeatureQueryResult {
	
	Collection<LicensePackageFeature> getResult();

}
