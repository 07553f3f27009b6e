package net.teldalix.did.common.transaction;

/**
 * The answer to a push or QR transaction, as sent to the server.
 */
public class Transaction {

	public String fingerprint;
	public String authorized;
	public String transactionId;
	public String authenticationFactor;
	public String signature;

}
