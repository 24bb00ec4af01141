package ca.obbezo.licenseClient;

import com.google.common.collect.ImmutableSet;

public interface RequestResult {

	/**
	 * getAuthorizedFeatures The immutable Set of AuthorizedFeatures for this request result
	 * @return An ImmutableSet<AuthorizedFeature> object with all successfully authorized features for the given request
	 */
	ImmutableSet<AuthorizedFeature> getAuthorizedFeatures();
	
	/**
	 * getDeniedFeatures The immutable Set of DeniedFeatures for this request result
	 * @return An ImmutableSet<DeniedFeature> object with all denied features for the given request
	 */
	ImmutableSet<DeniedFeature> getDeniedFeatures();

	/**
	 * getAuthorizedFeaturesString String representation of all the successfully authorized features for this request result
	 * @return A printable String representation of all the successfully authorized features for this request result
	 */
	String getAuthorizedFeaturesString();
	
	/**
	 * getDeniedFeatureFeaturesString String representation of all the denied features for this request result
	 * @return A printable String representation of all the denied features for this request result
	 */
	String getDeniedFeatureFeaturesString();
}
