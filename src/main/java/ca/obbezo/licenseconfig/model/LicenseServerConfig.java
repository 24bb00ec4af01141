package ca.obbezo.licenseconfig.model;

/**
 * Host and port of the license server, as ConfigLicenseServerPanel edits them. A port of -1
 * means unset.
 */
public class LicenseServerConfig {

	private String host;

	private Integer port = -1;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}
}
