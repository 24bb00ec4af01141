// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.exchange.xml;

import java.util.Calendar;
import java.util.Set;

/** One feature of the loaded licence package. */
public class LicensePackageFeature extends FeatureBean {
  private String featureParameter;
  private String featureInstanceParameter;
  private String licensePackageId;
  private long featureInstanceId;
  private Long maxInstances;
  private Calendar startDate;
  private Calendar expiryDate;
  private Calendar maintenanceDate;
  private Set<Long> accessIdConstraints;
  private Set<String> userNameConstraints;
  private Set<String> computerNameConstraints;
  private Set<String> accessParameterConstraints;

  public String getFeatureParameter() { return featureParameter; }

  public String getFeatureInstanceParameter() { return featureInstanceParameter; }

  public String getLicensePackageId() { return licensePackageId; }

  public long getFeatureInstanceId() { return featureInstanceId; }

  public Long getMaxInstances() { return maxInstances; }

  public Calendar getStartDate() { return startDate; }

  public Calendar getExpiryDate() { return expiryDate; }

  public Calendar getMaintenanceDate() { return maintenanceDate; }

  public Set<Long> getAccessIdConstraints() { return accessIdConstraints; }

  public Set<String> getUserNameConstraints() { return userNameConstraints; }

  public Set<String> getComputerNameConstraints() { return computerNameConstraints; }

  public Set<String> getAccessParameterConstraints() { return accessParameterConstraints; }

  @Override
  public String toString() {
    return "LicensePackageFeature(" + getFeatureId() + ", package=" + licensePackageId + ", instance=" + featureInstanceId + ")";
  }
}
