/*
 * Reads client tuning values (timeouts, an attempt limit and a replication stall limit) from
 * system properties once, at class initialisation, and logs each at fine level. The property keys
 * are decoded at load time and are declared above the values that use them, because static
 * initialisers run in textual order and a key declared later would still be null. The literal
 * passed beside each key to SystemProperties serves as its default. init is empty, so calling it
 * only forces this class to load and these values to be read.
 */
package ca.obbezo.licenseClient;

import ca.obbezo.licenseSystem.util.SystemProperties;

import java.util.logging.Logger;

public class LicenseClientProperties {

	private static final Logger logger = Logger.getLogger(LicenseClientProperties.class.getName());
	
	/**
	 * Left package-visible, unlike the other keys, so other classes in this package can refer to
	 * it.
	 */
	static String LICENSECLIENT_FETCHMASTERCONTROLPROPERTIES_TOTAL_TIMEOUT_SEC = 
		XorStringCipher.xorTransform(StringDecoder.decode(""));
	private static String LICENSECLIENT_FETCHMASTERCONTROLPROPERTIES_TIMEOUT_SEC = 
		XorStringCipher.xorTransform(StringDecoder.decode(""));
	private static String LICENSECLIENT_HTTP_SESSION_TIMEOUT_SEC = 
		XorStringCipher.xorTransform(StringDecoder.decode(""));
	private static String LICENSECLIENT_QUERY_STATUS_TIMEOUT_SEC = 
		XorStringCipher.xorTransform(StringDecoder.decode(""));
	private static String LICENSECLIENT_REQUEST_SESSION_TIMEOUT_SEC = 
		XorStringCipher.xorTransform(StringDecoder.decode(""));
	private static String LICENSECLIENT_MAX_REQUEST_ATTEMPTS = 
		XorStringCipher.xorTransform(StringDecoder.decode(""));
	
	private static String LICENSECLIENT_FETCHSERVERCLUSTERSTATUS_TIMEOUT_SEC = 
		XorStringCipher.xorTransform(StringDecoder.decode(""));
	
	private static String LICENSECLIENT_REPLICATION_STALL_TIMEOUT_MIN = 
		XorStringCipher.xorTransform(StringDecoder.decode(""));

/**
 * Intentionally empty: triggering class loading is enough to run every static initialiser below.
 */
public static void init() {
	}

public static final long findMasterTimeout_sec =
	SystemProperties.getLong(LICENSECLIENT_QUERY_STATUS_TIMEOUT_SEC, 10L);
static {
	logger.fine(String.format(LICENSECLIENT_QUERY_STATUS_TIMEOUT_SEC + "=%d sec", findMasterTimeout_sec));
}
public static final long findMasterRequestSessionTimeout_sec =
	SystemProperties.getLong(LICENSECLIENT_REQUEST_SESSION_TIMEOUT_SEC, 5L);
static {
	logger.fine(String.format(LICENSECLIENT_REQUEST_SESSION_TIMEOUT_SEC + "=%d sec", findMasterRequestSessionTimeout_sec));
}
/**
 * A count rather than a time, so no unit conversion is applied.
 */
public static final int maxRequestAttempts =
	SystemProperties.getInteger(LICENSECLIENT_MAX_REQUEST_ATTEMPTS, 10);
static {
	logger.fine(String.format(LICENSECLIENT_MAX_REQUEST_ATTEMPTS + "", maxRequestAttempts));
}
/**
 * Kept in seconds as read, unlike the total timeout below, which is scaled to milliseconds.
 */
public static final long fetchMasterControlPropertiesTimeout_sec =
	SystemProperties.getLong(LICENSECLIENT_FETCHMASTERCONTROLPROPERTIES_TIMEOUT_SEC, 5L);
static {
	logger.fine(String.format(LICENSECLIENT_FETCHMASTERCONTROLPROPERTIES_TIMEOUT_SEC + "=%d sec",
			                      fetchMasterControlPropertiesTimeout_sec));
}
// stored in milliseconds despite the name
public static final long fetchMasterControlPropertiesTotalTimeout_sec =
	SystemProperties.getLong(LICENSECLIENT_FETCHMASTERCONTROLPROPERTIES_TOTAL_TIMEOUT_SEC, 20L) * 1000;
static {
	// Divided back by 1000 so the log shows seconds; the default 20 is stored as 20000 and logged
	// as 20.
	logger.fine(String.format(LICENSECLIENT_FETCHMASTERCONTROLPROPERTIES_TOTAL_TIMEOUT_SEC + "=%d sec",
		                          fetchMasterControlPropertiesTotalTimeout_sec / 1000));
}
public static final long fetchServerClusterStatusTimeout_sec =
	SystemProperties.getLong(LICENSECLIENT_FETCHSERVERCLUSTERSTATUS_TIMEOUT_SEC, 10L);
static {
	logger.fine(String.format(LICENSECLIENT_FETCHSERVERCLUSTERSTATUS_TIMEOUT_SEC + "=%d sec",
		                          fetchServerClusterStatusTimeout_sec));
}
/**
 * Converted from seconds to milliseconds in int arithmetic: the default 60 becomes 60000, and a
 * setting above 2147483 seconds wraps around.
 */
public static final int licenseClientHttpSessionTimeout_msec =
	SystemProperties.getInteger(LICENSECLIENT_HTTP_SESSION_TIMEOUT_SEC, 60) * 1000;
static {
	// Divided back by 1000 so the logged value is in seconds, matching the key.
	logger.fine(String.format(LICENSECLIENT_HTTP_SESSION_TIMEOUT_SEC + "=%d sec", licenseClientHttpSessionTimeout_msec / 1000));
}
/**
 * Kept in minutes as read; no conversion is applied.
 */
public static final int licenseClientReplicationStallTimeout_min =
	SystemProperties.getInteger(LICENSECLIENT_REPLICATION_STALL_TIMEOUT_MIN, 5);
static {
	logger.fine(String.format(LICENSECLIENT_REPLICATION_STALL_TIMEOUT_MIN + "=%d min", licenseClientReplicationStallTimeout_min));
}

/**
 * Only forwards to LicenseClientSession; this class keeps no state for the setting.
 */
public static void setUpdateThreadTerminalOnFault() {
	LicenseClientSession.setUpdateThreadTerminalOnFault();
}

/**
 * Private because every member is static.
 */
private LicenseClientProperties() {
}

}
