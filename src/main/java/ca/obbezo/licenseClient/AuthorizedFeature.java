/*
 * A license package feature that also carries a request id.
 */
package ca.obbezo.licenseClient;

public interface AuthorizedFeature extends LicensePackageFeature
{
	String getRequestId();
}
