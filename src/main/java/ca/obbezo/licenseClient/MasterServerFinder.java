/*
 * Finds which configured server is currently master by polling each server's status executor in
 * parallel until one reports itself master. It then matches the reported name back to the
 * configured list. execute races one MasterStatusPoller per server under an overall timeout and
 * stores a clone of the matching bean, which getMasterServer returns afterwards. On timeout,
 * interruption or failure, that result stays null.
 */
package ca.obbezo.licenseClient;

import ca.obbezo.licenseClient.exceptions.LicenseClientException;
import ca.obbezo.licenseSystem.exchange.xml.MasterControlServerBean;
import ca.obbezo.licenseSystem.service.Service;
import ca.obbezo.licenseSystem.service.ServiceExecutionException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

import org.apache.commons.lang.Validate;

/**
 * Finds and returns the MasterControlServerBean of the master node.
 */
class MasterServerFinder implements Service
{
	private final static Logger logger = Logger.getLogger(MasterServerFinder.class.getName());

	// input
	private Collection<MasterControlServerBean> servers;
	private long timeoutSeconds;
	/**
	 * Keyed by the same beans as servers; each poller gets the executor found under its server.
	 */
	private Map<MasterControlServerBean, LicenseServerStatusExec> statusExecs;

	// output
	private MasterControlServerBean masterServer;

	private MasterServerFinder()
	{
	}

	static MasterServerFinder create( Collection<MasterControlServerBean> servers,
			Map<MasterControlServerBean, LicenseServerStatusExec> statusExecs, long timeoutSeconds )
	{
		MasterServerFinder result = new MasterServerFinder();
		result.servers = servers;
		result.statusExecs = statusExecs;
		result.timeoutSeconds = timeoutSeconds;
		return result;
	}

	@Override
	public void execute() throws ServiceExecutionException
	{
		this.masterServer = null;

		// Three threads run pollers. A poller loops until it sees a master, so servers beyond the
		// third are polled only after an earlier poller ends by throwing.
		ExecutorService mpExecutor = Executors.newFixedThreadPool(3, new FmThreadFactory());
		List<Callable<LicenseServerStatus>> statusCallables = new ArrayList<Callable<LicenseServerStatus>>();
		for( MasterControlServerBean server : this.servers )
		{
			statusCallables.add(new MasterStatusPoller(this.statusExecs.get(server)));
		}

		try
		{
			// invokeAny yields the first poller to return. Pollers return only master statuses, so
			// this is the first server to report itself master within the timeout.
			LicenseServerStatus master = mpExecutor.invokeAny(statusCallables, this.timeoutSeconds, TimeUnit.SECONDS);
			Validate.notNull(master, "status was null");
			Validate.isTrue(master.isMaster(), "server return not master");
			// Use the first configured server whose name matches the master's.
			for( MasterControlServerBean server : this.servers )
			{
				// Names are compared with compareNames rather than equals, and the first
				// configured bean that matches is stored as a clone.
				if( MasterControlServerBean.compareNames(server.getServerName(), master.getServerName()) )
				{
					this.masterServer = server.clone();
					return;
				}
			}
			Validate.isTrue(false, "server name not in list?");
		}
		catch (InterruptedException e)
		{
			logger.warning("interrupted");
		}
		catch (ExecutionException e)
		{
			logger.warning(e.getMessage());
		}
		catch (TimeoutException e)
		{
			logger.info("timed out");
		}
		finally
		{
			// Interrupts pollers that are still sleeping or polling; otherwise they would keep
			// looping on their daemon threads.
			mpExecutor.shutdownNow();
		}
	}

	static final class FmThreadFactory implements ThreadFactory
	{
		private String threadName;
		private static AtomicInteger threadCounter = new AtomicInteger(1);

		FmThreadFactory()
		{
			int threadNum = FmThreadFactory.threadCounter.getAndIncrement();
			this.threadName = String.format("fm-%d", threadNum);
		}

		public Thread newThread(Runnable runnable)
		{
			Thread result = new Thread(runnable, this.threadName);
			result.setDaemon(true);
			return result;
		}
	}

	static final class MasterStatusPoller implements Callable<LicenseServerStatus>
	{
		private LicenseServerStatusExec statusExec;

		MasterStatusPoller( LicenseServerStatusExec statusExec )
		{
			this.statusExec = statusExec;
		}

		/**
		 * Polls once a second until the executor reports master. A LicenseClientException is
		 * logged and retried, and any other exception ends this poller. Interruption from
		 * shutdownNow or cancellation ends it when Thread.sleep throws InterruptedException.
		 */
		private LicenseServerStatus awaitMaster() throws InterruptedException
		{
			while( true )
			{
				LicenseServerStatus status;
				try
				{
					status = this.statusExec.get();
					if( status.isMaster() )
					{
						return status;
					}
				}
				catch (LicenseClientException e)
				{
					logger.finest(e.getMessage());
				}
				Thread.sleep(1000L);
			}
		}

		public LicenseServerStatus call() throws Exception
		{
			return this.awaitMaster();
		}
	}

	public final MasterControlServerBean getMasterServer()
	{
		return this.masterServer;
	}
}
