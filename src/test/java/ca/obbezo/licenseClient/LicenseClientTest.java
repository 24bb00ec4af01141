package ca.obbezo.licenseClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ca.obbezo.licenseClient.BlockingLicenseClient2.GetLicensesResult;
import ca.obbezo.licenseClient.BlockingLicenseClient2.LicensingFailure;
import ca.obbezo.licenseClient.exceptions.LicenseClientException;
import ca.obbezo.licenseSystem.CONSTANTS;
import ca.obbezo.licenseSystem.exchange.DenialReasonCode;
import ca.obbezo.licenseSystem.exchange.xml.AccessRequest;
import ca.obbezo.licenseSystem.exchange.xml.ReleaseRequest;
import ca.obbezo.licenseSystem.exchange.xml.ReplicationControlRequest;
import ca.obbezo.security.feature.FeatureService.AuthorizeFeaturesResult;
import ca.obbezo.security.feature.LicenseServerStatusInfo;

import com.google.common.collect.ImmutableSet;

import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;

/** What the library does against the licence-server stand-in, through LicenseClientFactory. */
public class LicenseClientTest {
	/**
	 * Set once by startServer before any test runs, then read by every test.
	 */
	private static int port;
	private static LicenseClientFactory factory;

	@BeforeClass
	public static void startServer() throws Exception {
		// StandIn starts the server only on its first call, so other test classes in the same run
		// reuse this port.
		port = StandIn.port();
		factory = new LicenseClientFactory();
	}

	/**
	 * Collects the feature ids of the denied features into a set, dropping order and duplicates,
	 * so a result can be compared with an ImmutableSet.
	 */
	private static Set<String> ids(Collection<? extends DeniedFeature> denied) {
		Set<String> ids = new HashSet<String>();
		for (DeniedFeature f : denied) {
			ids.add(f.getFeatureId());
		}
		return ids;
	}

	/**
	 * Two ids asked at once must give no licences and a refusal for each id, each carrying
	 * NOT_IN_PACKAGE's message as its reason.
	 */
	@Test
	public void getLicensesGivesOneRefusalPerFeatureWithItsReason() throws Exception {
		BlockingLicenseClient2Impl client = new BlockingLicenseClient2Impl("localhost", port, factory);
		GetLicensesResult result = client.getLicenses(ImmutableSet.of("alpha", "beta"), null);

		assertTrue(result.getLicenses().isEmpty());
		Set<String> refused = new HashSet<String>();
		for (LicensingFailure failure : result.getFailures()) {
			refused.add(failure.getLicenseId());
			assertEquals(DenialReasonCode.NOT_IN_PACKAGE.getMessage(), failure.getReason());
		}
		assertEquals(ImmutableSet.of("alpha", "beta"), refused);
	}

	/**
	 * Each RequestedFeature gets its own request id from the factory, and each denial must echo
	 * the id of the request it answers. The revoked notifier fails the test if any revocation
	 * arrives.
	 */
	@Test
	public void requestorDeniesEachRequestUnderItsOwnRequestId() throws Exception {
		LicenseFeatureRequestor2 requestor = factory.createLicenseClient("localhost", port).getLicenseFeatureRequestor2();
		requestor.setRevokedNotifier(revoked -> fail("nothing was granted"));
		RequestedFeature a = factory.createRequestedFeature("alpha");
		RequestedFeature b = factory.createRequestedFeature("beta");

		RequestResult result = requestor.request(ImmutableSet.of(a, b));

		assertTrue(result.getAuthorizedFeatures().isEmpty());
		Set<String> requestIds = new HashSet<String>();
		for (DeniedFeature d : result.getDeniedFeatures()) {
			requestIds.add(d.getRequestId());
		}
		assertEquals(ImmutableSet.of(a.getRequestId(), b.getRequestId()), requestIds);
	}

