/*
 * Marker interface with no members to implement.
 */
package ca.obbezo.licenseClient;

public interface AccessQueryResult
{
}
