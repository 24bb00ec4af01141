/*
 * Requests, keeps alive and releases license features through a server session, and turns server
 * denials into revocations that it reports to a RevokedNotifier. request validates the set, takes
 * the request lock, connects through requestFeatures and records each authorized feature in
 * requestedFeatures by request id. A check thread calls updateFeatures through the CallbackBridge;
 * it sends an update request and passes the reply to ping. ping sets the next check interval,
 * enters or leaves a retry state, reconnects through requestWithSession, schedules
 * deauthorizations and sends pending releases. Deauthorizations wait on a static single-thread
 * scheduler and are cancelled when the features are authorized again, and status values are
 * published as system properties. setRevokedNotifier must be called before request.
 */
package ca.obbezo.licenseClient;

import ca.obbezo.licenseClient.exceptions.LicenseClientException;
import ca.obbezo.licenseSystem.IFeature;
import ca.obbezo.licenseSystem.exceptions.ClientSessionException;
import ca.obbezo.licenseSystem.exchange.DenialReasonCode;
import ca.obbezo.licenseSystem.exchange.xml.AccessRequest;
import ca.obbezo.licenseSystem.exchange.xml.ReleaseRequest;
import ca.obbezo.licenseSystem.exchange.xml.ReleaseRequestReply;
import ca.obbezo.licenseSystem.exchange.xml.UpdateRequest;
import ca.obbezo.licenseSystem.exchange.xml.UpdateRequestReply;
import ca.obbezo.licenseSystem.session.IClientSession;
import ca.obbezo.licenseSystem.util.IStopWatch;
import ca.obbezo.licenseSystem.util.StopWatch;
import ca.obbezo.licenseSystem.util.TimeUtil;

import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableSet;

import java.io.IOException;
import java.net.ConnectException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

final class LicenseClient2 extends BaseClient implements LicenseFeatureRequestor2 {

  /**
   * Serializes request, updateFeatures and releaseFeature, so requestedFeatures, pendingReleases
   * and the session change under one lock. request waits only a bounded time for it; the other two
   * block until they get it.
   */
  static final class RequestLock {

    private final ReentrantLock lock = new ReentrantLock();

    public final int getHoldCount() { return lock.getHoldCount(); }

    public final int getQueueLength() { return lock.getQueueLength(); }

    public final void lock() { lock.lock(); }

    /**
     * Waits exactly one unit of the given unit; TimeUnit.SECONDS gives a one-second wait per call.
     */
    public final boolean tryLock(TimeUnit timeoutUnit) throws InterruptedException { return lock.tryLock(1, timeoutUnit); }

    /**
     * Unlocks one hold when isLocked reports the lock as held; when nothing holds it, the call
     * does nothing.
     */
    public final void unlockIfLocked() {
      if (lock.isLocked()) {
        lock.unlock();
      }
    }

  } // final static class RequestLock



  /**
   * Format for the per-feature deauthorization log line, filled with name, feature id, denial
   * reason and request id in processDeauthorized.
   */
  private static final String deAuthorizedLogFormat = XorStringCipher.xorTransform(StringDecoder.decode(""));


  /**
   * Builds a client with a LicenseThreadFactory and the given connection source, and returns it
   * through the requestor interface.
   */
  public static LicenseFeatureRequestor2 create(ServerConnectionSource connectionSource) {
    final LicenseClient2 client = new LicenseClient2();

    client.setThreadFactory(new LicenseThreadFactory());
    client.setConnectionManager(connectionSource);
    return client;
  }



  LicenseClient2() {
    // The scheduler is static, so this remove-on-cancel policy applies to every instance:
    // cancelled deauthorization tasks leave the queue at once instead of waiting for their delay.
    scheduler.setRemoveOnCancelPolicy(true);
    // sessionTimeoutSec is used by connectSession in requestFeatures. maxAttempts is the number of
    // one-second lock tries that request makes.
    sessionTimeoutSec = LicenseClientProperties.findMasterRequestSessionTimeout_sec;
    maxAttempts = LicenseClientProperties.maxRequestAttempts;
    this.setCallbackBridge(new LicenseClient2.CallbackBridge(this));
  }



  /**
   * Features currently held, keyed by request id. Entries are added in requestAndRecord and
   * removed by processDeauthorized and releaseFeatures. When this map and pendingReleases are both
   * empty, dropSession(false) closes the session.
   */
  private Map<String, RequestedFeature> requestedFeatures = new HashMap<String, RequestedFeature>();
  private static final Logger logger = Logger.getLogger(XorStringCipher.xorTransform(StringDecoder.decode("")));
  private RequestLock requestLock = new LicenseClient2.RequestLock();
  /**
   * Must be set before request, which checks it with Validate. processDeauthorized calls it for
   * every revoked feature that was still held.
   */
  private RevokedNotifier revokedNotifier;



  /**
   * Sends an access request and publishes the earliest expiry date of the authorized features
   * as a system property (cleared when no feature expires).
   */
  private RequestResult requestAccess(LicenseClientConnection c, Set<RequestedFeature> requestFeatures, boolean reRequest) throws LicenseClientException {
    final AccessRequest request;

    // reRequest marks the request as a repeat: requestFeatures sets it on its second attempt, and
    // requestWithSession always sets it.
    request = getConfigurator().createAccessRequest(requestFeatures, c.getSessionId(), accessRequestHook);
    request.setReRequest(reRequest);
    final RequestResult result = requestAccess(c, request);

    // Keeps the earliest expiry over all authorized features. For expiries at 10:00 and 09:00 it
    // keeps 09:00; features with no expiry date are skipped.
    Instant expTime = null;
    for (AuthorizedFeature feature : result.getAuthorizedFeatures()) {
      Calendar exp;
      if ((exp = feature.getExpiryDate()) != null) {
        Instant inst = Instant.ofEpochMilli(exp.getTimeInMillis());

        if (expTime == null || inst.isBefore(expTime)) {
          expTime = inst;
        }
      }
    }

    String propName = XorStringCipher.xorTransform(StringDecoder.decode(""));
    // With a blank property name nothing is published or cleared. With no expiring feature the
    // property is removed, so a value from an earlier request does not remain.
    if (StringUtils.isBlank(propName)) {
      // no property name to publish under
    } else if (expTime == null) {
      System.clearProperty(propName);
    } else {
      System.setProperty(propName, expTime.toString());
    }

    return result;
  }



