/*
 * Listener with a single argument-free serverInstanceChanged callback.
 */
package ca.obbezo.licenseClient;

public interface ServerStatusNotifier {

	void serverInstanceChanged();
}
