/*
 * Creates license clients, server consoles and requested features. Constructing a factory
 * initializes LicenseClientProperties, logs the client version when one is set, and then runs the
 * current verifier, which by default passes LicenseClientFactory and CONSTANTS to
 * ClasspathVerifier.verify. setCTV replaces that verifier only after a class named by a decoded
 * string loads and instantiates. Because the verifier is static, the change affects every factory
 * constructed afterwards.
 */
package ca.obbezo.licenseClient;

import ca.obbezo.licenseSystem.CONSTANTS;
import ca.obbezo.licenseSystem.Feature;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

public class LicenseClientFactory {

  private static final Logger logger = Logger.getLogger(LicenseClientFactory.class.getName());
  
  // Default verifier, run each time a factory is constructed.
  private static CTV verifier = new CTV() {
        
    @Override
    public void exec() {
      ClasspathVerifier.verify(LicenseClientFactory.class, CONSTANTS.class);
    }
  };
  
  /**
   * Replaces the verifier run by the factory constructor.
   */
  public static void setCTV(CTV ctv) {
    // A null verifier fails here, before the class check.
    Validate.notNull(ctv);
    try {
      // Fails unless the decoded class can be loaded and instantiated.
      String preLic = StringDecoder.decode(""); 
      Class.forName(XorStringCipher.xorTransform(preLic)).newInstance();
    } catch (Exception e) {
      // Any failure, such as the class not being found, becomes an IllegalAccessError, and the
      // verifier is left unchanged.
      throw new IllegalAccessError();
    }
    verifier = ctv;
  }
  
  public LicenseClientFactory() {
    LicenseClientProperties.init();
    if (StringUtils.isNotBlank(LicenseClientVersion.get())) {
      String preReadyVersion = StringDecoder.decode(""); 
      logger.info(XorStringCipher.xorTransform(preReadyVersion) + LicenseClientVersion.get());
    }
    // Runs last, after the properties are loaded; an exception from the verifier aborts
    // construction.
    verifier.exec();
  }
  
  /**
   * Fail over is on unless the decoded system property is set to true.
   */
  public LicenseClient createLicenseClient(String host, int port) {
    boolean failOver = true;
    String preSysProp = StringDecoder.decode("");
    // Boolean.getBoolean is true only when the named system property equals true, ignoring case,
    // so any other value or an unset property keeps failover on.
    if (Boolean.getBoolean(XorStringCipher.xorTransform(preSysProp))) {
      failOver = false;
    }
    
    return LicenseClientImpl.create(host, port, failOver, false);
  }
  
  static public interface CTV {
    void exec();
  }
  
  public LicenseServerConsole createLicenseServerConsole(String host, int port) {
    return LicenseServerConsoleImpl.create(host, port);
  }
  
  public RequestedFeature createRequestedFeature(Feature f) {
    return RequestedFeatureImpl.create(f);
  }

  public RequestedFeature createRequestedFeature(Feature f, Set<Long> accessIds, Set<String> accessParameters) {
    return RequestedFeatureImpl.create(f, accessIds, accessParameters);
  }

  public RequestedFeature createRequestedFeature(String feature) {
    return RequestedFeatureImpl.create(feature);
  }

  public RequestedFeature createRequestedFeature(String feature, Set<Long> accessIds, Set<String> accessParameters) {
    return RequestedFeatureImpl.create(feature, accessIds, accessParameters);
  }

 /**
   * Convenience method to create a client that will use a single server that does not fail over.
   */
  public LicenseClient createLicenseClient_noFailover(String host, int port) {
    return LicenseClientImpl.create(host, port, false, false);
  }

  public LicenseClientForReplication createLicenseClientForReplication(String host, int port) {
    // Differs from createLicenseClient_noFailover only in the last flag passed to
    // LicenseClientImpl.create.
    return LicenseClientImpl.create(host, port, false, true);
  }
  
  public RequestedFeature createRequestedFeature(ca.obbezo.licenseSystem.exchange.xml.RequestedFeature v) {
    // The access ids and parameters are copied into new lists before being passed on.
    List<Long> accessIds = new ArrayList<Long>(v.getAccessIds());
    List<String> accessParameters = new ArrayList<String>(v.getAccessParameters());
    return RequestedFeatureImpl.createWithAccess(v.getFeature(), accessIds, accessParameters, v.getRequestId());
  }

}
