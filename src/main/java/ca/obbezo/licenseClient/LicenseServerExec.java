package ca.obbezo.licenseClient;

import ca.obbezo.licenseClient.exceptions.LicenseClientException;
import ca.obbezo.licenseSystem.exchange.ClientUnMarshaller;

/**
 * LicenseServerExec is a specialist interface, used internally by package
 * classes to access the server.
 *
 */
interface LicenseServerExec extends LicenseServerStatusExec {
    String decodeReply(String response) throws LicenseClientException;
    ClientUnMarshaller getUnMarshaller();
}
