/*
 * Command-line client that asks the license server at the given host and port for the named
 * features and prints what comes back. A LicenseClientFeatureService wraps a
 * BlockingLicenseClient2Impl to authorize the features and report available features, active
 * package and server status, while the blocking client itself reports the cluster. A second
 * LicenseClient from the same factory then queries the first feature's access grants, the package
 * details and the server log.
 */
package ca.obbezo.example;

import ca.obbezo.licenseClient.AccessGrantQueryResult;
import ca.obbezo.licenseClient.BlockingLicenseClient2Impl;
import ca.obbezo.licenseClient.LicenseClient;
import ca.obbezo.licenseClient.LicenseClientFactory;
import ca.obbezo.licenseClient.LicenseClientFeatureService;
import ca.obbezo.licenseClient.LicenseServerStatus;
import ca.obbezo.licenseClient.exceptions.LicenseClientException;
import ca.obbezo.security.feature.FeatureService.AuthorizationFailure;
import ca.obbezo.security.feature.FeatureService.AuthorizeFeaturesResult;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Asks a license server for the feature ids given on the command line and prints what it says.
 * Usage: FeatureServiceExample HOST PORT FEATURE_ID...
 */
public class FeatureServiceExample {

	public static void main(String[] args) throws Exception {
		// Fewer than three arguments exit with status 2 before anything is parsed or any
		// connection is made.
		if (args.length < 3) {
			System.err.println("usage: FeatureServiceExample HOST PORT FEATURE_ID...");
			System.exit(2);
		}
		String host = args[0];
		// A port that is not a number throws NumberFormatException, which leaves main uncaught.
		int port = Integer.parseInt(args[1]);
		// LinkedHashSet drops repeated ids but keeps command-line order, so "a b a" asks for [a,
		// b]. Because of the length check above, the set is never empty, so the iterator().next()
		// below always has an element.
		Set<String> featureIds = new LinkedHashSet<String>(Arrays.asList(args).subList(2, args.length));

		LicenseClientFactory factory = new LicenseClientFactory();
		BlockingLicenseClient2Impl client = new BlockingLicenseClient2Impl(host, port, factory);
		LicenseClientFeatureService service = new LicenseClientFeatureService(client);

		AuthorizeFeaturesResult result = service.authorizeFeatures(featureIds);
		System.out.println("Granted: " + result.getAuthorizedFeatures().size());
		for (AuthorizationFailure failure : result.getFailures()) {
			System.out.println("Refused " + failure.getFeatureId() + ": " + failure.getReason());
		}
		System.out.println("Available features: " + service.getAvailableFeatureIds());
		System.out.println("Active package: " + service.getActivePackageId());
		System.out.println("Server status: " + service.getLicenseServerStatus());
		for (LicenseServerStatus status : client.getLicenseServerClusterStatus()) {
			System.out.println("Cluster member: " + status.getServerName() + " on " + status.getHostName()
					+ (status.isMaster() ? ", master" : "") + ", server time " + status.getCurrentServerTime());
		}

		LicenseClient licenseClient = factory.createLicenseClient(host, port);
		String firstFeature = featureIds.iterator().next();
		AccessGrantQueryResult grants = licenseClient.getAccessGrantQueryExec().queryByFeature(firstFeature, null);
		System.out.println("Access grants of " + firstFeature + ": " + grants.getFeatureInstanceIds().size() + " instances");
		// Only the package-details call is guarded here; a LicenseClientException from any other
		// call propagates out of main.
		try {
			System.out.println("Package: " + licenseClient.getLicencePackageDetailsExec().get().getPackageId());
		} catch (LicenseClientException e) {
			System.out.println("Package details refused: " + e.getMessage());
		}
		System.out.println("Server log:");
		System.out.println(licenseClient.getServerLogExec().get());
		// Ends the JVM even if threads started by the clients are still running.
		System.exit(0);
	}
}
