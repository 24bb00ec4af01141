// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.exchange.xml;

import java.util.Calendar;
import java.util.Set;

/** The loaded licence package. */
public class LicensePackageDetails {
  private String packageId;
  private String description;
  private Calendar maintenanceDate;
  private Calendar purchaseDate;
  private Long haspId;
  private Calendar haspExpiryDate;
  private Set<Long> licensePackageAccessIdConstraints;
  private Set<String> licensePackageAccessParameterConstraints;
  private Set<String> licensePackageUserNameConstraints;
  private Set<String> licensePackageComputerNameConstraints;

  public String getPackageId() { return packageId; }

  public String getDescription() { return description; }

  public Calendar getMaintenanceDate() { return maintenanceDate; }

  public Calendar getPurchaseDate() { return purchaseDate; }

  public Long getHaspId() { return haspId; }

  public Calendar getHaspExpiryDate() { return haspExpiryDate; }

  public Set<Long> getLicensePackageAccessIdConstraints() { return licensePackageAccessIdConstraints; }

  public Set<String> getLicensePackageAccessParameterConstraints() { return licensePackageAccessParameterConstraints; }

  public Set<String> getLicensePackageUserNameConstraints() { return licensePackageUserNameConstraints; }

  public Set<String> getLicensePackageComputerNameConstraints() { return licensePackageComputerNameConstraints; }
}
