/*
 * Adapts an exchange-layer XML access grant to the client's AccessGrant interface by forwarding
 * every getter to the wrapped object. The wrapper holds no data of its own, so setAccessGrant must
 * be called before any getter; until then the field is null and each getter throws
 * NullPointerException.
 */
package ca.obbezo.licenseClient;

import ca.obbezo.licenseSystem.IFeature;

import java.util.Calendar;

final class AccessGrantWrapper implements AccessGrant {
	
	@Override
	public final String getComputerName() {
		return this.accessGrant.getComputerName();
	}

	@Override
	public final IFeature getFeature() {
		return this.accessGrant.getFeature();
	}

	@Override
	public final long getFeatureInstanceId() {
		return this.accessGrant.getFeatureInstanceId();
	}

	@Override
	public final String getLicensePackageId() {
		return this.accessGrant.getLicensePackageId();
	}

	@Override
	public final String getUserName() {
		return this.accessGrant.getUserName();
	}

	private ca.obbezo.licenseSystem.exchange.xml.AccessGrant accessGrant;

	/**
	 * Replaces the delegate, so later getter calls read from the new grant; passing null makes
	 * them all fail.
	 */
	public final void setAccessGrant(ca.obbezo.licenseSystem.exchange.xml.AccessGrant accessGrant) {
		this.accessGrant = accessGrant;
	}
	
	@Override
	public final String getSessionId() {
		return this.accessGrant.getSessionId();
	}

	@Override
	public final Calendar getLastUpdate() {
		return this.accessGrant.getLastUpdate();
	}

	@Override
	public final int getNoResponseCount() {
		return this.accessGrant.getNoResponseCount();
	}

	@Override
	public final String getRequestId() {
		return this.accessGrant.getRequestId();
	}
	
}
