/*
 * Copies access grants, releases and replication-control requests to an alternate license server
 * in the background. Each call wraps its request in a task and submits it to a single
 * daemon-thread executor, so tasks run one at a time in submission order. While replication is
 * stopped, calls only log a warning and the work is dropped. Each task retries through the shared
 * SessionLicenseClient, pausing retryDelayMillis between attempts, until it succeeds, meets a
 * final denial, is interrupted or passes the stall timeout. Out-of-sync and stalled outcomes go to
 * the ReplicateErrorNotifier. Instances get their exchange client only from create, and
 * startReplication must run before work is accepted.
 */
package ca.obbezo.licenseClient;

import ca.obbezo.licenseClient.exceptions.LicenseClientException;
import ca.obbezo.licenseSystem.exchange.DenialReasonCode;
import ca.obbezo.licenseSystem.exchange.ExchangeFactory;
import ca.obbezo.licenseSystem.exchange.xml.AccessRequest;
import ca.obbezo.licenseSystem.exchange.xml.ReleaseRequest;
import ca.obbezo.licenseSystem.exchange.xml.ReplicationControlRequest;
import ca.obbezo.licenseSystem.exchange.xml.ReplicationControlRequestReply;
import ca.obbezo.licenseSystem.util.TimeUtil;

import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.apache.commons.lang.Validate;

final class ThreadedReplicator implements AlternateServerReplicatorClient
{
    /**
     * Hands each newly built access request to the replicate info, which may change it before it
     * is sent.
     */
    static final class ReplicateInfoHook implements AccessRequestPostCreateHook
    {
        private AlternateServerReplicateInfo info;
        
        ReplicateInfoHook(AlternateServerReplicateInfo info)
        {
            this.info = info;
        }
        
        @Override
        public final void call(AccessRequest access)
        {
            info.setFromAccessRequestFromClient(access);
        }
    }
    
    final class AccessGrantReplicationTask extends ReplicationTask
    {
        /**
         * Holds the enclosing replicator only so that log lines can read its exchange client's
         * server address.
         */
        private ThreadedReplicator owner;
        private AlternateServerReplicateInfo info;
        private Set<RequestedFeature> features;
        
        AccessGrantReplicationTask(
            final LicenseExchangeClient exchangeClient,
            final ReplicateErrorNotifier notifier, 
            final Set<RequestedFeature> features,
            final AlternateServerReplicateInfo info)
        {
            super(exchangeClient, notifier);
            owner = ThreadedReplicator.this;
            this.info = info;
            this.features = features;
        }
        
