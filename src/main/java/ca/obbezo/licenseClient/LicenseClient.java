/*
 * Hands out the executors for server logs, access-grant and package-feature queries, package
 * details and server control, plus a feature requestor. Four of the getters may throw
 * LicenseClientException.
 */
package ca.obbezo.licenseClient;

import ca.obbezo.licenseClient.exceptions.LicenseClientException;

public interface LicenseClient {
  
  ServerLogExec getServerLogExec() throws LicenseClientException;
  
  AccessGrantQueryExec getAccessGrantQueryExec() throws LicenseClientException;

  LicensePackageFeatureQueryExec getLicensePackageQueryExec() throws LicenseClientException;

  LicenseFeatureRequestor2 getLicenseFeatureRequestor2();
  
  LicencePackageDetailsExec getLicencePackageDetailsExec() throws LicenseClientException;

  ServerControl getServerControlExec();
}
