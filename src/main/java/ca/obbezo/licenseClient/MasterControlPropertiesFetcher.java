/*
 * Fetches master control properties by querying every configured connection point in parallel and
 * keeping the first answer that succeeds. execute builds one callable per point, each running a
 * GetMasterControlPropertiesService over that point's HTTP client. It races them with invokeAny
 * under one timeout and cancels the losers. Results live in fields, so getMasterControlProperties
 * and isSucceeded are read after execute returns, and each execute resets them.
 */
package ca.obbezo.licenseClient;

import ca.obbezo.licenseSystem.exchange.xml.MasterControlPropertiesImpl;
import ca.obbezo.licenseSystem.http.HttpClient2;
import ca.obbezo.licenseSystem.http.HttpConnectionManager;
import ca.obbezo.licenseSystem.http.HttpConnectionPoint;
import ca.obbezo.licenseSystem.masterControl.MasterControlProperties;
import ca.obbezo.licenseSystem.service.GetMasterControlPropertiesService;
import ca.obbezo.licenseSystem.service.Service;
import ca.obbezo.licenseSystem.service.ServiceExecutionException;
import ca.obbezo.licenseSystem.service.impl.GetMasterControlPropertiesServiceImpl2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

/**
 * Gets MasterControlProperties.
 * 
 */
class MasterControlPropertiesFetcher implements Service
{
	private static final Logger logger = Logger.getLogger(MasterControlPropertiesFetcher.class.getName());

	/**
	 * Connection points that are queried concurrently; the first successful
	 * answer is used.
	 */
	private Collection<HttpConnectionPoint> connectionPoints;

	/**
	 * Overall limit in seconds for the whole race across all connection points, not a limit per
	 * point.
	 */
	private long timeoutSeconds;

	private HttpConnectionManager connectionManager;

	// results
	private MasterControlProperties masterControlProperties;
	/**
	 * True only when invokeAny returned a result; interruption, failure of every point or a
	 * timeout leave it false.
	 */
	private boolean succeeded;

	static MasterControlPropertiesFetcher create( HttpConnectionManager connectionManager,
			Collection<HttpConnectionPoint> connectionPoints, long timeoutSeconds )
	{
		MasterControlPropertiesFetcher result = new MasterControlPropertiesFetcher();
		result.connectionManager = connectionManager;
		result.connectionPoints = connectionPoints;
		result.timeoutSeconds = timeoutSeconds;
		return result;
	}

	private MasterControlPropertiesFetcher()
	{
	}

	@Override
	public void execute() throws ServiceExecutionException
	{
		// Reset first, so a failed run leaves freshly created properties instead of those from an
		// earlier run.
		this.masterControlProperties = MasterControlPropertiesImpl.create();
		this.succeeded = false;

		// At most three points are queried at once; further callables wait in the pool's queue
		// until a thread frees.
		ExecutorService gmcpExecutor = Executors.newFixedThreadPool(3, new GmcpThreadFactory());

		List<Callable<MasterControlProperties>> callables = new ArrayList<Callable<MasterControlProperties>>();
		for( HttpConnectionPoint connectionPoint : this.connectionPoints )
		{
			// Clients are obtained up front on the calling thread; only the service call runs in
			// the pool.
			HttpClient2 httpClient = this.connectionManager.getHttpClient(connectionPoint);
			callables.add(new MasterControlPropertiesCallable(httpClient));
		}

		try
		{
			// invokeAny returns the first callable to finish without throwing and cancels the
			// rest. ExecutionException means every callable threw. connectionPoints must not be
			// empty, because invokeAny rejects an empty task list with IllegalArgumentException.
			this.masterControlProperties = gmcpExecutor.invokeAny(callables, this.timeoutSeconds, TimeUnit.SECONDS);
			this.succeeded = true;
		}
		catch (InterruptedException e)
		{
			logger.fine("interrupted");
		}
		catch (ExecutionException e)
		{
			logger.warning(e.getMessage());
		}
		catch (TimeoutException e)
		{
			logger.fine(String.format("timed out after %d seconds", this.timeoutSeconds));
		}
		finally
		{
			// shutdownNow interrupts any callable still running, for example after a timeout, and
			// lets the pool's threads end.
			gmcpExecutor.shutdownNow();
		}
	}

	static final class GmcpThreadFactory implements ThreadFactory
	{
		private String threadName;
		private static AtomicInteger threadCounter = new AtomicInteger(1);

		GmcpThreadFactory()
		{
			// The counter is static and shared by all factories, so each execute gets a new
			// number: the first pool is gmcp-1, the next gmcp-2. Every thread from one factory
			// carries that same name.
			int threadNum = GmcpThreadFactory.threadCounter.getAndIncrement();
			this.threadName = String.format("gmcp-%d", threadNum);
		}

		@Override
		public Thread newThread(Runnable runnable)
		{
			Thread result = new Thread(runnable, this.threadName);
			result.setDaemon(true);
			return result;
		}
	}

	/**
	 * Responsible for getting the MasterControlProperties from a particular
	 * connection point.
	 * 
	 */
	static final class MasterControlPropertiesCallable implements Callable<MasterControlProperties>
	{
		private final HttpClient2 httpClient;

		MasterControlPropertiesCallable(HttpClient2 httpClient)
		{
			this.httpClient = httpClient;
		}

		@Override
		public MasterControlProperties call() throws Exception
		{
			GetMasterControlPropertiesService gmcpExec = GetMasterControlPropertiesServiceImpl2.create(this.httpClient);
			gmcpExec.execute();
			return gmcpExec.getMasterControlProperties();
		}
	}

	/**
	 * 
	 * @return Returns the MasterControlProperties fetched from the connection
	 *         points, or default properties if the fetch did not succeed.
	 */
	public final MasterControlProperties getMasterControlProperties()
	{
		return this.masterControlProperties;
	}

	/**
	 * 
	 * @return Whether or not the fetch succeeded.
	 */
	public final boolean isSucceeded()
	{
		return this.succeeded;
	}
}
