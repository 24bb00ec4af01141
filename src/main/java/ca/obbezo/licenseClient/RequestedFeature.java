/*
 * A feature to request, carrying its access ids, access parameters and request id; it extends
 * IFeature.
 */
package ca.obbezo.licenseClient;

import ca.obbezo.licenseSystem.Feature;
import ca.obbezo.licenseSystem.IFeature;

import java.util.Collection;

public interface RequestedFeature extends IFeature {
	
	Feature getFeature();
	
	Collection<Long> getAccessIds();
	
	Collection<String> getAccessParameters();
	
	String getRequestId();
	
}