	/**
	 * Releasing the empty set of authorized features must not throw. A feature outside the package
	 * has a pool size of 0, not null. The cast below throws ClassCastException if the service
	 * reports any other kind of status.
	 */
	@Test
	public void featureServiceAnswersFromTheServer() throws Exception {
		LicenseClientFeatureService service = new LicenseClientFeatureService(
				new BlockingLicenseClient2Impl("localhost", port, factory));

		AuthorizeFeaturesResult result = service.authorizeFeatures(ImmutableSet.of("alpha"));
		assertTrue(result.getAuthorizedFeatures().isEmpty());
		assertEquals("alpha", result.getFailures().get(0).getFeatureId());
		service.releaseFeatures(result.getAuthorizedFeatures());
		assertTrue(service.getAvailableFeatureIds().isEmpty());
		assertTrue(service.getAvailableFeatures().isEmpty());
		assertEquals(Long.valueOf(0), service.getPoolSizeForFeature("alpha"));
		assertNull(service.getActivePackageId());
		LicenseServerStatusInfo.SingleLicenseServerStatusInfo status =
				(LicenseServerStatusInfo.SingleLicenseServerStatusInfo) service.getLicenseServerStatus();
		assertTrue(status.isOnline());
	}

	/**
	 * All four query forms must be empty. The blocking client's derived views must be empty too,
	 * and its pool size must be 0 when no package feature matches.
	 */
	@Test
	public void packageFeatureQueriesReturnThePackageFeatures() throws Exception {
		LicensePackageFeatureQueryExec exec = factory.createLicenseClient("localhost", port).getLicensePackageQueryExec();
		assertTrue(exec.getAll().isEmpty());
		assertTrue(exec.queryByFeature("alpha").isEmpty());
		assertTrue(exec.queryFeatureByAccessId(7L).isEmpty());
		assertTrue(exec.queryFeatureByAccessParameter("p").isEmpty());

		BlockingLicenseClient2Impl client = new BlockingLicenseClient2Impl("localhost", port, factory);
		assertTrue(client.getAvailableLicensePackageFeatures().isEmpty());
		assertTrue(client.getAvailableLicenseIds().isEmpty());
		assertEquals(Long.valueOf(0), client.getPoolSizeForLicense("alpha"));
	}

	/**
	 * The refusal must surface as a LicenseClientException whose message is exactly the server's
	 * text.
	 */
	@Test
	public void packageDetailsRefusalCarriesTheServersMessage() throws Exception {
		try {
			factory.createLicenseClient("localhost", port).getLicencePackageDetailsExec().get();
			fail("the stand-in holds no package");
		} catch (LicenseClientException e) {
			assertEquals("no licence package loaded", e.getMessage());
		}
	}

	@Test
	public void accessGrantQueryFindsNoGrants() throws Exception {
		AccessGrantQueryResult result = factory.createLicenseClient("localhost", port)
				.getAccessGrantQueryExec().queryByFeature("alpha", null);
		assertTrue(result.getFeatureInstanceIds().isEmpty());
	}

	/**
	 * The status must name the server with a name ending in ":" plus the port. The failover status
	 * must list just that one server. The blocking client must agree, and it reports no active
	 * package.
	 */
	@Test
	public void serverAndClusterStatusShowTheServerAsOnlineMaster() throws Exception {
		ServerControl control = factory.createLicenseClient("localhost", port).getServerControlExec();
		LicenseServerStatus status = control.getLicenceServerStatusExec().get();
		assertTrue(status.isOnline());
		assertTrue(status.isMaster());
		assertTrue(status.getServerName().endsWith(":" + port));

		Collection<LicenseServerStatus> cluster = control.getLicenceServerFailoverStatusExec().getClusterStatus();
		assertEquals(1, cluster.size());
		assertEquals(status.getServerName(), cluster.iterator().next().getServerName());

		BlockingLicenseClient2Impl client = new BlockingLicenseClient2Impl("localhost", port, factory);
		assertTrue(client.getLicenseServerStatus().isMaster());
		assertEquals(1, client.getLicenseServerClusterStatus().size());
		assertNull(client.getActivePackageId());
	}

