/*
 * Holds one voice registration: transaction id, AESkey, recorded voice files, signature,
 * fingerprint and authentication factor, plus tag strings naming five of these fields.
 */
package net.teldalix.did.voice_auth.registration;

import java.io.File;
import java.util.List;

public class VoiceRegistration {
	public String transactionId;
	public String AESkey;
	public List<File> voiceData;
	public String signature;
	public String fingerprint;
	public String authenticationFactor;
	
	
	public static final String authenticationFactorTag="authenticationFactor";
	public static final String voiceDataTag="voiceData";
	public static final String signatureTag="signature";
	public static final String fingerprintTag="fingerprint";
	public static final String transactionIdTag="transactionId";
	
}
