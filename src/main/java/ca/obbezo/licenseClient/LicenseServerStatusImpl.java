/*
 * Client-side LicenseServerStatus backed by an exchange-layer XML status object, to which almost
 * every getter and both name setters delegate. Only the online flag lives here; it starts false,
 * and ServerStatusExec.unmarshalStatus sets it true after a successful parse. The constructor
 * fills the delegate with a fresh status from a shared ExchangeFactory, so the name setters work
 * before setLicenseServerStatus replaces it.
 */
package ca.obbezo.licenseClient;

import ca.obbezo.licenseSystem.exchange.ExchangeFactory;
import ca.obbezo.licenseSystem.util.TimeUtil;

import java.util.Collection;

public class LicenseServerStatusImpl implements LicenseServerStatus {
	
	/**
	 * Replaced wholesale by setLicenseServerStatus; setServerName and setHostName write into
	 * whichever object is current, so names set before a replacement are lost.
	 */
	private ca.obbezo.licenseSystem.exchange.xml.LicenseServerStatus licenseServerStatus;

	/**
	 * Not public, so only classes in this package can create one.
	 */
	LicenseServerStatusImpl() {
		this.licenseServerStatus = exchangeFactory.createLicenseServerStatus();
	}

	@Override
	public String getActivePackageId() {
		return this.licenseServerStatus.getActivePackageId();
	}
	
	@Override
	public Collection<String> getAuthorizingHosts() {
		return this.licenseServerStatus.getAuthorizingHosts();
	}
	
	@Override
	public Long getSystemId() {
		return this.licenseServerStatus.getSystemId();
	}

	@Override
	public Long getHaspDeviceId() {
		return this.licenseServerStatus.getHaspDeviceId();
	}

	@Override
	public String getServerName() {
		return this.licenseServerStatus.getServerName();
	}

	@Override
	public long getServerVersion() {
		return this.licenseServerStatus.getServerVersion();
	}
	
	@Override
	public String getServerVersionAsString() {
		return this.licenseServerStatus.getServerVersionAsString();
	}

	@Override
	public boolean isMaster() {
		return this.licenseServerStatus.isMaster();
	}

	@Override
	public boolean isMasterable() {
		return this.licenseServerStatus.isMasterable();
	}

	@Override
	public boolean isMasterControlConfigured() {
		return this.licenseServerStatus.isMasterControlConfigured();
	}

	/**
	 * Leaves online untouched, so callers set it separately, as unmarshalStatus does; a null
	 * argument makes every delegating getter throw NullPointerException.
	 */
	public void setLicenseServerStatus(ca.obbezo.licenseSystem.exchange.xml.LicenseServerStatus licenseServerStatus) {
		this.licenseServerStatus = licenseServerStatus;
	}

	@Override
	public String getHostName() {
		return this.licenseServerStatus.getHostName();
	}

	/**
	 * Defaults to false, so a status reads as offline until setOnline(true) is called.
	 */
	private boolean online;
	
	@Override
	public boolean isOnline() {
		return this.online;
	}
	
	public void setOnline(boolean isOnline) {
		this.online = isOnline;
	}
	
	public void setServerName(String name) {
		this.licenseServerStatus.setServerName(name);
	}
	
	public void setHostName(String name) {
		this.licenseServerStatus.setHostName(name);
	}
	
	
	@Override
	public String getCurrentServerTime() {
		// Formats the delegate's Calendar with TimeUtil's millisecond formatter.
		return TimeUtil.toString(this.licenseServerStatus.getCurrentServerTime(), TimeUtil.getFormatter_msec());
	}

	
	@Override
	public String getLastAccessGrantOrReleaseTime() {
		// A value of 0 or less is treated as unset and yields an empty string rather than a
		// formatted time; for example 0 gives "", while any positive tick count is formatted.
		if (this.licenseServerStatus.getLastAccessGrantOrReleaseTime() > 0) {
			return TimeUtil.toString(this.licenseServerStatus.getLastAccessGrantOrReleaseTime(), TimeUtil.getFormatter_msec());
		}
		else {
			return "";
		}
	}

	@Override
	public boolean isAuthorizing() {
		return this.licenseServerStatus.isAuthorizing();
	}

	@Override
	public long getCurrentServerTime_Ticks() {
		// Converts the delegate's Calendar to milliseconds since the epoch.
		return this.licenseServerStatus.getCurrentServerTime().getTimeInMillis();
	}
	
	@Override
	public long getLastAccessGrantOrReleaseTime_Ticks() {
		// Returned raw, including values of 0 or less that the string form renders as empty.
		return this.licenseServerStatus.getLastAccessGrantOrReleaseTime();
	}
	
	
	/**
	 * Shared by all instances; in this class it is used only by the constructor.
	 */
	private static ExchangeFactory exchangeFactory = new ExchangeFactory(); 

	@Override
	public String toString() {
		// online is appended separately because it is held here, not in the delegate.
		return new StringBuilder()
		.append("LicenseServerStatusImpl(")
		.append("licenseServerStatus=").append(this.licenseServerStatus)
		.append(", online=").append(this.isOnline())
		.append(")")
		.toString();
	}
}
