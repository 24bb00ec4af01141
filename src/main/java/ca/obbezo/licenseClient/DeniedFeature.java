/*
 * A feature refused in a request, with a denial reason code whose message becomes the
 * LicensingFailure reason, plus the feature and a request id.
 */
package ca.obbezo.licenseClient;

import ca.obbezo.licenseSystem.Feature;
import ca.obbezo.licenseSystem.IFeature;
import ca.obbezo.licenseSystem.exchange.DenialReasonCode;

public interface DeniedFeature extends IFeature
{
	DenialReasonCode getDenialReasonCode();
	Feature getFeature();
	String getRequestId();
}
