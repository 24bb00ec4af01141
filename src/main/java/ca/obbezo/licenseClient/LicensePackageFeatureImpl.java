/*
 * Exposes one licensed feature of a package to the client by forwarding to an exchange-level
 * feature object set through setDelegate. Equality and hashing depend only on that delegate. The
 * three date getters pass the delegate's Calendar through TimeUtil.cloneCalendar, while the other
 * getters return the delegate's values as they are.
 */
package ca.obbezo.licenseClient;

import ca.obbezo.licenseSystem.Feature;
import ca.obbezo.licenseSystem.util.TimeUtil;

import java.util.Calendar;
import java.util.Set;

class LicensePackageFeatureImpl implements LicensePackageFeature {
    private ca.obbezo.licenseSystem.exchange.xml.LicensePackageFeature delegate;

    /**
     * Two wrappers are equal only when they are the same class and their delegates are equal or
     * both null; using getClass rather than instanceof means a subclass instance never equals a
     * plain one.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        LicensePackageFeatureImpl other = (LicensePackageFeatureImpl) obj;
        if (delegate == null) {
            if (other.delegate != null)
                return false;
        } else if (!delegate.equals(other.delegate))
            return false;
        return true;
    }

    @Override
    public Set<Long> getAccessIdConstraints() {
        return delegate.getAccessIdConstraints();
    }

    @Override
    public Set<String> getAccessParameterConstraints() {
        return delegate.getAccessParameterConstraints();
    }

    @Override
    public Set<String> getComputerNameConstraints() {
        return delegate.getComputerNameConstraints();
    }

    public String getDescription() {
        return delegate.getDescription();
    }

    /**
     * Returns the result of TimeUtil.cloneCalendar rather than the delegate's Calendar itself, as
     * getStartDate and getMaintenanceDate also do.
     */
    @Override
    public Calendar getExpiryDate() {
        return TimeUtil.cloneCalendar(delegate.getExpiryDate());
    }

    @Override
    public Feature getFeature() {
        return delegate.getFeature();
    }

    @Override
    public String getFeatureId() {
        return delegate.getFeatureId();
    }

    @Override
    public long getFeatureInstanceId() {
        return delegate.getFeatureInstanceId();
    }

    @Override
    public String getFeatureInstanceParameter() {
        return delegate.getFeatureInstanceParameter();
    }

    @Override
    public String getFeatureParameter() {
        return delegate.getFeatureParameter();
    }

    @Override
    public String getLicensePackageId() {
        return delegate.getLicensePackageId();
    }

    @Override
    public Long getMaxInstances() {
        return delegate.getMaxInstances();
    }

    @Override
    public String getName() {
        return delegate.getName();
    }

    @Override
    public Calendar getStartDate() {
        return TimeUtil.cloneCalendar(delegate.getStartDate());
    }

    @Override
    public Set<String> getUserNameConstraints() {
        return delegate.getUserNameConstraints();
    }

    /**
     * Matches equals by hashing only the delegate: the result is 31 + delegate.hashCode(), or 31
     * when the delegate is null.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((delegate == null) ? 0 : delegate.hashCode());
        return result;
    }

    /**
     * Must be called before any getter, which otherwise throws NullPointerException; equals,
     * hashCode and toString still work with a null delegate.
     */
    public final void setDelegate(ca.obbezo.licenseSystem.exchange.xml.LicensePackageFeature licensePackageFeature) {
        delegate = licensePackageFeature;
    }

    @Override
    public Calendar getMaintenanceDate() {
        return TimeUtil.cloneCalendar(delegate.getMaintenanceDate());
    }

    @Override
    public String toString() {
        return "LicensePackageFeatureImpl(licensePackageFeature=" + delegate + ")";
    }


}
