package ca.obbezo.licenseClient;

import ca.obbezo.licenseClient.exceptions.LicenseClientException;
import ca.obbezo.licenseSystem.IFeature;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * getLicenses returns granted License objects and denials together; the caller keeps the licenses
 * and releases them explicitly.
 */
public interface BlockingLicenseClient2
{
	public interface License
	{
		/** Returns whether this {@link License} has been revoked.
		 * If this returns {@code true} then the client should immediately
		 * release the license using the {@link BlockingLicenseClient2#releaseLicenses(Iterable)}
		 * method.
		 * 
		 * @return	whether this {@link License} has been revoked
		 */
		boolean isRevoked ();

		/** Returns the ID of the license, as defined in the license package,
		 * for this license.
		 * <p>
		 * This value is used by the LicenseServer to identify the feature for
		 * which this {@link License} was granted.
		 * 
		 * @return	the ID of the license
		 */
		String getLicenseId ();

		String getLicenseName ();

		String getLicenseParameter ();

		String getLicenseInstanceParameter ();

		String getLicensePackageId ();

		/**
		 * May be null; AuthorizedLicense returns null when its feature has no expiry date.
		 */
		Date getExpiryDate ();

		Date getMaintenanceDate ();

		/**
		 * A listener added after revoke() has already run is never notified, so callers should
		 * also check isRevoked.
		 */
		void addRevokeListener (RevokeListener listener);
	}

	/**
	 * Called on whichever thread runs revoke(); in BlockingLicenseClient2Impl that is its single
	 * executor thread.
	 */
	public interface RevokeListener
	{
		/** The given License has been revoked and no longer authorizes the feature
		 * for which it was issued.
		 * 
		 * If a client receives this, it is expected to immediately stop using the
		 * feature and release the {@link License} using the {@link BlockingLicenseClient2#releaseLicenses(Iterable)}
		 * method.
		 * 
		 * @param	license	the revoked {@link License}
		 */
		public void licenseRevoked (final License license);
	}

	/**
	 * Only licenseId is required; every other value may be null. The revoked state only ever goes
	 * from false to true.
	 */
	public class LicenseImpl implements License
	{
		private final String licenseId;
		private final String licenseName;
		private final           String licenseParameter;	//	optional
		private final String licensePackageId;
		private final Date expiryDate;
		private final Date maintenanceDate;

		/**
		 * Atomic flag and copy-on-write list because revoke() runs on the executor thread while
		 * the application reads the flag and adds listeners.
		 */
		private final AtomicBoolean revoked = new AtomicBoolean (false);
		private final List <RevokeListener> revokeListeners = new CopyOnWriteArrayList <RevokeListener> ();

		private final String licenseInstanceParameter;


		public LicenseImpl (final String licenseId
						  , final String licenseName
						  ,          String licenseParameter 
						  , final String licensePackageId
						  ,          String licenseInstanceParameter
						  ,		     Date expiryDate
						  ,			 Date maintenanceDate)
		{
			Preconditions.checkNotNull (licenseId);
			this.licenseId = licenseId;
			this.licenseName = licenseName;
			this.licenseParameter = licenseParameter;
			this.licensePackageId = licensePackageId;
			this.licenseInstanceParameter = licenseInstanceParameter;
			this.expiryDate = expiryDate;
			this.maintenanceDate = maintenanceDate;
		}

		/**
		 * The flag is set before notifying, so a listener that checks isRevoked sees true.
		 * Listeners run in the order added, and one that throws stops the rest. A second call
		 * notifies every listener again.
		 */
		public void revoke ()
		{
			revoked.set (true);
			for (RevokeListener l : revokeListeners) l.licenseRevoked (this); 
		}

		public boolean isRevoked ()
		{
			return this.revoked.get ();
		}

		public String getLicenseId ()
		{
			return licenseId;
		}

		public String getLicenseName ()
		{
			return licenseName;
		}

		public String getLicenseParameter ()
		{
			return licenseParameter;
		}

		public void addRevokeListener (RevokeListener listener)
		{
			this.revokeListeners.add (listener);
		}

		@Override
		public String toString ()
		{
			return new StringBuilder ("LicenseImpl [licenseId=").append (licenseId).append (", licenseParameter=").append (licenseParameter).append (", revoked=").append (revoked).append ("]").toString ();
		}

		@Override
		public String getLicenseInstanceParameter ()
		{
			return licenseInstanceParameter;
		}

		@Override
		public Date getExpiryDate()
		{
			return expiryDate;
		}

		@Override
		public Date getMaintenanceDate()
		{
			return maintenanceDate;
		}

