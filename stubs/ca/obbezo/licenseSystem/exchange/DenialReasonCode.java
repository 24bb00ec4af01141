// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.exchange;

/** Why a feature was refused or withdrawn. */
public enum DenialReasonCode {
  NO_SERVER("No license server could be reached"),
  SERVER_NOT_MASTER("The license server is not the master of its cluster"),
  MAX_IN_USE("Every license of this feature is in use"),
  NOT_IN_PACKAGE("No loaded license package holds this feature"),
  ERROR("The license client failed");

  private final String message;

  DenialReasonCode(String message) {
    this.message = message;
  }

  public String getMessage() {
    return message;
  }
}
