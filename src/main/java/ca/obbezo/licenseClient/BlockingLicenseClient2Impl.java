/*
 * Turns a LicenseClient made by a factory into a blocking client that requests features, keeps
 * track of the licenses granted and releases them. getLicenses validates the host and sends one
 * request through the LicenseFeatureRequestor2. Each authorized feature is wrapped as an
 * AuthorizedLicense and added to myLicenses under that list's lock. Revocation notices from the
 * requestor go to a single-thread executor, which matches each one by request id, stops tracking
 * the license and calls revoke to alert its listeners. Releases stop tracking a license before
 * releasing it through the requestor, and shutdown does this for every held license. Status and
 * pool-size queries use exec objects that are fetched once and cached.
 */
package ca.obbezo.licenseClient;

import ca.obbezo.licenseClient.exceptions.LicenseClientException;
import ca.obbezo.licenseSystem.IFeature;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Preconditions;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BlockingLicenseClient2Impl
implements BlockingLicenseClient2
{
	/**
	 * A License that keeps the granted AuthorizedFeature and the requestor that issued it, so the
	 * license can release itself; the parameter and date getters read the feature instead of the
	 * superclass fields.
	 */
	final static class AuthorizedLicense extends LicenseImpl
	{
		private final LicenseFeatureRequestor2 requestor;
		private final AuthorizedFeature feature;

		public AuthorizedLicense
											(final LicenseFeatureRequestor2 lfr,
											 final AuthorizedFeature feature)
		{
			// Only the id, name and package id are stored in the superclass; the parameters and
			// dates are passed as null because the overriding getters read them from the feature.
			super (feature.getFeatureId(), feature.getName(), null, feature.getLicensePackageId(), null, null, null);	
			Preconditions.checkNotNull (lfr);
			Preconditions.checkNotNull (feature);
			requestor = lfr;
			this.feature = feature;
		}
		
		/** Release the {@link AuthorizedFeature} through the {@link LicenseFeatureRequestor2}.
		 */
		public final void release ()
		{
			if (feature == null) return;

			logger.log (Level.FINE, "Releasing " + feature.getName()); //$NON-LOCALIZED$

			try
			{
				// A LicenseClientException from the requestor is printed and not rethrown, so a
				// loop such as shutdown goes on to the next license.
				requestor.release (feature);
			}
			catch (LicenseClientException exceptionReleasing)
			{
				System.out.println ("Problem releasing feature: "+ exceptionReleasing.getMessage());
			}
		}

		@Override
		public final String getLicenseParameter ()
		{
			return feature.getFeatureParameter();
		}
		
		@Override
		public final String getLicenseInstanceParameter ()
		{
			return feature.getFeatureInstanceParameter();
		}

		public final String getRequestId()
		{
			return feature.getRequestId();
		}

		@Override
		public final Date getExpiryDate ()
		{
			// The feature's Calendar is converted to a Date, and a feature with no expiry gives
			// null.
			Calendar c = feature.getExpiryDate();
			if (c == null)
				return null;
			else return c.getTime();
		}

		@Override
		public final Date getMaintenanceDate ()
		{
			Calendar c = feature.getMaintenanceDate();
			if (c == null)
				return null;
			else return c.getTime();
		}

	}

	private static final transient Logger logger = Logger.getLogger(BlockingLicenseClient2Impl.class.getName());

	/** A type-safe {@link CopyOnWriteArrayList} for storing {@link AuthorizedLicense}s for this {@link BlockingLicenseClient2Impl}. */
	final static class LicenseList extends CopyOnWriteArrayList <AuthorizedLicense> {}
	/**
	 * Holds the licenses granted through this client that are not yet released or revoked.
	 * Copy-on-write lets loops run over a snapshot while other threads remove entries, and the
	 * list also serves as the lock shared by getLicenses and revocation handling.
	 */
	private final LicenseList myLicenses = new LicenseList ();

	final class AccessRevokedHandler
	implements RevokedNotifier
	{
		@Override
		public final void accessRevoked (final Collection<DeAuthorizedFeature> deAuthorizedFeatures)
		{
			// The work is moved onto the executor so the notifying thread returns at once, and the
			// single thread handles revocations in the order they arrive.
			executor.execute (new Runnable ()
			{
				private Collection <DeAuthorizedFeature> revokedFeatures = deAuthorizedFeatures;

				@Override
				public final void run ()
				{
					for (DeAuthorizedFeature deAuthorizedFeature : revokedFeatures)
					{
						// The lock is taken per feature, so getLicenses cannot add licenses in the
						// middle of a find-and-remove.
						synchronized (myLicenses)
						{
							final String requestId = deAuthorizedFeature.getRequestId();
							final AuthorizedLicense al;
							//	find'n destroy
							if ((al = Iterables.find (myLicenses, new Predicate <AuthorizedLicense>()
							{
								@Override
								public final boolean apply (final AuthorizedLicense l)
								{
									return requestId.equals (l.getRequestId());
								}
							}, null)) != null)
							{	//	stop tracking the license
								// The license is removed before revoke, so it is no longer tracked
								// when listeners run, for example when they call releaseLicenses
								// as the License contract asks.
								myLicenses.remove (al);					

								//	Alert the application
								al.revoke();
							}
						}//	release lock
					}
				}
			});
		}
	}
	
	private final LicenseClientFactory licenseClientFactory;
	private final LicenseClient licenseClient;

	private final RevokedNotifier revokedNotifier = new AccessRevokedHandler ();	
	private final LicenseFeatureRequestor2 requestor ;
	private final String licenseServerHostname;

	private volatile LicenseServerStatusExec serverStatusExec;
	private volatile LicensePackageFeatureQueryExec licensePackageQueryExec;

	/**
	 * The single worker thread serializes all revocation tasks; shutdown stops it.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory ()
	{
		@Override
		public final Thread newThread (final Runnable r)
		{
			return new Thread (r, getClass ().getName () + "-executor");
		}
	});
	
	/** Create the Client using the given {@link LicenseClientFactory} to create
	 * the underlying {@link LicenseClient}.
	 * @param lcf  a {@link LicenseClientFactory}
	 */
	public BlockingLicenseClient2Impl
											(final String theLicenseServerHostname,
											 final int theTcpPort,
											 final LicenseClientFactory lcf
											 )
	{
		//	factory
		licenseClientFactory = lcf;
		licenseClient = licenseClientFactory.createLicenseClient (theLicenseServerHostname, theTcpPort);

		//	revocations are matched to the held licenses by request id
		requestor = licenseClient.getLicenseFeatureRequestor2 ();
		// The handler is registered before any request is made, so revocations for every grant
		// reach myLicenses.
		requestor.setRevokedNotifier(revokedNotifier);
		licenseServerHostname = theLicenseServerHostname;
	}
	

	/**
	 * By default this resolves licenseServerHostname with InetAddress.getByName; an
	 * UnknownHostException makes getLicenses fail before the server is contacted.
	 */
	private HostnameValidator hostnameValidator = new HostnameValidator() {

		@Override
		public void validate(String hostname) throws UnknownHostException {
			InetAddress.getByName(licenseServerHostname);
		}
	};

	/**
	 * Set the {@link HostnameValidator} if you care about the hostname being a real host
	 * during calls to {@link #getLicenses(Set, Set)}.  
	 * @param hostnameValidator
	 */
	public void setHostnameValidator (HostnameValidator hostnameValidator)
	{
		// Lets a caller change host checking; for example, a validator whose validate does nothing
		// lets getLicenses go ahead without a DNS lookup.
		this.hostnameValidator = hostnameValidator;
	}

	@Override
	public GetLicensesResult getLicenses (final Set <String> featureIds, final Set<String> instanceParameters)
		throws LicenseClientException
	{
		try
		{
			hostnameValidator.validate(licenseServerHostname);
		}
		catch (UnknownHostException ex)
		{
			throw new LicenseClientException (new Exception ("Unknown license server host named '" + licenseServerHostname + "'"));
		}
		
		// The lock is held across the server request, so a revocation for a just-granted license
		// waits until that license is tracked and can then be found.
		synchronized (myLicenses)
		{
			GetLicensesResult result = getLicenses ( ImmutableSet.copyOf(featureIds)
												   , instanceParameters
												   , requestor);
			// These casts are unchecked, but every License here is an AuthorizedLicense because
			// createLicenses builds only those.
			myLicenses.addAll((Collection <AuthorizedLicense>) (Collection <?>) result.getLicenses());
			return result;
		}
	}

	private GetLicensesResult getLicenses (final Set <String> featureIds, final Set<String> parameters, final LicenseFeatureRequestor2 lfr)
	throws LicenseClientException
	{
		// One RequestedFeature is built per id, each carrying the same instance parameters, and
		// all are sent in a single request.
		RequestResult request = lfr.request(
			ImmutableSet.copyOf (Iterables.transform (featureIds, new Function <String, RequestedFeature> () {
				public final RequestedFeature apply (final String featureId)
				{
                    return createRequestedFeature (featureId, parameters);
				}
		} )));

		// createLicenses returns a lazy view; the GetLicensesResult constructor copies it once
		// into an ImmutableSet, so each AuthorizedLicense is built once. When denied features are
		// null, the failure list is empty.
		return new GetLicensesResult ( createLicenses (request.getAuthorizedFeatures(), lfr)
									 , request.getDeniedFeatures() == null ? ImmutableList.<LicensingFailure> of() : getFailures (request.getDeniedFeatures()));
	}
	
	/**
	 * Collections2.transform gives a lazy view that creates new AuthorizedLicense objects on every
	 * iteration, so callers must copy it once and keep that copy.
	 */
	private Collection <AuthorizedLicense> createLicenses (final ImmutableSet <AuthorizedFeature> gs, final LicenseFeatureRequestor2 requestorForFeatures)
	{
		return Collections2.transform (gs,
			new Function <AuthorizedFeature, AuthorizedLicense> ()
			{
				public final AuthorizedLicense apply (final AuthorizedFeature ag)
				{
					return new AuthorizedLicense (requestorForFeatures, ag);
				}
			});
	}

	private List<LicensingFailure> getFailures (Collection<DeniedFeature> deniedFeatures)
	{
		return ImmutableList.copyOf (Collections2.transform (deniedFeatures, new Function<DeniedFeature, LicensingFailure> () {

			@Override
			public LicensingFailure apply (DeniedFeature input)
			{
				// The failure reason is the denial code's message text.
				return new LicensingFailure (input.getFeatureId(), input.getName(), input.getDenialReasonCode().getMessage());
			}} ));
	}

	@Override
	public void releaseLicenses (final Iterable <? extends License> licenses)
	throws LicenseClientException
	{
		logger.fine ("releasing " + licenses);

		// Licenses not created by this client, such as a plain LicenseImpl, are skipped without
		// error.
		Iterable <AuthorizedLicense> filtered = (Iterable <AuthorizedLicense>) (Iterable <?>) Iterables.filter(
			licenses,
			new Predicate <License> ()
			{
				@Override
				public final boolean apply (final License l)
				{
					return l instanceof AuthorizedLicense;
				}
			});

		for (AuthorizedLicense license : filtered)
		{
			// Removal comes before release, so the license is no longer tracked even if the
			// release fails.
			myLicenses.remove (license);
			license.release();
		}
	}

	@Override
	public ImmutableSet<String> getAvailableLicenseIds ()
		throws LicenseClientException
	{
		// The ImmutableSet drops duplicate ids when several package features share one.
		return ImmutableSet.copyOf (Iterables.transform (getAvailableLicensePackageFeatures(), new Function <LicensePackageFeature, String> () {
			public final String apply (final LicensePackageFeature f)
			{
				return f.getFeatureId ();
			}
		}));
	}

	
	@Override
	public ImmutableSet <LicensePackageFeature> getAvailableLicensePackageFeatures ()
	throws LicenseClientException
	{
		final Collection <LicensePackageFeature> lps;

		lps = licenseClient.getLicensePackageQueryExec().getAll();
		List <LicensePackageFeature> result = new ArrayList <LicensePackageFeature> (lps.size());

		final Calendar now = Calendar.getInstance();

		@SuppressWarnings ("TypeMayBeWeakened")
		Iterable <LicensePackageFeature> filtered = Iterables.filter(
				lps,
				new Predicate <LicensePackageFeature> ()
				{
					@Override
					public final boolean apply (final LicensePackageFeature lpf)
					{
						final Calendar expiry = lpf.getExpiryDate();
						final Calendar start    = lpf.getStartDate();

						// A feature counts as valid when it has no expiry or now is before the
						// expiry, and it has no start or now is strictly after the start. For
						// example, a start equal to now is excluded, and so is an expiry equal to
						// now.
						return (! (expiry != null && ! now.before (expiry))) && ((start == null || now.after (start)));
					}
				});

		for (LicensePackageFeature lpf: filtered)
		{
			result.add(lpf);
		}
        // The ImmutableSet keeps the query's order and drops features that are equal by equals.
        return ImmutableSet.copyOf(result);
	}


	public void shutdown()
	{
		logger.log(Level.INFO, "ShutDown - releasing all features.");
		// Copied and removed first, so the licenses are no longer tracked while the slower server
		// releases run; one added after the copy stays tracked.
		ImmutableList<AuthorizedLicense> features = ImmutableList.copyOf (myLicenses);
		myLicenses.removeAll(features);
		// Revocations already queued are still handled, then the executor thread ends.
		executor.shutdown();
		for (AuthorizedLicense feature : features)
		{
			feature.release();
		}
	}

	private RequestedFeature createRequestedFeature (String featureId, Set<String> instanceParams)
	{
		// No feature parameter is sent (null); only the instance parameters are sent.
		return licenseClientFactory.createRequestedFeature (featureId, null, instanceParams);
	}


	@Override
	public void releaseAllOfType(IFeature feature)
	{
		for (AuthorizedLicense license : myLicenses)
		{
			// The license id is the feature id copied from the grant, and every held license that
			// matches is released, not just the first.
			if (license.feature != null && feature.getFeatureId().equals(license.getLicenseId()))
			{
				// the iteration runs over a snapshot, so removing here is safe
				myLicenses.remove(license);
				license.release();
			}
		}
	}
	
	/**
	 * Sums maxInstances recursively, one call per feature. For example, 5 and 3 give 8, while 5,
	 * null and 3 give null. With no features the result is 0.
	 */
	private Long getPoolSizeForFeature (final String featureId, final Iterator <LicensePackageFeature> i)
	{
		Long
		result = 0L;

		if (!i.hasNext()) return result;
		
		result = i.next().getMaxInstances();

		Long recurs = getPoolSizeForFeature (featureId, i);

		// A null anywhere later in the list reaches this point as recurs and makes the whole sum
		// null.
		if (result != null && recurs != null)
		{
			result += recurs;
		}
		else
		{
			result = null;
		}
		return result;
	}
	
	@Override
	public Long getPoolSizeForLicense (final String featureId)
		throws LicenseClientException
	{
		// The query already restricts the features to the given id.
		return getPoolSizeForFeature (featureId, getLicensePackageFeatureQueryExec().queryByFeature (featureId).iterator());
	}

	@Override
	public String getActivePackageId ()
		throws LicenseClientException
	{
		// The package id comes from a fresh status fetch on each call.
		return getLicenseServerStatus().getActivePackageId();
	}

	@Override
	public LicenseServerStatus getLicenseServerStatus()
		throws LicenseClientException
	{
		return getLicenseServerStatusExec ().get();
	}
	
	@Override
	public Collection <LicenseServerStatus> getLicenseServerClusterStatus ()
		throws LicenseClientException
	{
		return getLicenseServerStatusExec ().getClusterStatus ();
	}


	/**
	 * @return the singleton LicenseServerStatusExec instance for the client. We'll reuse it for each call to
	 * this object, to limit the number of temporary objects.
	 * @throws LicenseClientException 
	 */
	private LicenseServerStatusExec getLicenseServerStatusExec () throws LicenseClientException
	{
		// Double-checked locking: the volatile field makes the published instance visible to other
		// threads. If the fetch throws, the field stays null and the next call tries again.
		if (serverStatusExec == null)
		{
			synchronized (this)
			{
				if (serverStatusExec == null)
				{
					serverStatusExec = licenseClient.getServerControlExec ().getLicenceServerStatusExec ();
				}
			}
		}
		return serverStatusExec;
	}
	
	/**
	 * @return the singleton LicensePackageFeatureQueryExec instance for the client. We'll reuse it for each call to
	 * this object, to limit the number of temporary objects.
	 * @throws LicenseClientException 
	 */
	private LicensePackageFeatureQueryExec getLicensePackageFeatureQueryExec () throws LicenseClientException
	{
		if (licensePackageQueryExec == null)
		{
			synchronized (this)
			{
				if (licensePackageQueryExec == null)
				{
					licensePackageQueryExec = licenseClient.getLicensePackageQueryExec ();
				}
			}
		}
		return licensePackageQueryExec;
	}

	/**
	 * Validates the LicenseServer host name. 
	 */
	public interface HostnameValidator
	{
		/**
		 * Call to validate the hostname that has been given to the {@link BlockingLicenseClient2}  
		 * @throws UnknownHostException if the hostname is not known to the DNS system.
		 */
		public void validate (String hostname) throws UnknownHostException;
	}

}
