/*
 * Queries the status of every configured license server in parallel and collects one status per
 * server, reporting servers that fail or time out as offline. create stores the connection sources
 * and copies the timeout from LicenseClientProperties. execute wraps each source in a
 * StatusFetchCallable, runs the callables on a three-thread daemon pool under one shared deadline,
 * and fills statusList. getStatusList returns an immutable copy of that list, so execute must run
 * first or the copy is empty.
 */
package ca.obbezo.licenseClient;

import ca.obbezo.licenseClient.exceptions.LicenseClientException;
import ca.obbezo.licenseSystem.service.Service;
import ca.obbezo.licenseSystem.service.ServiceExecutionException;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

public class FetchServerClusterStatus implements Service {

  private static final Logger logger;

  static {
    logger = Logger.getLogger(FetchServerClusterStatus.class.getName());
  }
  
  public static FetchServerClusterStatus create(List<ServerConnectionSource> ccms, int clientVersion) {
    FetchServerClusterStatus self = new FetchServerClusterStatus();
    self.ccms = ccms;
    self.clientVersion = clientVersion;
    // The timeout is read once here, so later changes to the property do not affect this instance.
    self.fetchServerClusterStatusTimeout_sec = LicenseClientProperties.fetchServerClusterStatusTimeout_sec;
    return self;
  }
  
  private static LicenseServerStatus createLicenseServerStatusOffline(String hostname) {
    LicenseServerStatusImpl s =  new LicenseServerStatusImpl();
    s.setOnline(false);
    s.setHostName(hostname);
    return s;
  }

  /**
   * At most three fetches run at once. With five sources, two wait in the queue and must still
   * finish inside the same deadline, or they are cancelled and reported offline.
   */
  private static final int NTHREDS = 3;

  /*
   * Creates daemon threads.
   */
  static final class DaemonThreadFactory implements ThreadFactory {
    private static AtomicInteger threadCounter = new AtomicInteger(1);
    /**
     * The counter advances once per factory, not per thread, so every thread from one factory gets
     * the same name.
     */
    private String threadNamePrefix = String.format("", threadCounter.getAndIncrement());
    public final Thread newThread(Runnable r) {
      Thread t = new Thread(r, threadNamePrefix);
      t.setDaemon(true);
      return t;
    }
  }

  /*
   * Fetches the status of one server; a server that cannot be reached
   * is reported as offline.
   */
  static final class StatusFetchCallable implements Callable {

    private final LicenseServerStatusExec statusExec;
    private final String hostName;

    StatusFetchCallable(LicenseServerStatusExec statusExec, String hostname) {
      this.statusExec = statusExec;
      this.hostName = hostname;
    }

    /**
     * A LicenseClientException means the server could not be reached, so it yields an offline
     * status instead of a failure. Any other throwable, errors included, is wrapped here and later
     * surfaces from Future.get as an ExecutionException.
     */
    private LicenseServerStatus fetchStatus() throws ServiceExecutionException {
      try {
        return statusExec.get();
      } catch (LicenseClientException e) {
        // server is offline
        // return a status with the info I have.
        return createLicenseServerStatusOffline(hostName);
      } catch (Throwable t) {
        throw new ServiceExecutionException(t);
      }
    }

    @Override
    public final Object call() throws Exception {
      return fetchStatus();
    }
  }

  private long fetchServerClusterStatusTimeout_sec;

  private FetchServerClusterStatus() {
  }

  public void execute() throws ServiceExecutionException {    
    // A new pool is created on every call, and the finally block shuts it down so no worker
    // outlives execute.
    ExecutorService executor = Executors.newFixedThreadPool(NTHREDS, new DaemonThreadFactory());

    // Construct list of callables
    List<Callable<LicenseServerStatus>> callables = new ArrayList<Callable<LicenseServerStatus>>();

    for (ServerConnectionSource ccm : ccms) {
      LicenseServerStatusExec statusExec = FailoverStatusExec.create(ccm, clientVersion);
      Callable<LicenseServerStatus> callable = new StatusFetchCallable(
          statusExec, ccm.getServer().getUrl().getHost()
      );
      callables.add(callable);
    }
    
    // Invoke all callables with timeout.
    try {

      // invokeAll returns once every task has finished or the timeout has passed, cancelling any
      // task still running, so each future is already done when get is called below.
      List<Future<LicenseServerStatus>> futures =
          executor.invokeAll(callables, fetchServerClusterStatusTimeout_sec, TimeUnit.SECONDS);
      
      Map<String, LicenseServerStatus> statusByHost = new HashMap<String, LicenseServerStatus>();
      
      // Process the results.
      for (Future<LicenseServerStatus> future : futures) {        
        try {
          LicenseServerStatus status = future.get();
          statusList.add(status);
          statusByHost.put(status.getHostName(), status);
        } catch (InterruptedException e) {
          logger.fine("interrupted");
          throw new ServiceExecutionException(e);
        } catch (ExecutionException e) {
          throw new ServiceExecutionException(e);
        } catch (CancellationException e) {
          // A timed-out task is skipped here; its server is added as offline by the check after
          // the loop.
          logger.fine("cancellation");
        }
      }
      
      // Example: for sources A, B and C where C times out, two statuses arrive, so this loop adds
      // an offline status for C. Matching is by exact host string, so a source whose online status
      // reports a different getHostName than its URL host also gets an offline entry.
      if (statusList.size() != ccms.size()) {
        // need to determine which servers were not included, 
        // so they can be marked as unavailable.
        
        for (ServerConnectionSource ccm : ccms) {
          String hostname = ccm.getServer().getUrl().getHost();
          if (!statusByHost.containsKey(hostname)) {
            statusList.add(createLicenseServerStatusOffline(hostname));
          }
        }        
      }      
    } catch (InterruptedException e) {
      logger.fine("interrupted");
      throw new ServiceExecutionException(e);

    } finally {
      // shutdownNow interrupts any task still running, on the success path and on the error paths
      // alike.
      executor.shutdownNow();
    }
  }

  public Collection<LicenseServerStatus> getStatusList() {
    ImmutableList.Builder<LicenseServerStatus> builder = ImmutableList.builder();
    return builder.addAll(statusList).build();
  }

  /**
   * Filled by execute and never cleared, so each further call appends to it.
   */
  private List<LicenseServerStatus> statusList = new ArrayList<LicenseServerStatus>();
  private int clientVersion;

  private List<ServerConnectionSource> ccms;
}
