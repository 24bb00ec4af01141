/*
 * Returns the package's manifest Implementation-Version, or an empty string when it is absent or
 * blank, so callers never get null.
 */
package ca.obbezo.licenseClient;

import org.apache.commons.lang.StringUtils;

public class LicenseClientVersion {

	private LicenseClientVersion() {
	}

	
	public static String get() {
		String impV = LicenseClientVersion.class.getPackage().getImplementationVersion();
		if (StringUtils.isBlank(impV)) {
			return "";
		}
		return impV;
	}
}
