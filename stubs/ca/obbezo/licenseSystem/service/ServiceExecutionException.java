// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.service;

public class ServiceExecutionException extends Exception {
  public ServiceExecutionException(Throwable cause) {
    super(cause);
  }
}
