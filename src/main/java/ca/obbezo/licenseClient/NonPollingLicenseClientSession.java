/*
 * Session whose setSession attaches the session but starts no heartbeat thread.
 */
package ca.obbezo.licenseClient;

final class NonPollingLicenseClientSession extends LicenseClientSession {

	@Override
	public final void startHeartbeat() {
	}
}
