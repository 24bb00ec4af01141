package ca.obbezo.licenseClient;

import java.util.Collection;

/**
 * Notified when the server revokes access to features
 */
public interface RevokedNotifier {
	
	/**
	 * accessRevoked The server is telling us that our features have been revoked
	 * @param revokedFeatures The Collection of DeAuthorizedFeature objects that were revoked
	 */
	void accessRevoked(final Collection<DeAuthorizedFeature> revokedFeatures);

}
