/*
 * Exposes license package details to the client by forwarding each getter to an exchange-level
 * details object set through setDelegate.
 */
package ca.obbezo.licenseClient;

import java.util.Calendar;
import java.util.Set;

final class LicensePackageDetailsImpl implements LicensePackageDetails {
    private ca.obbezo.licenseSystem.exchange.xml.LicensePackageDetails delegate;

    /**
     * Must be called before any getter, since every getter reads delegate and throws
     * NullPointerException while it is null. The dates and constraint sets are handed back exactly
     * as the delegate returns them, with no wrapping here.
     */
    public final void setDelegate(ca.obbezo.licenseSystem.exchange.xml.LicensePackageDetails details) {
        delegate = details;
    }

    @Override
    public final Calendar getHaspExpiryDate() {
        return delegate.getHaspExpiryDate();
    }

    @Override
    public final Long getHaspId() {
        return delegate.getHaspId();
    }

    @Override
    public final Set<Long> getLicensePackageAccessIdConstraints() {
        return delegate.getLicensePackageAccessIdConstraints();
    }

    @Override
    public final Set<String> getLicensePackageAccessParameterConstraints() {
        return delegate.getLicensePackageAccessParameterConstraints();
    }

    @Override
    public final Set<String> getLicensePackageComputerNameConstraints() {
        return delegate.getLicensePackageComputerNameConstraints();
    }

    @Override
    public final Set<String> getLicensePackageUserNameConstraints() {
        return delegate.getLicensePackageUserNameConstraints();
    }

    @Override
    public final Calendar getMaintenanceDate() {
        return delegate.getMaintenanceDate();
    }

    @Override
    public final String getPackageId() {
        return delegate.getPackageId();
    }

    @Override
    public final Calendar getPurchaseDate() {
        return delegate.getPurchaseDate();
    }

    @Override
    public final String getDescription() {
        return delegate.getDescription();
    }
}
