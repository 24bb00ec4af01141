/*
 * Turns an exchange-level feature query result into client LicensePackageFeature objects.
 */
package ca.obbezo.licenseClient;

import java.util.ArrayList;
import java.util.Collection;

final class LicensePackageFeatureQueryResultImpl
    implements LicensePackageFeatureQueryResult {
    private ca.obbezo.licenseSystem.exchange.xml.LicensePackageFeatureQueryResult delegate;

    public final void setDelegate(ca.obbezo.licenseSystem.exchange.xml.LicensePackageFeatureQueryResult result) {
        delegate = result;
    }

    /**
     * Builds a new ArrayList on every call, with one LicensePackageFeatureImpl per delegate
     * feature in the delegate's iteration order; an empty delegate collection gives an empty list.
     * Adding the wrapper before setDelegate works because the list holds the same reference.
     */
    @Override
    public final Collection<LicensePackageFeature> getResult() {
        Collection<ca.obbezo.licenseSystem.exchange.xml.LicensePackageFeature> delegateFeatures = delegate.getLicensePackageFeatures();
        Collection<LicensePackageFeature> result = new ArrayList<LicensePackageFeature>();
        for (ca.obbezo.licenseSystem.exchange.xml.LicensePackageFeature delegateFeature : delegateFeatures) {
            LicensePackageFeatureImpl impl = new LicensePackageFeatureImpl();
            result.add(impl);
            impl.setDelegate(delegateFeature);
        }
        return result;
    }
}
