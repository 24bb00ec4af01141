/*
 * Presents an exchange-layer DeniedFeature as the client's DeniedFeature by forwarding every
 * getter to the wrapped object; equality, hashing and text depend only on that wrapped reference.
 */
package ca.obbezo.licenseClient;

import ca.obbezo.licenseSystem.Feature;
import ca.obbezo.licenseSystem.exchange.DenialReasonCode;

final class DeniedFeatureImpl implements DeniedFeature
{
	/**
	 * Stays null until setDeniedFeature runs. Each getter dereferences it and so needs it set,
	 * while equals, hashCode and toString tolerate null.
	 */
	private ca.obbezo.licenseSystem.exchange.xml.DeniedFeature deniedFeature;

	@Override
	public int hashCode()
	{
		final int PRIME = 31;
		int result = 1;
		// An unset wrapper hashes to 31; a set one hashes to 31 plus the wrapped feature's hash.
		result = PRIME * result + ( ( this.deniedFeature == null ) ? 0 : this.deniedFeature.hashCode() );
		return result;
	}

	@Override
	public boolean equals( Object obj )
	{
		if( this == obj ) return true;

		if( obj == null ) return false;
		if( getClass() != obj.getClass() ) return false;

		final DeniedFeatureImpl other = (DeniedFeatureImpl)obj;

		if( this.deniedFeature == null )
		{
			if( other.deniedFeature != null ) return false;
		}
		else if( !this.deniedFeature.equals(other.deniedFeature) ) return false;

		return true;
	}

	public final DenialReasonCode getDenialReasonCode()
	{
		return this.deniedFeature.getDenialReasonCode();
	}

	public final String getDescription()
	{
		return this.deniedFeature.getDescription();
	}

	/**
	 * Returns the Feature type, whereas the de-authorized wrapper exposes IFeature.
	 */
	public Feature getFeature()
	{
		return this.deniedFeature.getFeature();
	}

	public String getFeatureId()
	{
		return this.deniedFeature.getFeatureId();
	}

	public final String getName()
	{
		return this.deniedFeature.getName();
	}

	@Override
	public String getRequestId()
	{
		return this.deniedFeature.getRequestId();
	}

	public final void setDeniedFeature( final ca.obbezo.licenseSystem.exchange.xml.DeniedFeature pDeniedFeature )
	{
		this.deniedFeature = pDeniedFeature;
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("DeniedFeatureImpl(");
		builder.append("deniedFeature=");
		builder.append(this.deniedFeature);
		builder.append(")");
		return builder.toString();
	}
}
