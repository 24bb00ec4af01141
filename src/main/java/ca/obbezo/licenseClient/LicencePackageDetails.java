/*
 * Read-only view of one license package: its id, maintenance and purchase dates, HASP id and
 * expiry date, and its access-id, access-parameter, user-name and computer-name constraint sets.
 */
package ca.obbezo.licenseClient;

import java.util.Calendar;
import java.util.Set;

public interface LicencePackageDetails {
  
  public String getPackageId();
  
  public Calendar getMaintenanceDate();
  
  public Calendar getPurchaseDate();
  
  public Long getHaspId();
  
  public Calendar getHaspExpiryDate();
  
  public Set<Long> getLicensePackageAccessIdConstraints();
  
  public Set<String> getLicensePackageAccessParameterConstraints();
  
  public Set<String> getLicensePackageUserNameConstraints();
  
  public Set<String> getLicensePackageComputerNameConstraints();
}
