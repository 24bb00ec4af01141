package ca.obbezo.licenseClient;

final class LicenseThreadFactory {
	public static LicenseCheckThread create (boolean exitOnUncaught) {
		return new LicenseCheckThread(exitOnUncaught);
	}
}
