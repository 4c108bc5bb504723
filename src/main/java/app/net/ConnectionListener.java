/*
 * Callbacks the socket client fires when a reconnect begins and with its outcome.
 */
package app.net;

public interface ConnectionListener {
	
	void onReconnectStart();
	
	void onReconnectResult(final boolean res);
	
}
