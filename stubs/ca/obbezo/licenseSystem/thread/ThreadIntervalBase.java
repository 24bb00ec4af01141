// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.thread;

import ca.obbezo.licenseSystem.util.IThreadWorker;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs a worker on its own thread once every interval until told to exit. The thread is made
 * at start, in the thread group set before; an exception of the worker ends it and goes to that group.
 */
public abstract class ThreadIntervalBase {
  protected boolean doSystemExit;
  private volatile long interval;
  private volatile boolean exit;
  private IThreadWorker worker;
  private ThreadGroup threadGroup;
  private boolean daemon;
  private volatile String name = "";
  private volatile Thread thread;

  protected ThreadIntervalBase(long interval_ms) {
    this.interval = interval_ms;
  }

  protected final void setWorker(IThreadWorker worker) { this.worker = worker; }

  protected final void setThreadGroup(ThreadGroup group) { this.threadGroup = group; }

  public final void setDaemon(boolean daemon) { this.daemon = daemon; }

  public final String getName() { return name; }

  public final void setName(String name) {
    this.name = name;
    Thread t = thread;
    if (t != null) {
      t.setName(name);
    }
  }

  public synchronized void setInterval(long interval_ms) {
    this.interval = interval_ms;
    notifyAll();
  }

  public synchronized void setExit() {
    exit = true;
    notifyAll();
  }

  public final boolean isExitSet() { return exit; }

  protected void preWork() {
  }

  protected void postWork() {
  }

  /** Starts the thread and waits at most timeout_ms for it to be running. */
  public final void startAndWaitReady(long timeout_ms) {
    final CountDownLatch ready = new CountDownLatch(1);
    thread = new Thread(threadGroup, new Runnable() {
      public void run() {
        preWork();
        ready.countDown();
        try {
          while (waitInterval()) {
            worker.doWork();
          }
        } finally {
          postWork();
        }
      }
    }, name);
    thread.setDaemon(daemon);
    thread.start();
    try {
      ready.await(timeout_ms, TimeUnit.MILLISECONDS);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  /** Waits one interval (a new interval counts from the same start); false once exit is set. */
  private synchronized boolean waitInterval() {
    long start = System.currentTimeMillis();
    long left;
    while (!exit && (left = start + interval - System.currentTimeMillis()) > 0) {
      try {
        wait(left);
      } catch (InterruptedException e) {
        exit = true;
      }
    }
    return !exit;
  }
}