	@Test
	public void serverLogListsTheServedRequests() throws Exception {
		// Issues a status query first, so the log holds a /LicenseServerStatusQuery entry even
		// when this test runs before the others.
		factory.createLicenseClient("localhost", port).getServerControlExec().getLicenceServerStatusExec().get();

		String viaClient = factory.createLicenseClient("localhost", port).getServerLogExec().get();
		String viaConsole = factory.createLicenseServerConsole("localhost", port).getServerLogExec().get();

		assertTrue(viaClient.contains("/LicenseServerStatusQuery 200"));
		assertTrue(viaConsole.contains("/logfile 200"));
	}

	@Test
	public void replicationReportsTheDeniedGrantAsOutOfSync() throws Exception {
		AlternateServerReplicatorClient replicator =
				factory.createLicenseClientForReplication("localhost", port).getAlternateServerReplicator();
		final AtomicReference<RequestResult> outOfSync = new AtomicReference<RequestResult>();
		// The notifier may be called on another thread, so a latch and an AtomicReference carry
		// the result back to the test thread.
		final CountDownLatch heard = new CountDownLatch(1);
		replicator.setReplicateNotifier(new ReplicateErrorNotifier() {
			public void stalled() {
			}

			public void outOfSync(RequestResult result) {
				outOfSync.set(result);
				heard.countDown();
			}
		});
		final List<AccessRequest> replicated = new ArrayList<AccessRequest>();
		AlternateServerReplicateInfo info = new AlternateServerReplicateInfo() {
			public void setActiveServerName(String name) {
			}

			public void setAccessRequestFromClient(AccessRequest request) {
			}

			public void setFromAccessRequestFromClient(AccessRequest request) {
				replicated.add(request);
			}

			public void setTimeStamp(long timeStamp) {
			}

			public String getActiveServerClientSessionId() {
				return null;
			}
		};

		replicator.startReplication();
		replicator.replicateAccessGrant(Collections.singleton(factory.createRequestedFeature("alpha")), info);
		// Waits at most ten seconds for outOfSync before failing.
		assertTrue(heard.await(10, TimeUnit.SECONDS));
		assertEquals(Collections.singleton("alpha"), ids(outOfSync.get().getDeniedFeatures()));
		assertEquals(1, replicated.size());

		replicator.replicateRelease(new ReleaseRequest());
		assertTrue(replicator.replicationControl(new ReplicationControlRequest(), false).isSuccess());
		replicator.stopReplication();
		// The replication control request must appear in the shared server log with status 200.
		assertTrue(factory.createLicenseServerConsole("localhost", port).getServerLogExec().get().contains("/replicationcontrol 200"));
	}

	/**
	 * Releasing through the requestor a feature whose request id was never granted must return
	 * false. The blocking client's release calls for an ungranted licence, and its shutdown, must
	 * complete without throwing.
	 */
	@Test
	public void releasingAFeatureNeverGrantedSendsNothing() throws Exception {
		LicenseFeatureRequestor2 requestor = factory.createLicenseClient("localhost", port).getLicenseFeatureRequestor2();
		AuthorizedFeatureImpl never = new AuthorizedFeatureImpl();
		never.loadFrom(new ca.obbezo.licenseSystem.exchange.xml.AuthorizedFeature("no-such-request"));

		assertFalse(requestor.release(never, true));

		BlockingLicenseClient2Impl client = new BlockingLicenseClient2Impl("localhost", port, factory);
		client.releaseLicenses(Collections.<BlockingLicenseClient2.License>singleton(
				new BlockingLicenseClient2.LicenseImpl("alpha", null, null, null, null, null, null)));
		client.releaseAllOfType(ca.obbezo.licenseSystem.Feature.create("alpha"));
		client.shutdown();
	}

