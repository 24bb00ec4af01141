// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.exceptions;

/** A session message that could not be read. */
public class ClientSessionException extends Exception {
  public ClientSessionException(String message, Throwable cause) {
    super(message, cause);
  }
}