		@Override
		public String getLicensePackageId()
		{
			return licensePackageId;
		}
	}


	/**
	 * One denied feature with the server's reason message; values are stored as given, without
	 * null checks.
	 */
	public static class LicensingFailure
	{
		private final String licenseId;
		private final String licenseName;
		private final String reason;

		public LicensingFailure (final String licenseId, final String licenseName, final String reason)
		{
			super ();
			this.licenseId = licenseId;
			this.licenseName = licenseName;
			this.reason = reason;
		}

		public String getLicenseId ()
		{
			return licenseId;
		}

		public String getLicenseName ()
		{
			return licenseName;
		}

		public String getReason ()
		{
			return reason;
		}
	}

	public static class GetLicensesResult
	{
		private final ImmutableSet <License> licenses;
		private final ImmutableList<LicensingFailure> failures;

		/**
		 * A null collection becomes empty. Both inputs are copied, so later changes to them do not
		 * show. Duplicate licenses collapse in the set, and copyOf rejects null elements.
		 */
		public GetLicensesResult(Collection<? extends License> l, Collection<? extends LicensingFailure> f)
		{
			licenses = l == null ? ImmutableSet.<License>of() : ImmutableSet.copyOf(l);
			failures = f == null ? ImmutableList.<LicensingFailure>of() : ImmutableList.copyOf(f);
		}

		public ImmutableSet<License> getLicenses()
		{
			return licenses;
		}

		public ImmutableList<LicensingFailure> getFailures()
		{
			return failures;
		}
	}

	/** Makes a request to the LicenseServer for the given feature IDs, parameterized with the
	 * given {@code instanceParameters}. Each granted feature is represented by a {@link License}
	 * and each denied feature by a {@link LicensingFailure} in the returned {@link GetLicensesResult}.
	 * 
	 * @param	featureIds			the IDs of the {@link LicensePackageFeature}s for which access is to be requested.
	 * 							This value is acquired via {@link LicensePackageFeature#getFeatureId()}.
	 * @param	instanceParameters	the instance parameters passed with each requested feature
	 * @return				the granted {@link License}s and the {@link LicensingFailure}s of the request
	 * 						
	 * @throws	LicenseClientException	if the license server host is unknown or the request
	 * 							to the LicenseServer fails
	 */
	public GetLicensesResult getLicenses (final Set <String> featureIds, final Set<String> instanceParameters) throws LicenseClientException;

	void releaseLicenses (final Iterable <? extends License> licenses) throws LicenseClientException;

	/** Releases all currently held {@link License}s whose license ID equals the {@link IFeature#getFeatureId() FeatureId} of the {@code feature} parameter.
	 */
	void releaseAllOfType (IFeature feature);

	/** Return the set of {@link LicensePackageFeature#getFeatureId()}s.
	 * Shorthand for <pre><code>
	 * for (LicensePackageFeature f : getAvailableLicensePackageFeatures()) yield f.getFeatureId()
	 * </code></pre>
	 */
	public ImmutableSet<String> getAvailableLicenseIds () throws LicenseClientException;

	/** Returns a {@link Set} of the {@link LicensePackageFeature}s that are currently valid,
	 * that is they have started and have not yet expired.
	 * @return  a {@link Set} of the {@link LicensePackageFeature}s that are currently valid
	 */
	public ImmutableSet <LicensePackageFeature> getAvailableLicensePackageFeatures ()
	throws LicenseClientException;

	/** Returns the total maximum number of simultaneous instances for the given {@code featureId}.
	 * The returned {@link Long} is the sum of the {@link LicensePackageFeature#getMaxInstances()} of all
	 * {@link LicensePackageFeature}s matching the {@code featureId}.
	 * If any of those maxInstances values is {@code null}, then {@code null} is returned.
	 *
	 * @param   featureId  the feature ID to compare against
	 * @return  the total pool size of the given {@code featureId}.
	 */
	public Long getPoolSizeForLicense (String featureId)
	throws LicenseClientException;

	/**
	 * Get the currently active LicensePackage that is installed in the LicenseServer.
	 * @return the package id of the active package
	 */
	public String getActivePackageId ()
	throws LicenseClientException;

	/** Returns the {@link LicenseServerStatus} for the active LicenseServer. 
	 *
	 * @return the {@link LicenseServerStatus} for the active LicenseServer.
	 */
	public LicenseServerStatus getLicenseServerStatus()
	throws LicenseClientException;

	
	/** Returns the Cluster status for the LicenseServers in the cluster.
	 * @return the Cluster status for the LicenseServers in the cluster. 
	 */
	public Collection <LicenseServerStatus> getLicenseServerClusterStatus()
	throws LicenseClientException;

}
