/*
 * Gives replication clients access to an AlternateServerReplicatorClient.
 */
package ca.obbezo.licenseClient;

public interface LicenseClientForReplication {
  
  AlternateServerReplicatorClient getAlternateServerReplicator();
}