  /**
   * Retry state shared by ping, requestWithSession and request. retrying is set by startRetryState
   * and cleared by clearRetryState. retryStartMillis is the wall-clock start of the current
   * outage, and retryCount counts calls to isRetryTimedOut.
   */
  private boolean retrying;
  private long retryStartMillis;
  private long retryCount;

  /**
   * Every call counts as one retry, because retryCount is incremented first. Gives up only when
   * both conditions hold: elapsed time exceeds maxWaitTime seconds and the count has reached the
   * minimum. With 60 s and a minimum of 3, a call at 70 s with count 2 returns false and the next
   * call returns true. Outside the retry state retryStartMillis is 0, so the elapsed time is huge
   * and only the count decides.
   */
  private boolean isRetryTimedOut() {
    final long maxWaitTime_msec;

    maxWaitTime_msec = getClientConfiguration().getMaxWaitTime() * 1000L;

    long   currentTry;
    long   currentTime;

    currentTry = ++retryCount;
    logFine(String.format(XorStringCipher.xorTransform(StringDecoder.decode("")), currentTry));
    currentTime = System.currentTimeMillis();
    logFine(String.format(XorStringCipher.xorTransform(StringDecoder.decode("")), TimeUtil.toString(retryStartMillis / 1000)));

    if ((currentTime - retryStartMillis) > maxWaitTime_msec &&
        currentTry >= getClientConfiguration().getMinRerequestRetries()) {
      logWarning(String.format(XorStringCipher.xorTransform(StringDecoder.decode("")), getClientConfiguration().getMaxWaitTime()));
      return true;
    } else {
      return false;
    }
  }



  /**
   * Releases that the server has not yet confirmed. They stay here across calls, so a later
   * releaseFeatures or ping resends them. While this set is non-empty, dropSession(false) keeps
   * the session open.
   */
  private Set<ca.obbezo.licenseSystem.exchange.xml.AuthorizedFeature> pendingReleases = new HashSet<ca.obbezo.licenseSystem.exchange.xml.AuthorizedFeature>();


  /**
   * Without force, the session is dropped only when no feature is held and no release is pending.
   * When the drop happens, the connection is reset, the session reference is cleared and any retry
   * state ends.
   */
  private void dropSession(boolean force) {
    boolean needDrop;

    needDrop = requestedFeatures.isEmpty() && pendingReleases.isEmpty();

    if (needDrop || force) {
      final LicenseClientConnection session;

      session = getSession();
      logFine(String.format("", StringTable.strings[34], session == null ? null : session.getSessionId()));
      if (session != null) {
        session.reset();
      }
      setSession(null);
      clearRetryState();
    }
  }

  /**
   * A connection that is the current session goes through dropSession(false), which keeps it while
   * features are held. Any other connection, such as a failed new one, is reset directly.
   */
  private void releaseSession(LicenseClientConnection c) {
    if (c == null) { return; }

    if (getSession() != null && getSession().getSessionId().equals(c.getSessionId())) {
      dropSession(false);
    } else {
      c.reset();
    }
  }

  private void logError(String message) {
    logger.log(Level.SEVERE, withSessionId(message));
  }

  private void logError(String message, Throwable t) {
    logger.log(Level.SEVERE, withSessionId(message), t);
  }

  /**
   * Makes at most two attempts. Each attempt reuses the current session or connects a new one. On
   * an IOException from connect or exchange, or an unavailable server, the connection is released
   * and the next attempt starts; on the last attempt the IOException is rethrown. On success on a
   * different server, features already held are re-requested there, the old session is
   * force-dropped and the new one is kept.
   */
  private RequestResult requestFeatures(Set<RequestedFeature> requestFeatures) throws LicenseClientException, IOException {
    LicenseClientConnection c;
    RequestResult result;

    result = null;

    final int tries;

    tries = 2;
    c = getSession();
    try {
      ATTEMPT: for (int attempt = 0; attempt < tries; attempt++) {
        final boolean retry;

        // True only on the final attempt, which is attempt 1 when tries is 2.
        retry = (attempt == tries - 1);

        try {
          try {
            if (c == null) {
              c = connectSession(sessionTimeoutSec);
            }
          } catch (IOException ioe) {
            releaseSession(c);
            c = null;

            if (!retry) {
              continue ATTEMPT;
            } else {
              throw ioe;
            }
          }

          result = requestAccess(c, requestFeatures, attempt != 0);
          if (!isServerUnavailable(result)) {
            String      oldId;
            String      path;
            boolean     samePath;

            oldId = (getSession() != null) ? getSession().getSessionId() : null;
            path = c.getSessionId();
            // Without a previous session this is false, so the first successful connection also
            // counts as a server change.
            samePath = (oldId == null ? (false) : (path.equals(oldId)));
            // requestedFeatures does not yet hold the new set, because requestAndRecord adds it
            // only after this method returns. Only earlier holdings are re-requested.
            if (!samePath && !requestedFeatures.isEmpty()) {
              // Re-request the features already held on the new server
              final RequestResult requestCurrent;

              requestCurrent = requestAccess(c, getRequestedFeatures(), attempt != 0);
              if (isServerUnavailable(requestCurrent)) {
                releaseSession(c);
                c = null;

                continue ATTEMPT;
              } else {
                // Held features that the new server denies get a delayed deauthorization, not an
                // immediate one.
                handleDenied(requestCurrent.getDeniedFeatures());
              }
            }
            // Keep the current server for future license operations
            if (!samePath) {
              // Forced because the old session would otherwise survive while features are held.
              dropSession(true);
            }
            // Any retry state ends once a server has answered.
            setSession(c);
            clearRetryState();
            break;
          } else {
            releaseSession(c);
            c = null;
          }
        } catch (IOException ioe) {
          releaseSession(c);
          c = null;

          if (retry) {
            throw ioe;
          }
        }
      }
    } finally {
      // Runs on both success and exception. If no session survived, every held feature is revoked
      // at once with NO_SERVER through denyFeatures.
      if (getSession() == null) {
        logFine(XorStringCipher.xorTransform(StringDecoder.decode("")));
        denyFeatures(ImmutableSet.copyOf(requestedFeatures.values()), DenialReasonCode.NO_SERVER);
      }
    }

    // Logged only when features are held but the session is missing or disconnected.
    if (requestedFeatures.size() > 0) {
      if (getSession() == null || !getSession().isConnected()) {
        logError(XorStringCipher.xorTransform(StringDecoder.decode("")));
      }
    }

    return result;
  }

