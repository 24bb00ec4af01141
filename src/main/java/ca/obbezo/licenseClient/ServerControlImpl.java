package ca.obbezo.licenseClient;

import ca.obbezo.licenseClient.exceptions.LicenseClientException;

final class ServerControlImpl
  implements ServerControl
{
  private ServerConnectionSource serverProvider;
  private int timeout;

  public static ServerControl create(ServerConnectionSource serverProvider2, int timeout)
  {
    ServerControlImpl serverControl = new ServerControlImpl();
    serverControl.serverProvider = serverProvider2;
    serverControl.timeout = timeout;
    return serverControl;
  }

  private ServerControlImpl() {}

  public final LicenseServerStatusExec getLicenceServerStatusExec() throws LicenseClientException {
    return FailoverStatusExec.create(this.serverProvider, this.timeout);
  }

  public final LicenseServerClusterStatusExec getLicenceServerFailoverStatusExec()
  {
    return ClusterStatusExec.create(FailoverStatusExec.create(this.serverProvider, this.timeout), 
      this.timeout);
  }
}
