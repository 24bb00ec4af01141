/*
 * Callbacks through which the license client reports errors, connection failures, and feature
 * grants, denials and revocations to the application. status, serverRetry and updated are
 * deprecated.
 */
package ca.obbezo.licenseClient;

import ca.obbezo.licenseSystem.exchange.DenialReasonCode;

import java.util.Collection;

public interface ILicenseClientCallback {

   void error(String message, Throwable t);

   void connectError(String message);

   @Deprecated
   void status(String status);

   void accessGranted(Collection<AuthorizedFeature> authorizedFeatures);

   void accessDenied(RequestedFeature feature, DenialReasonCode reason);

   /**
    * When a previous authorization has been revoked.
    */
   void accessRevoked(Collection<DeAuthorizedFeature> deAuthorizedFeatures);

   @Deprecated
   void serverRetry(long messageCount);

   void close();

   @Deprecated
   void updated();
}