  /**
   * Configured seconds converted to milliseconds; 30 gives 30000.
   */
  private long getRetryIntervalMillis() { return getClientConfiguration().getMinRetryInternal() * 1000L; }

  /**
   * Returns an immutable copy, so callers iterate a snapshot that later map changes do not affect.
   */
  final Set<RequestedFeature> getRequestedFeatures() { return ImmutableSet.copyOf(requestedFeatures.values()); }

  private void logRequestedFeatures(String message, Collection<RequestedFeature> requestedFeatures) {
    final StringBuilder b = new StringBuilder();
    final String NEW_LINE = "\n";

    b.append(String.format(XorStringCipher.xorTransform(StringDecoder.decode("")), requestedFeatures.size(), message));
    b.append(NEW_LINE);
    for (RequestedFeature feature : requestedFeatures) {
      b.append(String.format("", feature));
    }
    logFine(b.toString());
  }



  /**
   * Revokes at once, with no grace period, unlike scheduleDeauthorize.
   */
  private void deauthorize(Collection<DeAuthorizedFeature> deAuthorizedFeatures) {
    processDeauthorized(deAuthorizedFeatures);
  }

  // Deauthorizes at once when the system flag is set, otherwise after the maximum wait time.
  private void scheduleDeauthorize(Collection<DeAuthorizedFeature> deAuthorizedFeatures) {
    if (Boolean.getBoolean("")) {
      processDeauthorized(deAuthorizedFeatures);
    } else {
      final long timeoutSeconds;
      final String deauthorizeTimePropName;

      // Grace delay in seconds. The task is added to the shared list after scheduling, so
      // cancelDeauthorizations can find it by feature id.
      timeoutSeconds = getClientConfiguration().getMaxWaitTime();
      ScheduledDeauthorization deauthorization = new ScheduledDeauthorization(deAuthorizedFeatures);

      deauthorization.setFuture(scheduler.schedule(deauthorization, timeoutSeconds, TimeUnit.SECONDS));
      scheduledDeauthorizations.add(deauthorization);
      logMessage(XorStringCipher.xorTransform(StringDecoder.decode("")));
      // Set only when the property is absent, so the deadline of the earliest pending
      // deauthorization stays published.
      if (StringUtils.isNotBlank(deauthorizeTimePropName = XorStringCipher.xorTransform(StringDecoder.decode("")))
          && System.getProperty(deauthorizeTimePropName) == null) {
        System.setProperty(deauthorizeTimePropName, Instant.now().plus(timeoutSeconds, ChronoUnit.SECONDS).toString());
      }
    }
  }

  /**
   * Removes the given feature ids from every pending deauthorization. A task left with no features
   * has its future cancelled and is dropped, and finished or cancelled tasks are dropped too. For
   * pending {A,B} and {C} with ids [A,C], the first keeps {B} and the second is cancelled. An
   * empty list then clears the status properties through cancelAllDeauthorizations.
   */
  private static void cancelDeauthorizations(Collection<String> featureIds) {
    // Holds the list's monitor because the scheduler thread removes entries in deauthorizeNow.
    // cancelAllDeauthorizations takes the same monitor again, which Java allows.
    synchronized (scheduledDeauthorizations) {
      List<ScheduledDeauthorization> deauthorizations;

      deauthorizations = new ArrayList<ScheduledDeauthorization>();
      for (final ScheduledDeauthorization deauthorization : scheduledDeauthorizations) {
        Iterator<DeAuthorizedFeature> i;

        for (i = deauthorization.getFeatures().iterator(); i.hasNext();) {
          if (featureIds.contains(i.next().getFeatureId())) {
            i.remove();
          }
        }
        if (deauthorization.getFeatures().isEmpty()) {
          deauthorization.getFuture().cancel(false);
          deauthorizations.add(deauthorization);
        } else {
          if ((deauthorization.getFuture().isCancelled()) ||
              (deauthorization.getFuture().isDone())) {
            deauthorizations.add(deauthorization);
          }
        }
      }
      scheduledDeauthorizations.removeAll(deauthorizations);
      if (scheduledDeauthorizations.isEmpty()) {
        cancelAllDeauthorizations();
      }
    }
  }

