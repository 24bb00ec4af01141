// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.masterControl.impl;

import ca.obbezo.licenseSystem.exchange.impl.PropertiesCodec;
import ca.obbezo.licenseSystem.exchange.xml.MasterControlPropertiesImpl;
import ca.obbezo.licenseSystem.exchange.xml.MasterControlServerBean;
import ca.obbezo.licenseSystem.masterControl.LicenseServerProperties;
import ca.obbezo.licenseSystem.masterControl.MasterControlProperties;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Keeps the servers of the cluster reached through one host in a file of the directory named by
 * the system property licenseClient.serverListDir (the temporary directory by default).
 */
public class LicenseServerPropertiesImpl implements LicenseServerProperties {
  private final File file;
  private MasterControlPropertiesImpl properties = MasterControlPropertiesImpl.create();

  private LicenseServerPropertiesImpl(File file) {
    this.file = file;
  }

  public static LicenseServerProperties get(String hostName) {
    String dir = System.getProperty("licenseClient.serverListDir", System.getProperty("java.io.tmpdir"));
    return new LicenseServerPropertiesImpl(new File(dir, "licenseServers-" + hostName.replaceAll("[^A-Za-z0-9.-]", "_") + ".properties"));
  }

  public void load() throws IOException {
    if (file.exists()) {
      properties = PropertiesCodec.read(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1), MasterControlPropertiesImpl.class);
    }
  }

  public void store(MasterControlProperties p) throws IOException {
    MasterControlPropertiesImpl copy = MasterControlPropertiesImpl.create();
    copy.getServers().addAll(p.getServers());
    Files.write(file.toPath(), PropertiesCodec.write(copy).getBytes(StandardCharsets.ISO_8859_1));
    properties = copy;
  }

  public boolean compare(MasterControlProperties p) {
    return properties.getServers().equals(p.getServers());
  }

  public boolean contains(String hostName, int port) {
    for (MasterControlServerBean s : properties.getServers()) {
      if (hostName.equalsIgnoreCase(s.getHostName()) && port == s.getLicenseAuthorizationServerPort()) {
        return true;
      }
    }
    return false;
  }

  public boolean isValid() { return properties.isValid(); }

  public List<MasterControlServerBean> getServers() { return properties.getServers(); }

  public long getWaitForFailoverTimeout() { return properties.getWaitForFailoverTimeout(); }

  @Override
  public String toString() {
    return file + ": " + properties;
  }
}
