package ca.obbezo.licenseClient;

public interface LicenseClientManager {

  boolean isStarted();

  /**
   * Implementation need to be idempotent,
   * "Does nothing if already started".  Calls
   * to start will block until the Client is
   * ready for use.
   */
  void startup();

  /**
   * Implementation should be idempotent,
   * "Does nothing if already shutdown". Implementation<br/>
   * must block until completed.<br/>
   */
  void shutdown();

  interface Notifier {
    void setLicensed(boolean value);
  }
}
