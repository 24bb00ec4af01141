/*
 * Declares nothing beyond a public constructor that takes no arguments and does nothing.
 */
package ca.obbezo.licenseClient;

final class LicenseClientUtil
{
	public LicenseClientUtil()
	{
	}
}
