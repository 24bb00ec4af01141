package ca.obbezo.licenseClient;

import ca.obbezo.licenseSystem.standin.LicenseServerStandIn;

import java.io.IOException;

/** One licence-server stand-in on a free localhost port, shared by the tests of one run. */
public final class StandIn {
	private static LicenseServerStandIn server;

	private StandIn() {
	}

	public static synchronized int port() throws IOException {
		if (server == null) {
			server = LicenseServerStandIn.start(0);
		}
		return server.getPort();
	}
}
