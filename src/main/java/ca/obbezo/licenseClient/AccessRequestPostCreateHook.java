package ca.obbezo.licenseClient;

import ca.obbezo.licenseSystem.exchange.xml.AccessRequest;

/**
 * Changes must be made to ar itself, since call returns nothing.
 */
public interface AccessRequestPostCreateHook
{

	/**
	 * Call after creating an AccessRequest and
	 * all implementers will be given an opportunity to
	 * update it before it gets sent to the
	 * LicenseServer.
	 */
	void call(AccessRequest ar);

}
