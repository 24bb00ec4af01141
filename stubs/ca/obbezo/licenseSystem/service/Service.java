// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.service;

public interface Service {
  void execute() throws ServiceExecutionException;
}
