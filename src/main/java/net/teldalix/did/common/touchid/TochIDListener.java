/*
 * Declares two callbacks, one for a successful and one for a failed fingerprint.
 */
package net.teldalix.did.common.touchid;

public interface TochIDListener {

	public void onSuccessFingerprint();
	public void onFailedFingerprint();
	
}
