// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.exchange;

import ca.obbezo.licenseSystem.exchange.impl.PropertiesCodec;
import ca.obbezo.licenseSystem.exchange.xml.AccessGrantQuery;
import ca.obbezo.licenseSystem.exchange.xml.LicensePackageFeatureQuery;

/** Writes the client's queries. */
public class ClientMarshaller {
  public String marshallAccessGrantQuery(AccessGrantQuery query) {
    return PropertiesCodec.write(query);
  }

  public String marshallLicensePackageFeatureQuery(LicensePackageFeatureQuery query) {
    return PropertiesCodec.write(query);
  }
}
