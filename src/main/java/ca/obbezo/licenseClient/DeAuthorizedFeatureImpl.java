/*
 * Presents an exchange-layer DeAuthorizedFeature as the client's DeAuthorizedFeature: every getter
 * forwards to the wrapped object. Equality, hashing and text all derive from that one reference,
 * so two wrappers are equal when their wrapped features are equal or both unset.
 */
package ca.obbezo.licenseClient;

import ca.obbezo.licenseSystem.IFeature;
import ca.obbezo.licenseSystem.exchange.DenialReasonCode;

final class DeAuthorizedFeatureImpl implements DeAuthorizedFeature
{
	/**
	 * Unset until setDeAuthorizedFeature is called. The getters dereference it, so calling one
	 * before then throws NullPointerException, while equals, hashCode and toString accept null.
	 */
	private ca.obbezo.licenseSystem.exchange.xml.DeAuthorizedFeature deAuthorizedFeature;

	@Override
	public int hashCode()
	{
		final int PRIME = 31;
		int result = 1;
		// With a null field the hash is 31*1+0 = 31; with a set field it is 31 plus the wrapped
		// feature's hash.
		result = PRIME * result + ( ( this.deAuthorizedFeature == null ) ? 0 : this.deAuthorizedFeature.hashCode() );
		return result;
	}

	@Override
	public boolean equals( Object obj )
	{
		if( this == obj ) return true;

		if( obj == null ) return false;
		if( getClass() != obj.getClass() ) return false;

		final DeAuthorizedFeatureImpl other = (DeAuthorizedFeatureImpl)obj;

		if( this.deAuthorizedFeature == null )
		{
			if( other.deAuthorizedFeature != null ) return false;
		}
		else
		{
			if( !this.deAuthorizedFeature.equals(other.deAuthorizedFeature) ) return false;
		}

		return true;
	}

	public final DenialReasonCode getDenialReasonCode()
	{
		return this.deAuthorizedFeature.getDenialReasonCode();
	}

	public final String getDescription()
	{
		return this.deAuthorizedFeature.getDescription();
	}

	public IFeature getFeature()
	{
		return this.deAuthorizedFeature.getFeature();
	}

	public String getFeatureId()
	{
		return this.deAuthorizedFeature.getFeatureId();
	}

	public final String getName()
	{
		return this.deAuthorizedFeature.getName();
	}

	@Override
	public String getRequestId()
	{
		return this.deAuthorizedFeature.getRequestId();
	}

	/**
	 * Replaces the wrapped feature, which changes hashCode, so an instance should not be re-set
	 * while it is held in a hash-based collection.
	 */
	public final void setDeAuthorizedFeature( final ca.obbezo.licenseSystem.exchange.xml.DeAuthorizedFeature pDeAuthorizedFeature )
	{
		this.deAuthorizedFeature = pDeAuthorizedFeature;
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("DeAuthorizedFeatureImpl(");
		builder.append("deAuthorizedFeature=");
		builder.append(this.deAuthorizedFeature);
		builder.append(")");
		return builder.toString();
	}
}