        @Override
        public final void run()
        {
            while(true)
            {
                // A fresh request and a fresh hook are built on every attempt, so each retry
                // carries the hook's current changes.
                AccessRequest accessRequest = exchangeClient.createAccessRequest(
                    features, new ReplicateInfoHook(info));
                try
                {
                    RequestResult result = exchangeClient.sendAccessRequest(accessRequest);
                    // An empty denied list means the grant was replicated, and the loop ends.
                    if (result.getDeniedFeatures().isEmpty())
                    {
                        break;
                    }
                    else 
                    {
                        // Only the first denied feature decides the outcome. Other denials in the
                        // same result are not inspected.
                        DeniedFeature deniedFeature = result.getDeniedFeatures().iterator().next();
                        DenialReasonCode drc = deniedFeature.getDenialReasonCode();
                        // SERVER_NOT_MASTER ends the task at FINE level without notifying anyone.
                        if (drc == DenialReasonCode.SERVER_NOT_MASTER)
                        {
                            logger.fine(owner.exchangeClient.getServerAddress() + " " + String.format(
                                XorStringCipher.xorTransform(StringDecoder.decode("")),
                                accessRequest));
                            break;
                        }
                        else
                        {
                            // NO_SERVER is the only denial that falls through to the stall check
                            // and a retry.
                            if (drc == DenialReasonCode.NO_SERVER)
                            {
                                logger.fine(owner.exchangeClient.getServerAddress() + " " + String.format(
                                    XorStringCipher.xorTransform(StringDecoder.decode("")),
                                    accessRequest, result));
                            }
                            else
                            {
                                // MAX_IN_USE is logged as severe and ends the task without
                                // notifying. Every other reason code is logged and reported out of
                                // sync through the notifier.
                                if (drc == DenialReasonCode.MAX_IN_USE)
                                {
                                    logger.severe(owner.exchangeClient.getServerAddress() + " " + String.format(
                                        XorStringCipher.xorTransform(StringDecoder.decode("")),
                                        accessRequest, result));
                                    break;
                                }
                                
                                logger.severe(owner.exchangeClient.getServerAddress() + " " + String.format(
                                    XorStringCipher.xorTransform(StringDecoder.decode("")),
                                    accessRequest, result));
                                notifier.outOfSync(result);
                                break;
                            }
                        }
                    }
                }
                catch (LicenseClientException e)
                {
                    // Exchange failures are retried. SessionLicenseClient has already dropped its
                    // session, so the next attempt reconnects.
                    logger.fine(owner.exchangeClient.getServerAddress() + " " + String.format(
                        XorStringCipher.xorTransform(StringDecoder.decode("")),
                        e.getMessage(), accessRequest));
                }
                
                // The stall clock starts when the task is constructed, not when it first runs, so
                // time spent queued behind other tasks counts toward the timeout.
                if (isStalled())
                {
                    logger.severe(owner.exchangeClient.getServerAddress() + " " + String.format(
                        XorStringCipher.xorTransform(StringDecoder.decode("")),
                        accessRequest));
                    notifier.stalled();
                    break;
                }
                
                logger.fine(owner.exchangeClient.getServerAddress() + " " + String.format(
                    XorStringCipher.xorTransform(StringDecoder.decode("")),
                    accessRequest));
                try
                {
                    Thread.sleep(retryDelayMillis);
                }
                catch (InterruptedException e)
                {
                    // Restores the interrupt flag, which shutdownNow sets, so the executor thread
                    // can see it, then stops retrying.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
    }
    
    /**
     * Shared base for the retrying tasks. It holds the exchange client and notifier and records
     * the creation time used by the stall check.
     */
    static abstract class ReplicationTask implements Runnable
    {
        private static final long MILLIS_PER_SECOND = 1000;
        private static final long SECONDS_PER_MINUTE = 60;
        // Stall timeout in milliseconds
        private static final long TIMEOUT = 
        		LicenseClientProperties.licenseClientReplicationStallTimeout_min * SECONDS_PER_MINUTE * MILLIS_PER_SECOND;
        /**
         * Set once, when the task object is created.
         */
        private long startedAtSeconds = TimeUtil.getSecondsFromEpoch();
        final ReplicateErrorNotifier notifier;
        final LicenseExchangeClient exchangeClient;
        
        ReplicationTask(LicenseExchangeClient exchangeClient, ReplicateErrorNotifier notifier)
        {
            this.exchangeClient = exchangeClient;
            this.notifier = notifier;
        }
        
        final boolean isStalled()
        {
            // Whole elapsed seconds are converted to milliseconds and compared with TIMEOUT, which
            // is the configured minutes times 60,000. For example, 10 minutes gives 600,000 ms, so
            // the task stalls once more than 600 seconds have passed.
            long deltaSeconds = TimeUtil.getSecondsFromEpoch() - startedAtSeconds;
            return deltaSeconds * MILLIS_PER_SECOND > TIMEOUT;
        }
    }

    final class ReplicationControlTask extends ReplicationTask
    {
        private ThreadedReplicator owner;
        private ReplicationControlRequest request;
        
        ReplicationControlTask(final LicenseExchangeClient exchangeClient,
            final ReplicateErrorNotifier notifier,
            final ReplicationControlRequest request)
        {
            super(exchangeClient, notifier);
            owner = ThreadedReplicator.this;
            this.request = request;
        }
        
        @Override
        public final void run()
        {
            while (true)
            {
                try
                {
                    // Any call that returns without an exception ends the loop. The reply is
                    // discarded, because replicationControl has already answered its caller.
                    exchangeClient.sendReplicationControl(request);
                    break;
                }
                catch (LicenseClientException e)
                {
                    logger.fine(owner.exchangeClient.getServerAddress() + " " + String.format(
                        XorStringCipher.xorTransform(StringDecoder.decode("")),
                        e.getMessage(), request));
                }
                
                if (isStalled())
                {
                    logger.severe(owner.exchangeClient.getServerAddress() + " " + String.format(
                        XorStringCipher.xorTransform(StringDecoder.decode("")),
                        request));
                    notifier.stalled();
                    break;
                }
                
                try
                {
                    Thread.sleep(retryDelayMillis);
                }
                catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
    }
    
    /**
     * Runs the same retry loop as ReplicationControlTask, but sends a release request each time.
     */
    final class ReleaseTask extends ReplicationTask
    {
        private ReleaseRequest request;
        private ThreadedReplicator owner;
        
        ReleaseTask(
            final LicenseExchangeClient exchangeClient,
            final ReplicateErrorNotifier notifier,
            final ReleaseRequest request)
        {
            super(exchangeClient, notifier);
            owner = ThreadedReplicator.this;
            this.request = request;
        }
                
        @Override
        public final void run()
        {
            while(true)
            {
                try
                {
                    exchangeClient.sendRelease(request);
                    break;
                }
                catch (LicenseClientException e)
                {
                    logger.fine(owner.exchangeClient.getServerAddress() + " " + String.format(
                        XorStringCipher.xorTransform(StringDecoder.decode("")),
                        e.getMessage(), request));
                }
                
                if (isStalled())
                {
                    logger.severe(owner.exchangeClient.getServerAddress() + " " + String.format(
                        XorStringCipher.xorTransform(StringDecoder.decode("")),
                        request));
                    notifier.stalled();
                    break;
                }
                
                try
                {
                    Thread.sleep(retryDelayMillis);
                }
                catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
    }
	
	/**
	 * Static and shared by all instances. It is used only to build the immediate success reply in
	 * replicationControl.
	 */
	private static ExchangeFactory exchangeFactory = new ExchangeFactory();
    /**
     * The default notifier ignores both events until setReplicateNotifier replaces it. Each task
     * captures the notifier current at submission, so a replacement only affects later tasks.
     */
    private ReplicateErrorNotifier replicateErrorNotifier = new ReplicateErrorNotifier()
    {
        @Override
        public final void outOfSync(RequestResult result)
        {
        }
        
        @Override
        public final void stalled()
        {
        }
    };
    
    /**
     * Static, so all instances and tasks wait the same delay between attempts. It is read at each
     * sleep.
     */
    private static int retryDelayMillis = 1000;

    private static final String stopMessage = XorStringCipher.xorTransform(StringDecoder.decode(
		""
    ));

    private static final String startMessage = XorStringCipher.xorTransform(StringDecoder.decode(
		""
    ));
    private static final String notRunningMessage = XorStringCipher.xorTransform(StringDecoder.decode(
		""
    ));
    private static final Logger logger = Logger.getLogger(XorStringCipher.xorTransform(StringDecoder.decode(
		""
	)));
	
	/**
	 * Gives the replicator its own SessionLicenseClient bound to the given connection source. The
	 * executor stays null until startReplication.
	 */
	public static AlternateServerReplicatorClient create(ServerConnectionSource primarySessionConnector)
	{
	    SessionLicenseClient sessionLicenseClient = new SessionLicenseClient();
	    sessionLicenseClient.setConnectionManager(primarySessionConnector);
		ThreadedReplicator replicator = new ThreadedReplicator();
		replicator.exchangeClient = sessionLicenseClient;
		return replicator;
	}
	
    /**
     * Null while replication is stopped. Only startReplication and shutdownExecutor change it.
     */
    private ExecutorService executor;
    private LicenseExchangeClient exchangeClient;
	
	private void logInfo(String msg)
	{
		logger.info(exchangeClient.getServerAddress() + " " + msg);
	}
	
    private void logWarning(String msg)
    {
        logger.warning(exchangeClient.getServerAddress() + " " + msg);
    }
    
    @Override
    public final synchronized void replicateAccessGrant(Set<RequestedFeature> features, AlternateServerReplicateInfo info)
    {
		// Submission returns at once. The grant is sent later on the replicator thread.
		if (executor != null)
		{
		    AccessGrantReplicationTask accessGrantReplicationTask = new AccessGrantReplicationTask(
		        exchangeClient,
		        replicateErrorNotifier,
		        features,
		        info);
		    
		    executor.submit(accessGrantReplicationTask);
		}
		else
		{
	        logWarning(notRunningMessage);
		}
	}
	
    @Override
    public final synchronized void replicateRelease(ReleaseRequest request)
    {
		if (executor != null)
		{
		    ReleaseTask releaseTask = new ReleaseTask(
		        exchangeClient,
		        replicateErrorNotifier,
		        request);

		    executor.submit(releaseTask);
		}
		else
		{
	        logWarning(notRunningMessage);
		}
	}
	
    @Override
    public final ReplicationControlRequestReply replicationControl(
        final ReplicationControlRequest request, 
        final boolean isReplicate) 
        throws LicenseClientException
    {
		// When isReplicate is true, the request is queued and the caller gets a success reply
		// built locally, even if the task was not queued or later fails. Otherwise the request is
		// sent on the calling thread, and the server's reply or exception is returned.
		if (isReplicate)
		{
			if (executor != null)
			{
			    ReplicationControlTask replicateControlTask = 
			        new ReplicationControlTask(
			            exchangeClient,
			            replicateErrorNotifier,
			            request);

			    executor.submit(replicateControlTask);
			}
			else
			{
		        logWarning(notRunningMessage);
			}
			
            ReplicationControlRequestReply reply = exchangeFactory.createReplicationControlRequestReply();
            reply.setSuccess(true);
            return reply;
		}
		else
		{
			return exchangeClient.sendReplicationControl(request);
		}
	}

    @Override
    public final void setReplicateNotifier(ReplicateErrorNotifier notifier)
    {
        // A null notifier is rejected with IllegalArgumentException, so tasks never receive a null
        // notifier.
        Validate.notNull(notifier);
        replicateErrorNotifier = notifier;
    }

	private void shutdownExecutor()
	{
        if (executor == null)
        {
            return;
        }
        
		logInfo(stopMessage);
		// Interrupts the running task and discards tasks still queued, then waits up to two
		// seconds for the thread to end.
		executor.shutdownNow();

		try
		{
			if (!executor.awaitTermination(2, TimeUnit.SECONDS))
			{
				logger.warning("");
			}	
		}
		catch (InterruptedException e)
		{
			// If this thread is interrupted while waiting, shutdown is requested again and the
			// interrupt flag is restored rather than lost.
			executor.shutdownNow();
            Thread.currentThread().interrupt();
		}
		finally
		{
			// Cleared in finally, so the replicator reads as stopped even when the wait times out
			// or is interrupted. A task still running past that point keeps going on its old
			// thread.
			executor = null;
		}
	}
	
	@Override
	public final synchronized void startReplication()
	{
        // Discards any queued work from a previous executor before a new one is made.
        shutdownExecutor();
        Validate.isTrue(executor == null);
        logInfo(startMessage);

        executor = Executors.newSingleThreadExecutor(new ThreadFactory()
        {
            @Override
            public final Thread newThread(Runnable runnable)
            {
                Thread thread = new Thread(runnable, "replicator");
                // Daemon threads do not keep the JVM alive, so replication still pending at exit
                // is lost.
                thread.setDaemon(true);
                return thread;
            }
        });
	}
	
    @Override
	public final synchronized void stopReplication()
	{
	    // Leaves the replicator reusable: a later startReplication creates a new executor.
	    shutdownExecutor();
	}
}
