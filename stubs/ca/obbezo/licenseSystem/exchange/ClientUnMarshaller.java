// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.exchange;

import ca.obbezo.licenseSystem.exchange.impl.PropertiesCodec;
import ca.obbezo.licenseSystem.exchange.xml.AccessGrantQueryResult;
import ca.obbezo.licenseSystem.exchange.xml.LicensePackageDetails;
import ca.obbezo.licenseSystem.exchange.xml.LicensePackageFeatureQueryResult;
import ca.obbezo.licenseSystem.exchange.xml.LicenseServerStatus;

import java.io.IOException;
import java.io.UncheckedIOException;

/** Reads the server's answers to the client's queries; an unreadable answer throws UncheckedIOException. */
public class ClientUnMarshaller {
  public LicenseServerStatus unMarshallLicenseServerStatus(String text) {
    return read(text, LicenseServerStatus.class);
  }

  public AccessGrantQueryResult unMarshallAccessGrantQueryResult(String text) {
    return read(text, AccessGrantQueryResult.class);
  }

  public LicensePackageFeatureQueryResult unMarshallLicensePackageFeatureQueryResult(String text) {
    return read(text, LicensePackageFeatureQueryResult.class);
  }

  public LicensePackageDetails unMarshallLicensePackageDetails(String text) {
    return read(text, LicensePackageDetails.class);
  }

  private static <T> T read(String text, Class<T> type) {
    try {
      return PropertiesCodec.read(text, type);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
