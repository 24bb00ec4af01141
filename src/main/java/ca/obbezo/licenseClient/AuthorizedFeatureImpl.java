/*
 * Adapts an exchange-layer AuthorizedFeature: loadFrom hands it to the inherited delegate and
 * keeps its request id, which then joins the inherited state in equality, hashing and the text
 * form.
 */
package ca.obbezo.licenseClient;

final class AuthorizedFeatureImpl extends LicensePackageFeatureImpl implements AuthorizedFeature
{
	private String requestId;

	@Override
	public boolean equals(Object obj)
	{
		if( this == obj ) return true;

		// Inherited state is compared first; the exact-class check that follows keeps this type
		// unequal to plain package features or to other subclasses.
		if( ! super.equals(obj) ) return false;

		if( getClass() != obj.getClass() ) return false;

		AuthorizedFeatureImpl other = (AuthorizedFeatureImpl)obj;

		if( requestId == null )
		{
			if( other.requestId != null ) return false;
		}
		else
		{
			if( ! requestId.equals(other.requestId) ) return false;
		}

		return true;
	}

	@Override
	public String getRequestId()
	{
		return this.requestId;
	}

	@Override
	public int hashCode()
	{
		final int PRIME = 31;
		int result = super.hashCode();
		result = PRIME * result + ( ( this.requestId == null ) ? 0 : this.requestId.hashCode() );
		return result;
	}

	/**
	 * The request id is copied once, so a later change on aFeature does not reach this object.
	 */
	public void loadFrom( ca.obbezo.licenseSystem.exchange.xml.AuthorizedFeature aFeature )
	{
		super.setDelegate(aFeature);
		this.requestId = aFeature.getRequestId();
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		
		builder.append("AuthorizedFeatureImpl(");
		
		builder.append("super=");
		builder.append(super.toString());
		
		builder.append(", ");
		
		builder.append("requestId=");
		builder.append(getRequestId());
		
		builder.append(")");
		
		return builder.toString();
	}
}