	/**
	 * The collection's iterator records which thread iterates it, which is the thread handling the
	 * revocation. It returns no elements, so nothing is actually revoked.
	 */
	@Test
	public void shutdownEndsTheThreadThatHandledARevocation() throws Exception {
		BlockingLicenseClient2Impl client = new BlockingLicenseClient2Impl("localhost", port, factory);
		final AtomicReference<Thread> handler = new AtomicReference<Thread>();
		final CountDownLatch handled = new CountDownLatch(1);
		client.new AccessRevokedHandler().accessRevoked(new AbstractCollection<DeAuthorizedFeature>() {
			public Iterator<DeAuthorizedFeature> iterator() {
				handler.set(Thread.currentThread());
				handled.countDown();
				return Collections.<DeAuthorizedFeature>emptyIterator();
			}

			public int size() {
				return 0;
			}
		});
		assertTrue(handled.await(10, TimeUnit.SECONDS));

		// After shutdown, that handler thread must end within ten seconds.
		client.shutdown();
		handler.get().join(10000);
		assertFalse(handler.get().isAlive());
	}

	/**
	 * A null access id and an empty access parameter must each throw IllegalArgumentException. Two
	 * requested features for the same id must carry different request ids.
	 */
	@Test
	public void requestedFeaturesRejectNullAccessIdsAndEmptyParameters() {
		RequestedFeature plain = factory.createRequestedFeature("alpha");
		RequestedFeature withAccess = factory.createRequestedFeature("alpha", Collections.singleton(4L), Collections.singleton("p"));
		assertEquals("alpha", plain.getFeatureId());
		assertNotSame(plain.getRequestId(), withAccess.getRequestId());
		assertEquals(Collections.singletonList(4L), new ArrayList<Long>(withAccess.getAccessIds()));

		try {
			factory.createRequestedFeature("alpha", Collections.<Long>singleton(null), null);
			fail("null access id");
		} catch (IllegalArgumentException expected) {
		}
		try {
			factory.createRequestedFeature(ca.obbezo.licenseSystem.Feature.create("alpha"), null, Collections.singleton(""));
			fail("empty access parameter");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void requestWithNoServerDeniesEveryFeatureAsNoServer() throws Exception {
		int closedPort;
		// Binding to port 0 yields a free port, and closing the socket leaves nothing listening
		// there.
		try (ServerSocket s = new ServerSocket(0)) {
			closedPort = s.getLocalPort();
		}
		// The no-failover client is used here, so the request goes only to the closed port.
		LicenseFeatureRequestor2 requestor = factory.createLicenseClient_noFailover("localhost", closedPort).getLicenseFeatureRequestor2();
		requestor.setRevokedNotifier(revoked -> fail("nothing was granted"));

		RequestResult result = requestor.request(ImmutableSet.of(factory.createRequestedFeature("alpha"), factory.createRequestedFeature("beta")));

		// With no server reachable, every requested feature must be denied with NO_SERVER.
		assertEquals(ImmutableSet.of("alpha", "beta"), ids(result.getDeniedFeatures()));
		for (DeniedFeature d : result.getDeniedFeatures()) {
			assertEquals(DenialReasonCode.NO_SERVER, d.getDenialReasonCode());
		}
	}

	/**
	 * setCTV must throw IllegalAccessError for any verifier passed to it.
	 */
	@Test
	public void setCTVRefusesToReplaceTheVerifier() {
		try {
			LicenseClientFactory.setCTV(() -> { });
			fail("the gate lets no verifier through");
		} catch (IllegalAccessError expected) {
		}
	}

	@Test
	public void classpathVerifierRefusesAClassFromAnotherLoader() throws Exception {
		// CONSTANTS loaded by the test's own loader must pass.
		ClasspathVerifier.verify(LicenseClientFactory.class, CONSTANTS.class);

		URL stubs = CONSTANTS.class.getProtectionDomain().getCodeSource().getLocation();
		// A loader with a null parent loads a second, distinct CONSTANTS class from the same
		// location, and verify must reject it with SecurityException. The try-with-resources
		// closes that loader afterwards.
		try (URLClassLoader other = new URLClassLoader(new URL[] { stubs }, null)) {
			Class<?> foreign = other.loadClass(CONSTANTS.class.getName());
			try {
				ClasspathVerifier.verify(LicenseClientFactory.class, foreign);
				fail("a copy from another loader");
			} catch (SecurityException expected) {
			}
		}
	}
}
