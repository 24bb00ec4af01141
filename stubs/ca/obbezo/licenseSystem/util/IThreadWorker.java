// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.util;

public interface IThreadWorker {
  /** One round of work. */
  boolean doWork();
}
