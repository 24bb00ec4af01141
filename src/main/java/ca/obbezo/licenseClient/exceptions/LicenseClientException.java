/*
 * Checked exception for license client failures, carrying a message, a cause, or both.
 */
package ca.obbezo.licenseClient.exceptions;

public class LicenseClientException extends Exception {

	public LicenseClientException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public LicenseClientException(Throwable cause) {
		super(cause);
	}

	public LicenseClientException(String msg) {
		super(msg);
	}
}
