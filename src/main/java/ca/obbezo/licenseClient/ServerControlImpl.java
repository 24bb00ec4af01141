/*
 * Hands out status executors bound to the connection source and client version given to create.
 * The constructor is private, so create is the only way to get an instance.
 */
package ca.obbezo.licenseClient;

import ca.obbezo.licenseClient.exceptions.LicenseClientException;

final class ServerControlImpl
  implements ServerControl
{
  private ServerConnectionSource serverProvider;
  private int clientVersion;

  public static ServerControl create(ServerConnectionSource serverProvider, int clientVersion)
  {
    ServerControlImpl serverControl = new ServerControlImpl();
    serverControl.serverProvider = serverProvider;
    serverControl.clientVersion = clientVersion;
    return serverControl;
  }

  private ServerControlImpl() {}

  public final LicenseServerStatusExec getLicenceServerStatusExec() throws LicenseClientException {
    return FailoverStatusExec.create(this.serverProvider, this.clientVersion);
  }

  public final LicenseServerClusterStatusExec getLicenceServerFailoverStatusExec()
  {
    // Wraps a newly created failover status executor, so the two getters never share one.
    return ClusterStatusExec.create(FailoverStatusExec.create(this.serverProvider, this.clientVersion), 
      this.clientVersion);
  }
}
