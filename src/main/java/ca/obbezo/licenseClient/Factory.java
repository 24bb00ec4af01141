/*
 * Static factory for LicenseServerStatus objects, either empty or filled from the exchange XML
 * status data; the private constructor prevents instances of Factory itself.
 */
package ca.obbezo.licenseClient;

public class Factory
{
	private Factory ()
	{}

	public static LicenseServerStatus createLicenseServerStatus
	(
			final ca.obbezo.licenseSystem.exchange.xml.LicenseServerStatus data
	)
	{
		final LicenseServerStatusImpl result = new LicenseServerStatusImpl ();
		result.setLicenseServerStatus(data);
		return result;
	}

	public static LicenseServerStatus createLicenseServerStatus ()
	{
		return new LicenseServerStatusImpl ();
	}
}
