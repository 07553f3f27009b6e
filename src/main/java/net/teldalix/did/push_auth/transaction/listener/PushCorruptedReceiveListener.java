package net.teldalix.did.push_auth.transaction.listener;

/**
 * Listener notified when a corrupted push notification is received, so the client application
 * can act accordingly.
 */

public interface PushCorruptedReceiveListener {
	
	/**
	 * Callback takes no arguments, so the listener learns only that a corrupted push arrived.
	 */
	public void onCorruptPushReceived();

}
