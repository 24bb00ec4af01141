// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.exchange.xml;

import java.util.ArrayList;
import java.util.List;

public class AccessGrantQueryResult {
  private List<AccessGrant> accessGrants = new ArrayList<AccessGrant>();

  public List<AccessGrant> getAccessGrants() { return accessGrants; }

  @Override
  public String toString() {
    return "AccessGrantQueryResult(" + accessGrants.size() + " grants)";
  }
}
