/*
 * Holds one alert status record as public string fields, with a constant for each field giving its
 * key name, such as "alertMsgId" for alertMsgId.
 */
package net.teldalix.did.push_auth.alert.model;

public class PushAlert {

	public static final String alertMsgIdTag = "alertMsgId";
	public static final String statusTag = "status";
	public static final String dateTag = "date";
	public static final String authenticationFactorTag = "authenticationFactor";
	public static final String fingerprintTag = "fingerprint";
	public static final String signatureTag = "signature";

	public String alertMsgId;
	public String status;
	public String date;
	public String authenticationFactor;
	public String fingerprint;
	public String signature;

}
