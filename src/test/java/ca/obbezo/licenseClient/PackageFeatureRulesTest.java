/*
 * Tests, without any server, how BlockingLicenseClient2Impl filters package features by their
 * validity dates and sums their pool sizes. Dynamic proxies stand in for LicensePackageFeature and
 * LicenseClient. An overriding factory hands the proxy client to the blocking client whatever host
 * and port it asks for.
 */
package ca.obbezo.licenseClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ca.obbezo.licenseClient.exceptions.LicenseClientException;

import com.google.common.collect.ImmutableSet;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import org.junit.Test;

/** BlockingLicenseClient2Impl's validity window and pool-size sum over the server's package features. */
public class PackageFeatureRulesTest {

	/**
	 * Shifts the current date and time by whole days, so -1 is this moment yesterday.
	 */
	private static Calendar daysFromNow(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return c;
	}

	/** A package feature with the given id, start, expiry and pool size. */
	private static LicensePackageFeature feature(String id, Calendar start, Calendar expiry, Long maxInstances) {
		// Answers the four getters from the arguments, and gives identity-based equals and
		// hashCode so the proxies work in hash-based collections. Every other method returns null,
		// which Proxy turns into a NullPointerException for methods with a primitive return type.
		return (LicensePackageFeature) Proxy.newProxyInstance(LicensePackageFeature.class.getClassLoader(),
				new Class<?>[] { LicensePackageFeature.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getFeatureId": return id;
					case "getStartDate": return start;
					case "getExpiryDate": return expiry;
					case "getMaxInstances": return maxInstances;
					case "hashCode": return System.identityHashCode(proxy);
					case "equals": return proxy == args[0];
					default: return null;
					}
				});
	}

	/** A client whose server lists the given package features. */
	private static BlockingLicenseClient2Impl clientListing(final LicensePackageFeature... features) {
		// Only the package query exec and the requestor are answered. queryByFeature returns the
		// listed features with an equal id, in listing order. Every other LicenseClient method
		// returns null.
		final LicenseClient server = (LicenseClient) Proxy.newProxyInstance(LicenseClient.class.getClassLoader(),
				new Class<?>[] { LicenseClient.class }, (proxy, method, args) -> {
					if (method.getName().equals("getLicensePackageQueryExec")) {
						return new LicensePackageFeatureQueryExec() {
							public Collection<LicensePackageFeature> getAll() { return Arrays.asList(features); }

							public Collection<LicensePackageFeature> queryByFeature(String id) {
								List<LicensePackageFeature> matching = new ArrayList<LicensePackageFeature>();
								for (LicensePackageFeature f : features) {
									if (f.getFeatureId().equals(id)) matching.add(f);
								}
								return matching;
							}

							public Collection<LicensePackageFeature> queryFeatureByAccessId(long id) { return null; }

							public Collection<LicensePackageFeature> queryFeatureByAccessParameter(String p) { return null; }
						};
					}
					return method.getName().equals("getLicenseFeatureRequestor2") ? LicenseClient2.create(null) : null;
				});
		// The host and port are never used, because createLicenseClient is overridden to return
		// the proxy server.
		return new BlockingLicenseClient2Impl("localhost", 1, new LicenseClientFactory() {
			@Override
			public LicenseClient createLicenseClient(String host, int port) {
				return server;
			}
		});
	}

	/**
	 * A null start and a null expiry leave the window open on that side. So "open" and "current"
	 * are available, while "expired" (ended yesterday) and "future" (starts tomorrow) are not.
	 */
	@Test
	public void onlyFeaturesWithinTheirValidityWindowAreAvailable() throws LicenseClientException {
		BlockingLicenseClient2Impl client = clientListing(
				feature("open", null, null, 1L),
				feature("current", daysFromNow(-1), daysFromNow(1), 1L),
				feature("expired", daysFromNow(-2), daysFromNow(-1), 1L),
				feature("future", daysFromNow(1), null, 1L));

		assertEquals(ImmutableSet.of("open", "current"), client.getAvailableLicenseIds());
	}

	/**
	 * For "a", 5 + 3 gives 8. For "b", one null pool size makes the whole sum null. For "none",
	 * with no matching feature, the sum is 0.
	 */
	@Test
	public void poolSizeSumsTheFeaturesInstancesAndIsUnknownWhenOneIs() throws LicenseClientException {
		BlockingLicenseClient2Impl client = clientListing(
				feature("a", null, null, 5L), feature("a", null, null, 3L),
				feature("b", null, null, 5L), feature("b", null, null, null));

		assertEquals(Long.valueOf(8), client.getPoolSizeForLicense("a"));
		assertNull(client.getPoolSizeForLicense("b"));
		assertEquals(Long.valueOf(0), client.getPoolSizeForLicense("none"));
	}
}
