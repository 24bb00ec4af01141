/*
 * Runs the license check repeatedly on a daemon thread by asking the callback bridge to update
 * features. A check failure leaves the worker as an unchecked exception. On any uncaught exception
 * the thread group logs it and reports every requested feature as deauthorized with reason ERROR;
 * the exiting variant then ends the JVM. The session, exchange factory and callback bridge must be
 * set before the thread runs. Starts and ends are logged at FINE with a count shared by all
 * instances.
 */
package ca.obbezo.licenseClient;

import ca.obbezo.licenseClient.exceptions.LicenseClientException;
import ca.obbezo.licenseSystem.exchange.DenialReasonCode;
import ca.obbezo.licenseSystem.exchange.ExchangeFactory;
import ca.obbezo.licenseSystem.session.IClientSession;
import ca.obbezo.licenseSystem.thread.ThreadIntervalBase;
import ca.obbezo.licenseSystem.util.IThreadWorker;
import ca.obbezo.licenseSystem.util.LoggerUtils;

import com.google.common.base.Throwables;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

final class LicenseCheckThread extends ThreadIntervalBase {
	
	/**
	 * Ends the whole JVM with status 500, not just this thread.
	 */
	public static void exit() {
  	    System.exit(500); 
  	}

  	/**
  	 * Inner class, so it binds to the enclosing check thread. It logs at SEVERE with the session
  	 * prefix and deauthorizes everything, but leaves the process running.
  	 */
  	class ErrorThreadGroup extends ThreadGroup {

		private LicenseCheckThread owner;
		
		public ErrorThreadGroup() {
			super(StringTable.strings[0]);
    		owner = LicenseCheckThread.this;
		}
		
    	@Override
    	public void uncaughtException(Thread t, Throwable e) {
    		owner.logError(StringTable.strings[1], e);
    		owner.deauthorizeAll(DenialReasonCode.ERROR);
    	}
    	
    }
	
	final class ExitingThreadGroup extends ErrorThreadGroup {
		public ExitingThreadGroup() {
		}
		
    	@Override
    	public final void uncaughtException(Thread t, Throwable e) {
    		super.uncaughtException(t, e);
    		exit();
    	}
	}
   
	
	static final class WorkerTask implements IThreadWorker {
    	private LicenseCheckThread owner;

		public final boolean doWork() {
    	      try {
    	        this.owner.runCheck();
    	      } catch (LicenseClientException e) {
    	       // propagate wraps the checked exception in a RuntimeException and throws it, so the
    	       // return below is reached only after a successful check.
    	       Throwables.propagate(e);
    	      }
    	      	      
    	      return true;
    	}
    	
    	final void setOwner(LicenseCheckThread owner) {
    		this.owner = owner;
    	}
	}
	
	
	
	protected LicenseCheckThread(boolean exitOnUncaught) {
		super(1000L);
		this.doSystemExit = false;
	    worker = new WorkerTask();
	    worker.setOwner(this);
	    
	    setWorker(worker);
	    setDaemon(true);
    	if (exitOnUncaught)
    		setThreadGroup(new ExitingThreadGroup());
    	else
    		setThreadGroup(new ErrorThreadGroup());
    };
	    
	private static final Logger logger = Logger.getLogger(XorStringCipher.xorTransform(StringDecoder.decode("")));
	private static final AtomicInteger threadCount = new AtomicInteger();
	private LicenseClient2.CallbackBridge callbackBridge;
	private IClientSession session;
	private ExchangeFactory exchangeFactory;
  	private WorkerTask worker;	
  	
	final void logError(String message, Throwable t) {
		logger.log(Level.SEVERE, prefixSessionId(message),t);
	}
	
	protected final void deauthorizeAll(DenialReasonCode reasonCode) {
	    // Builds one deauthorization per requested feature, from its feature and request id, all
	    // with the same reason code. No requested features gives an empty set, which is still
	    // passed on.
	    Set<DeAuthorizedFeature> auths = new HashSet<>();
	    
	    
	    for (RequestedFeature rf : this.callbackBridge.getRequestedFeatures())
	    {
	      ca.obbezo.licenseSystem.exchange.xml.DeAuthorizedFeature deAuthorizedFeature = this.exchangeFactory.createDeAuthorizedFeature(rf.getFeature(), rf.getRequestId(), reasonCode);

	      DeAuthorizedFeatureImpl deauthorization = new DeAuthorizedFeatureImpl();
	      deauthorization.setDeAuthorizedFeature(deAuthorizedFeature);
	      auths.add(deauthorization);
	    }
		// Once exit has been requested, the bridge is not called.
		if(!isExitSet())
	        this.callbackBridge.deauthorize(auths);

	}

	protected final void postWork() {
		logFine(String.format("End %s (%d)", getName(),threadCount.decrementAndGet()));
	}

	private String prefixSessionId(String strg) {
		return LoggerUtils.prefixMessageWithSessionId(strg, null == this.session ? null : this.session.getSessionId());
	}

	protected final void preWork() {		
		// The count goes up here and down in postWork, and the name is the new count. For example,
		// if threads 1 and 2 start and one ends, the next start is also named "2".
		int ix = threadCount.incrementAndGet();
		setName(""+ix);
		logFine(String.format("Start %s (%d)", getName(), ix));
	}

	public final void setSession(IClientSession session) {
    	this.session = session;
    }
	
	public final void setExchangeFactory(ExchangeFactory exchangeFactory) {
	    this.exchangeFactory = exchangeFactory;
	}

	@Override
	public final void setExit() {
		super.setExit();
	}
	
	public final void setCallbackBridge(LicenseClient2.CallbackBridge callbackBridge) {
	    this.callbackBridge = callbackBridge;
	}

	private void logFine(String msgPart) {
		// Blank messages are dropped without logging.
		if (StringUtils.isNotBlank(msgPart)) {
			String msg = prefixSessionId(msgPart);
			logger.fine(msg);
		}
	}
	
	final void runCheck() throws LicenseClientException {
	     this.callbackBridge.updateFeatures(this);
	}
	
	@Override
	public final void setInterval(long interval_ms) {
		logFine(XorStringCipher.xorTransform(StringDecoder.decode("")) + interval_ms);
		super.setInterval(interval_ms);
	}
}
