/*
 * Gives console access to a license server at a fixed host and port, handing out server control
 * and log fetching objects built on one connection source.
 */
package ca.obbezo.licenseClient;

import ca.obbezo.licenseClient.exceptions.LicenseClientException;
import ca.obbezo.licenseSystem.ClientVersion;

import java.io.IOException;

final class LicenseServerConsoleImpl implements LicenseServerConsole {
    private ServerConnectionSource connectionManager;

    static LicenseServerConsoleImpl create(String server, int port) {
        return new LicenseServerConsoleImpl(server, port);
    }

    /**
     * The connection source is created once here and shared by every object the getters create.
     */
    private LicenseServerConsoleImpl(String server, int port) {
        connectionManager = LicenseClientConnectionManagerImpl.create(server, port, false, false);
    }

    @Override
    public final ServerControl getServerControlExec() {
        // Builds a new ServerControl on each call, using the version returned by
        // ClientVersion.get().
        return ServerControlImpl.create(connectionManager, ClientVersion.get());
    }

    @Override
    public final ServerLogExec getServerLogExec() throws LicenseClientException {
        // An IOException from creating the log fetcher is wrapped in LicenseClientException, the
        // only checked exception this method declares.
        try {
            return ServerLogFetcher.create(connectionManager);
        } catch (IOException e) {
            throw new LicenseClientException(e);
        }
    }
}
