/*
 * A single call that returns LicensePackageDetails or throws LicenseClientException.
 */
package ca.obbezo.licenseClient;

import ca.obbezo.licenseClient.exceptions.LicenseClientException;

public interface LicencePackageDetailsExec {
  public LicensePackageDetails get() throws LicenseClientException;
}
