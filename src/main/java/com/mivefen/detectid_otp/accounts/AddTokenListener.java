package com.mivefen.detectid_otp.accounts;

/**
 *
 * The AddTokenListener interface,
 * when it is implemented by an object,
 * indicate that it has functionality to accept the 
 * creation of a new token.
 * 
 *
 */

public interface AddTokenListener {
	/**
	 * Indicates that it has accepted the creation of the new token.
	 * @param code activation code 
	 */
	void onAcceptNewToken(String code);
	/**
	 * Indicates that the user has canceled the creation of the new token
	 */
	void onCancelNewToken();
}
