/*
 * A revoked feature with its denial reason, the underlying feature and a request id; the client
 * matches revocations to the licenses it holds by that id.
 */
package ca.obbezo.licenseClient;

import ca.obbezo.licenseSystem.IFeature;
import ca.obbezo.licenseSystem.exchange.DenialReasonCode;

public interface DeAuthorizedFeature extends IFeature
{
	DenialReasonCode getDenialReasonCode();
	IFeature getFeature();
	String getRequestId();
}