  /**
   * Static, so pending deauthorizations are shared by every client instance. All access is guarded
   * by this list's own monitor.
   */
  private static final List<ScheduledDeauthorization> scheduledDeauthorizations = new ArrayList<ScheduledDeauthorization>();
  private static final ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1);


  /**
   * Task the scheduler runs after the grace delay. It keeps its features, which
   * cancelDeauthorizations prunes in place, and its future, which lets it be cancelled.
   */
  final class ScheduledDeauthorization implements Callable {

    private Collection<DeAuthorizedFeature> features;
    private ScheduledFuture<Collection<DeAuthorizedFeature>> future;

    public ScheduledDeauthorization(Collection<DeAuthorizedFeature> features) {
      super();
      this.features = features;
    }

    public final Collection<DeAuthorizedFeature> getFeatures() {
      return features;
    }

    public final void setFuture(ScheduledFuture<Collection<DeAuthorizedFeature>> future) {
      this.future = future;
    }

    public final ScheduledFuture<Collection<DeAuthorizedFeature>> getFuture() {
      return future;
    }

    /**
     * Removes itself from the list before processing, so later cancellations no longer see it.
     */
    private Collection<DeAuthorizedFeature> deauthorizeNow() throws Exception {
      synchronized (scheduledDeauthorizations) {
        scheduledDeauthorizations.remove(this);
      }
      return processDeauthorized(features);
    }

    @Override
    public final Object call() throws Exception {
      return deauthorizeNow();
    }

  } // final class ScheduledDeauthorization implements Callable




  /**
   *
   * @return De-authorized features.
   */
  private Collection<DeAuthorizedFeature> processDeauthorized(Collection<DeAuthorizedFeature> deAuthorizedFeatures) {
    // Empty input returns an empty set without logging or notifying.
    if (!deAuthorizedFeatures.isEmpty()) {
      Collection<DeAuthorizedFeature> deauthorized;

      logRequestedFeatures(XorStringCipher.xorTransform(StringDecoder.decode("")), requestedFeatures.values());
      deauthorized = new HashSet<DeAuthorizedFeature>();
      for (DeAuthorizedFeature rmDeauthorized : deAuthorizedFeatures) {
        logDetail(String.format(deAuthorizedLogFormat, rmDeauthorized.getName(), rmDeauthorized.getFeatureId(), rmDeauthorized.getDenialReasonCode(), rmDeauthorized.getRequestId()));
        // Only features still held are reported. Those already released or revoked are skipped, so
        // a repeated deauthorization notifies at most once.
        if (requestedFeatures.remove(rmDeauthorized.getRequestId()) != null) {
          deauthorized.add(rmDeauthorized);
        }
      }
      if (deauthorized.size() > 0) {
        revokedNotifier.accessRevoked(deauthorized);
      }
      logRequestedFeatures(XorStringCipher.xorTransform(StringDecoder.decode("")), requestedFeatures.values());
      return deauthorized;
    } else {
      return Collections.EMPTY_SET;
    }
  }

  /**
   * Turns requested features into deauthorized ones with one shared reason and revokes them at
   * once through deauthorize.
   */
  private void denyFeatures(Collection<RequestedFeature> deniedFeatures, DenialReasonCode denialReasonCode) {
    if (deniedFeatures.size() > 0) {
      Collection<DeAuthorizedFeature>    deAuthorizedFeatures;

      deAuthorizedFeatures = new ArrayList<DeAuthorizedFeature>();
      for (RequestedFeature feature : deniedFeatures) {
        DeAuthorizedFeatureImpl deAuthorizedFeature;
        deAuthorizedFeature = new DeAuthorizedFeatureImpl();
        deAuthorizedFeature.setDeAuthorizedFeature(getExchangeFactory().createDeAuthorizedFeature(feature.getFeature(), feature.getRequestId(), denialReasonCode));
        deAuthorizedFeatures.add(deAuthorizedFeature);
      }
      deauthorize(deAuthorizedFeatures);
    }
  }

  /**
   * Denials come from the server with their own reasons per feature. They are scheduled, so the
   * feature keeps working for the grace delay.
   */
  private void handleDenied(ImmutableSet<DeniedFeature> deniedFeatures) {
    if (!deniedFeatures.isEmpty()) {
      Collection<DeAuthorizedFeature>    deAuthorizedFeatures;

      deAuthorizedFeatures = new ArrayList<DeAuthorizedFeature>();
      for (DeniedFeature deniedFeature : deniedFeatures) {
        DeAuthorizedFeatureImpl feature = new DeAuthorizedFeatureImpl();
        feature.setDeAuthorizedFeature(getExchangeFactory().createDeAuthorizedFeature(deniedFeature.getFeature(), deniedFeature.getRequestId(), deniedFeature.getDenialReasonCode()));
        deAuthorizedFeatures.add(feature);
      }
      scheduleDeauthorize(deAuthorizedFeatures);
    }
  }

  /**
   * Handles one update reply. An empty response means the server was lost: it starts the retry
   * state, sets the retry interval, records NO_SERVER and tries to reconnect. A reply that cannot
   * be parsed only starts the retry state. Otherwise the next check is set to the server's
   * expected ping time, deauthorizations are scheduled, the retry state ends and pending releases
   * are sent.
   */
  private void ping(String response, LicenseCheckThread checkThread, Set<RequestedFeature> requestFeatures) {
    if (checkThread.isExitSet()) {
      logFine(XorStringCipher.xorTransform(StringDecoder.decode("")));
      return;
    }
    if (AccessRequestBuilder.isNullOrEmpty(response)) {
      logWarning(XorStringCipher.xorTransform(StringDecoder.decode("")));
      startRetryState(checkThread);
      checkThread.setInterval(getRetryIntervalMillis());
      recordDenial(DenialReasonCode.NO_SERVER);
      requestWithSession(requestFeatures);
      return;
    }

    final IClientSession clientSession;

    clientSession = getSession().getSession();

    final UpdateRequestReply responseReply;

    try {
      responseReply = clientSession.getUpdateRequestReply(response);
    } catch (ClientSessionException cse) {
      startRetryState(checkThread);
      logError(String.format(XorStringCipher.xorTransform(StringDecoder.decode("")), cse.getMessage()));
      return;
    }

    // A session id mismatch is only logged; the reply is still applied.
    if (!(getSession().getSession().getSessionId().equals(responseReply.getSessionId()))) {
      logError(String.format(StringTable.strings[41], clientSession.getSessionId(), responseReply.getSessionId()));
    }

    logFine(String.format(StringTable.strings[42], clientSession.getSessionId(), responseReply.getSessionId(), TimeUtil.toString(TimeUtil.getCurrentTime()), TimeUtil.toString(responseReply.getNextExpectedPingTime()), AccessRequestBuilder.millisUntil(responseReply.getNextExpectedPingTime())));
    // The interval is the milliseconds until the server's next expected ping, so the check thread
    // follows the server's schedule.
    checkThread.setInterval(AccessRequestBuilder.millisUntil(responseReply.getNextExpectedPingTime()));

    boolean cancelDeauth = true;
    Set<ca.obbezo.licenseSystem.exchange.xml.DeAuthorizedFeature> deauthorizedFeatures;

    deauthorizedFeatures = responseReply.getDeAuthorizedFeatures();
    if (!deauthorizedFeatures.isEmpty()) {
      cancelDeauth = false;

      final DenialReasonCode denialReasonCode;

      // Only the first deauthorized feature's reason is checked. If it is SERVER_NOT_MASTER, the
      // whole reply is treated as a server loss, and features are not deauthorized.
      if ((denialReasonCode = deauthorizedFeatures.iterator().next().getDenialReasonCode()) == DenialReasonCode.SERVER_NOT_MASTER) {
        startRetryState(checkThread);
        recordDenial(denialReasonCode);
        requestWithSession(requestFeatures);
        return;
      } else {
        Set<DeAuthorizedFeature> deauthorized;

        deauthorized = new HashSet<DeAuthorizedFeature>();
        for (ca.obbezo.licenseSystem.exchange.xml.DeAuthorizedFeature auth : deauthorizedFeatures) {
          DeAuthorizedFeatureImpl feature = new DeAuthorizedFeatureImpl();

          feature.setDeAuthorizedFeature(auth);
          deauthorized.add(feature);
        }
        scheduleDeauthorize(deauthorized);
      }
    }
    clearRetryState();

    try {
      final ImmutableSet<ca.obbezo.licenseSystem.exchange.xml.AuthorizedFeature> releases;

      releases = ImmutableSet.copyOf(pendingReleases);
      // Clean scheduled deauthorizations:
      if (cancelDeauth && scheduledDeauthorizations.isEmpty()) {
        cancelAllDeauthorizations();
      } else if (!scheduledDeauthorizations.isEmpty()) {
        if (cancelDeauth) {
          logMessage(XorStringCipher.xorTransform(StringDecoder.decode("")));
        }

        Collection<String> requestedFeatureIds;

        requestedFeatureIds = featureIds(requestFeatures);
        // featureIds returns a new ArrayList, so removeAll works on a private copy.
        requestedFeatureIds.removeAll(featureIds(deauthorizedFeatures));
        if (!requestedFeatureIds.isEmpty()) {
          cancelDeauthorizations(requestedFeatureIds);
        }
      }

      // Given a copy, because releaseFeatures adds to and clears pendingReleases while iterating
      // its argument.
      releaseFeatures(releases);
    } catch (LicenseClientException lse) {
      logError(String.format(XorStringCipher.xorTransform(StringDecoder.decode("")), lse.getMessage()));
    }
  }


  /**
   * Same as featureIds, typed for AuthorizedFeature collections. Order and duplicates are kept.
   */
  private static Collection<String> authorizedFeatureIds(Collection<AuthorizedFeature> features) {
    final Collection<String> featureIds;

    featureIds = new ArrayList<String>();
    for (IFeature feature : features) {
      featureIds.add(feature.getFeatureId());
    }
    return featureIds;
  }

  private static Collection<String> featureIds(Collection<? extends IFeature> features) {
    final Collection<String> featureIds;

    featureIds = new ArrayList<String>();
    for (IFeature feature : features) {
      featureIds.add(feature.getFeatureId());
    }
    return featureIds;
  }


  @Override
  public final void release(AuthorizedFeature authorizedFeature) throws LicenseClientException {
    // Queues the release on the release thread and returns at once.
    releaseAsync(authorizedFeature);
  }

  @Override
  public final boolean release(AuthorizedFeature authorizedFeature, boolean waitForResult) throws LicenseClientException {
    // With waitForResult, runs synchronously under the request lock and returns the server
    // outcome. Otherwise it queues the release and always returns true.
    if (waitForResult) {
      return releaseFeature(authorizedFeature);
    } else {
      releaseAsync(authorizedFeature);
      return true;
    }
  }


  /**
   * Moves each feature that is still held from requestedFeatures into pendingReleases; unknown
   * request ids are ignored. Then it sends every pending release in one request. Returns true and
   * clears the set when the reply parses, or when the reply is blank and the server version is
   * null. A blank reply with a version, an IOException or a missing session returns false and
   * keeps the releases queued.
   */
  private boolean releaseFeatures(Set<ca.obbezo.licenseSystem.exchange.xml.AuthorizedFeature> authorizedFeatures) throws LicenseClientException {

    for (ca.obbezo.licenseSystem.exchange.xml.AuthorizedFeature release : authorizedFeatures) {
      if (requestedFeatures.containsKey(release.getRequestId())) {
        pendingReleases.add(release);
        requestedFeatures.remove(release.getRequestId());
      }
    }
    if (getSession() != null) {
      if (pendingReleases.size() > 0) {
        final ReleaseRequest request;

        request = getExchangeFactory().createReleaseRequest(pendingReleases, getSession().getSession().getSessionId());
        final IStopWatch stopwatch;

        stopwatch = StopWatch.createInstance();
        try {
          final String r;

          r = getSession().getExchange().call(getSession().getReleaseMethod(), getSession().getSession().createRequest(request));
          if (StringUtils.isNotBlank(r)) {
            try {
              final ReleaseRequestReply reply;

              reply = getSession().getSession().getReleaseRequestReply(r);
              logFine(String.format(XorStringCipher.xorTransform(StringDecoder.decode("")), reply));
              pendingReleases.clear();
            } catch (ClientSessionException cse) {
              logError(String.format(XorStringCipher.xorTransform(StringDecoder.decode("")), cse.getMessage()));
              // A reply that cannot be parsed is rethrown as LicenseClientException, and the
              // releases stay pending.
              throw new LicenseClientException(cse);
            }
          } else {
            if (getSession().getServerVersion() == null) {
              pendingReleases.clear();
              return true;
            }
            logWarning(XorStringCipher.xorTransform(StringDecoder.decode("")));
            return false;
          }
          return true;
        } catch (IOException ioe) {
          logError(StringTable.strings[28], ioe);
        } finally {
          logFine(stopwatch.stop(StringTable.strings[48], 5000L));
          // Runs after every send, including early returns, so releasing the last held feature
          // closes the session.
          dropSession(false);
        }
      }
    }
    return false;
  }

  /**
   * Wraps one feature as a release and runs releaseFeatures under the request lock, which it waits
   * for without a time limit. Any throwable is logged and rethrown through Throwables.propagate,
   * which wraps checked exceptions in RuntimeException.
   */
  private boolean releaseFeature(AuthorizedFeature feature) {
    Set<ca.obbezo.licenseSystem.exchange.xml.AuthorizedFeature> releases;
    boolean             success;

    try {
      logFine(String.format("", StringTable.strings[37], feature));
      releases = new HashSet<ca.obbezo.licenseSystem.exchange.xml.AuthorizedFeature>();
      ca.obbezo.licenseSystem.exchange.xml.AuthorizedFeature release;

      release = getExchangeFactory().createAuthorizedFeature(feature.getFeature(), feature.getRequestId());
      releases.add(release);
      IStopWatch stopwatch;
      stopwatch = StopWatch.createInstance();
      logFine(StringTable.strings[47] + "");
      requestLock.lock();
      try {
        logFine(StringTable.strings[47] + "" + stopwatch.stop(null, 5L));
        logFine(new StringBuilder("").append(requestLock.getQueueLength()).toString());
        logFine(new StringBuilder("").append(requestLock.getHoldCount()).toString());

        logRequestedFeatures(XorStringCipher.xorTransform(StringDecoder.decode("")), requestedFeatures.values());
        success = releaseFeatures(releases);
        logRequestedFeatures(XorStringCipher.xorTransform(StringDecoder.decode("")), requestedFeatures.values());
      } finally {
        requestLock.unlockIfLocked();
      }
      return success;
    } catch (Throwable t) {
      logError(String.format("", StringTable.strings[37], feature), t);
      throw Throwables.propagate(t);
    }
  }

  /**
   * One daemon thread, so asynchronous releases run one at a time in submission order and do not
   * keep the JVM alive.
   */
  private final Executor releaseExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
    @Override
    public final Thread newThread(Runnable run) {
      final Thread thread = new Thread(run, "release");

      thread.setDaemon(true);
      return thread;
    }
  });

  private void releaseAsync(final AuthorizedFeature feature) {
    releaseExecutor.execute(new Runnable() {
      @Override
      public final void run() {
        releaseFeature(feature);
      }
    });
  }



  private int maxAttempts;

  /**
   * Before any network call it rejects a null or empty set, a missing notifier, a missing request
   * or feature id, and a request id that is already held. Inside the set, a later feature with the
   * same request id replaces an earlier one in tmpFeatures. Then it tries the lock maxAttempts
   * times for one second each; with 3 that is about 3 seconds before giving up.
   */
  @Override
  public final RequestResult request(Set<RequestedFeature> requestSet) throws LicenseClientException {
    Validate.notNull(requestSet, "");
    Validate.isTrue(requestSet.size() > 0, "");
    Validate.notNull(revokedNotifier, "");

    Map<String, RequestedFeature> tmpFeatures;

    tmpFeatures = new HashMap<String, RequestedFeature>();
    for (RequestedFeature f : requestSet) {
      Validate.notNull(f.getRequestId(), "");
      Validate.notNull(f.getFeatureId(), "");
      if (requestedFeatures.containsKey(f.getRequestId())) {
        throw new IllegalArgumentException(new StringBuilder("").append(f.getRequestId()).toString());
      }
      tmpFeatures.put(f.getRequestId(), f);
    }

    try {
      final IStopWatch stopwatch;

      stopwatch = StopWatch.createInstance();

      try {
        int attempts = maxAttempts;
        // do-while, so the lock is tried at least once even when maxAttempts is zero or negative.
        do {
          attempts--;
          logFine(StringTable.strings[51] + "");
          if (requestLock.tryLock(TimeUnit.SECONDS)) {
            try {
              logFine(stopwatch.stop(StringTable.strings[51] + "", 5L));
              logFine(new StringBuilder("").append(requestLock.getQueueLength()).toString());
              logFine(new StringBuilder("").append(requestLock.getHoldCount()).toString());
              // Drops a session left with no held features or pending releases, so the request
              // does not reuse it.
              dropSession(false);

              // While ping is in its retry state, new requests get a NO_SERVER denial instead of
              // competing with the reconnection.
              if (retrying) {
                if (getSession() == null) {
                  logError(XorStringCipher.xorTransform(StringDecoder.decode("")));
                }
                logWarning(XorStringCipher.xorTransform(StringDecoder.decode("")));
                throw new ConnectException();
              }
              // connect to server and request features
              return requestAndRecord(requestSet, tmpFeatures);
            } finally {
              requestLock.unlockIfLocked();
            }
          }
          if (retrying) {
            logWarning(XorStringCipher.xorTransform(StringDecoder.decode("")));
            throw new ConnectException();
          }
        } while (attempts > 0);

        logWarning(XorStringCipher.xorTransform(StringDecoder.decode("")));
        throw new ConnectException();
      } catch (InterruptedException ie) {
        logWarning(XorStringCipher.xorTransform(StringDecoder.decode("")));
        throw new ConnectException();
      }
    } catch (Throwable t) {
      // LicenseClientException is rethrown as is. ConnectException and other IOExceptions,
      // including the ones raised above for timeouts and interrupts, become a denied result.
      // Anything else is logged and rethrown unchecked.
      Throwables.propagateIfInstanceOf(t, LicenseClientException.class);
      if (!(t instanceof ConnectException) && !(t instanceof IOException)) {
        logError("", t);
        throw Throwables.propagate(t);
      }
      return deniedResult(requestSet, DenialReasonCode.NO_SERVER);
    }
  }

  /**
   * Records only authorized features, looking each up by request id in the validated map.
   * Validate.notNull fails if the server authorizes a request id that was not asked for. The
   * closing dropSession(false) closes the session when nothing is held.
   */
  private RequestResult requestAndRecord(Set<RequestedFeature> requestSet, Map<String, RequestedFeature> tmpFeatures) throws LicenseClientException, IOException {
    final RequestResult result;

    result = requestFeatures(requestSet);
    for (AuthorizedFeature feature : result.getAuthorizedFeatures()) {
      RequestedFeature r = tmpFeatures.get(feature.getRequestId());

      Validate.notNull(r);
      requestedFeatures.put(feature.getRequestId(), r);
    }
    logRequestedFeatures(XorStringCipher.xorTransform(StringDecoder.decode("")), requestedFeatures.values());
    dropSession(false);
    return result;
  }

  /**
   * Reconnects during the retry state. If connect or the request fails and the retry timed out,
   * every feature is revoked at once. Otherwise previousSession is nulled so the old session
   * survives until the next ping. If the server answers, denials are scheduled; authorized
   * features cancel matching deauthorizations and the new connection becomes the session. An
   * answer with nothing authorized resets the new connection.
   */
  private void requestWithSession(Set<RequestedFeature> requestSet) {
    if (requestSet.isEmpty()) {
      return;
    }
    LicenseClientConnection previousSession = getSession();
    LicenseClientConnection connection = null;
    try {
      try {
        REQUEST: {
          logFine(String.format(XorStringCipher.xorTransform(StringDecoder.decode("")), requestSet.size()));
          try {
            connection = connect();
          } catch (Throwable t) {
            if (t instanceof IOException || t instanceof LicenseClientException) {
              logFine(XorStringCipher.xorTransform(StringDecoder.decode("")));
              recordDenial(DenialReasonCode.NO_SERVER);

              if (isRetryTimedOut()) {
                logWarning(serverUnreachableMessage);
                denyFeatures(requestSet, DenialReasonCode.NO_SERVER);
                logger.log(Level.FINE, "");
                clearRetryState();
                break REQUEST;
              }
              previousSession = null;
              logFine(XorStringCipher.xorTransform(StringDecoder.decode("")));
              break REQUEST;
            }
            // propagate throws for every other throwable, so the code below runs only after
            // connect succeeded.
            Throwables.propagate(t);
          }
          logFine(XorStringCipher.xorTransform(StringDecoder.decode("")));
          final RequestResult result;

          result = requestAccess(connection, requestSet, true);
          if (isServerUnavailable(result)) {
            final DenialReasonCode r;
            r = getDenialReasonCode(result);
            logFine(XorStringCipher.xorTransform(StringDecoder.decode("")) + r);
            recordDenial(r);

            if (isRetryTimedOut()) {
              logWarning(serverUnreachableMessage);
              denyFeatures(requestSet, getDenialReasonCode(result));
            } else {
              previousSession = null;

              logFine(XorStringCipher.xorTransform(StringDecoder.decode("")) + getDenialReasonCode(result));
            }
          } else {
            logFine(XorStringCipher.xorTransform(StringDecoder.decode("")));
            handleDenied(result.getDeniedFeatures());

            if (result.getAuthorizedFeatures().isEmpty()) {
              connection.reset();
            } else {
              if (scheduledDeauthorizations.isEmpty()) {
                cancelAllDeauthorizations();
              } else {
                Collection<String> ids;

                ids = authorizedFeatureIds(result.getAuthorizedFeatures());
                cancelDeauthorizations(ids);
              }
              setSession(connection);
            }
          }
        }
      } catch (Throwable t) {
        // Any failure resets the new connection before rethrowing unchecked, so a half-opened
        // connection is not left behind.
        if (t instanceof InterruptedException) {
          logger.log(Level.WARNING, XorStringCipher.xorTransform(StringDecoder.decode("")));
        }

        if (connection != null) {
          connection.reset();
        }
        throw Throwables.propagate(t);
      }
    } finally {
      // Resets the old session unless a branch kept it by nulling previousSession. Then a current
      // session that fails LicenseClientSession.hasSession is cleared.
      if (previousSession != null) {
        previousSession.reset();
      }

      if (!LicenseClientSession.hasSession(getSession())) {
        setSession(null);
      }
    }
  }

  /**
   * Passed to the configurator for every access request; it stays null until
   * setAccessRequestPostCreateHook is called.
   */
  private AccessRequestPostCreateHook accessRequestHook;

  /**
   * Handle given to the check thread through setCallbackBridge. It exposes only the held-feature
   * snapshot, scheduled deauthorization and updateFeatures of its owner.
   */
  static final class CallbackBridge {

    public final Set<RequestedFeature> getRequestedFeatures() { return owner.getRequestedFeatures(); }

    public final void deauthorize(Set<DeAuthorizedFeature> deAuthorizedFeatures) {

      owner.scheduleDeauthorize(deAuthorizedFeatures);
    }

    public final void updateFeatures(LicenseCheckThread thread) {
      owner.updateFeatures(thread);
    }

    private LicenseClient2 owner;

    CallbackBridge(LicenseClient2 owner) {
      super();
      this.owner = owner;
    }

  } // final static class CallbackBridge

  private void recordDenial(DenialReasonCode reason) {
    // The message text differs for SERVER_NOT_MASTER and for every other reason.
    logMessage(XorStringCipher.xorTransform(StringDecoder.decode(((reason == DenialReasonCode.SERVER_NOT_MASTER) ?
        "" :
          ""
        ))));

    final long maxWaitTime_msec, duration_msec;
    final String offlineDurationPropName;

    maxWaitTime_msec = getClientConfiguration().getMaxWaitTime() * 1000L;
    // Offline deadline is the retry start plus the maximum wait: a start at t with 120 s gives t +
    // 120000 ms. It is published only if the property is absent, so the first deadline of an
    // outage is kept.
    duration_msec = retryStartMillis + maxWaitTime_msec;
    if (StringUtils.isNotBlank(offlineDurationPropName = XorStringCipher.xorTransform(StringDecoder.decode("")))
        && System.getProperty(offlineDurationPropName) == null) {
      System.setProperty(offlineDurationPropName, Instant.ofEpochMilli(duration_msec).toString());
    }
  }

  /**
   * Publishes status text as a system property, not to the logger; with a blank property name
   * nothing is set.
   */
  private static void logMessage(String msg) {
    String messagePropName = XorStringCipher.xorTransform(StringDecoder.decode(""));
    if (StringUtils.isNotBlank(messagePropName)) {
      System.setProperty(messagePropName, msg);
    }
  }

  /**
   * Clears both offline status properties and cancels every pending deauthorization. cancel(false)
   * does not interrupt a task that is already running.
   */
  private static void cancelAllDeauthorizations() {
    String offlineDurationPropName, offlineReasonPropName;

    offlineDurationPropName = XorStringCipher.xorTransform(StringDecoder.decode(""));
    offlineReasonPropName = XorStringCipher.xorTransform(StringDecoder.decode(""));
    if (StringUtils.isNotBlank(offlineDurationPropName)) {
      System.clearProperty(offlineDurationPropName);
    }
    if (StringUtils.isNotBlank(offlineReasonPropName)) {
      System.clearProperty(offlineReasonPropName);
    }
    synchronized (scheduledDeauthorizations) {
      for (ScheduledDeauthorization d : scheduledDeauthorizations) {
        d.getFuture().cancel(false);
      }
      scheduledDeauthorizations.clear();
    }
  }


  /**
   * Does nothing outside the retry state, so calling it after every success is cheap.
   */
  private void clearRetryState() {
    if (retrying) {
      logFine(XorStringCipher.xorTransform(StringDecoder.decode("")));
      retrying = false;
      retryCount = retryStartMillis = 0;
    }
  }

  /**
   * Acts only on entering the retry state. Repeated failures keep the original start time, so
   * isRetryTimedOut measures from the first failure.
   */
  private void startRetryState(LicenseCheckThread checkThread) {
    if (!retrying) {

      checkThread.setInterval(getRetryIntervalMillis());
      retryStartMillis = System.currentTimeMillis();
      retryCount = 0;
      logFine(String.format(XorStringCipher.xorTransform(StringDecoder.decode("")),
              TimeUtil.toString(retryStartMillis / 1000)));
      retrying = true;
    }
  }


  @Override
  public final void setRevokedNotifier(RevokedNotifier notifier) { this.revokedNotifier = notifier; }


  private void logFine(String message) {
    String m;

    if (StringUtils.isNotBlank(message)) {
      m = withSessionId(message);
      logger.fine(m);
    }
  }

  private void logDetail(String message) {
    if (StringUtils.isNotBlank(message)) {
      logger.fine(withSessionId(message));
    }
  }

  private void logWarning(String message) {
    if (StringUtils.isNotBlank(message)) {
      logger.warning(withSessionId(message));
    }
  }


  /**
   * Runs one keep-alive cycle from the check thread, holding the request lock through the exchange
   * and ping so requests and releases wait. It returns early if the thread is exiting. With no
   * held features it ends any retry state and skips the server. The update carries client time,
   * session id and each held feature.
   */
  final void updateFeatures(LicenseCheckThread checkThread) {
    IStopWatch stopwatch;

    stopwatch = StopWatch.createInstance();
    logFine(StringTable.strings[43] + "");
    try {
      requestLock.lock();
      logFine(StringTable.strings[43] + "" + stopwatch.stop(null, 5L));
      logFine(new StringBuilder("").append(requestLock.getQueueLength()).toString());
      logFine(new StringBuilder("").append(requestLock.getHoldCount()).toString());

      if (checkThread.isExitSet()) {
        logFine("");
        return;
      }

      Set<RequestedFeature> requestFeatures = getRequestedFeatures();

      logRequestedFeatures(XorStringCipher.xorTransform(StringDecoder.decode("")), requestFeatures);

      if (requestFeatures.isEmpty()) {
        clearRetryState();
        return;
      }

      UpdateRequest r = getExchangeFactory().createUpdateRequest();

      r.setClientTime(TimeUtil.getCurrentTime());
      // A session must exist here, because getSession() is dereferenced before the connected check
      // below.
      r.setSessionId(getSession().getSession().getSessionId());
      for (RequestedFeature fs : requestFeatures) {
        r.addFeature(getExchangeFactory().createAuthorizedFeature(fs.getFeature(), fs.getRequestId()));
      }

      String requestResult;

      requestResult = null;
      IStopWatch updateStopwatch;

      updateStopwatch = StopWatch.createInstance();
      try {
        LicenseClientConnection c;

        // If the session is not connected or the call throws IOException, requestResult stays
        // null, and ping treats that as a lost server and enters the retry state.
        if ((c = getSession()) != null && c.isConnected()) {
          requestResult = c.getExchange().call(c.getUpdateMethod(), c.getSession().createRequest(r));
        } else {
          logDetail(StringTable.strings[40]);
        }
      } catch (IOException ioe) {
        logError(StringTable.strings[15], ioe);
      } finally {
        logFine(updateStopwatch.stop(StringTable.strings[44], 5000L));
      }
      ping(requestResult, checkThread, requestFeatures);
    } finally {
      requestLock.unlockIfLocked();
    }
    // Total cycle time, logged after the lock is released.
    logFine(stopwatch.stop(StringTable.strings[14]));
  }

  @Override
  public final void setAccessRequestPostCreateHook(AccessRequestPostCreateHook accessRequestPostCreateHook) {
    // Takes effect on the next access request that is built.
    this.accessRequestHook = accessRequestPostCreateHook;
  }

  @Override
  public final void setServerStatusNotifier(ServerStatusNotifier notifier) {
    super.setStatusNotifier(notifier);
  }

  /**
   * Timeout passed to connectSession when requestFeatures opens a new session.
   */
  private long sessionTimeoutSec;


  /**
   * Logged when isRetryTimedOut gives up in requestWithSession, just before the features are
   * revoked.
   */
  private static final String serverUnreachableMessage = XorStringCipher.xorTransform(StringDecoder.decode(""));


}
