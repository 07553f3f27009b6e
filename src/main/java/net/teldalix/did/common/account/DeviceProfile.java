/*
 * Holds one device's description (OS, model, fingerprint, signature, phone ID) and an RSA key pair
 * as key specs in public mutable fields, with string constants naming keys such as "modulus" and
 * "exponent"; it has no behavior of its own.
 */
package net.teldalix.did.common.account;

import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class DeviceProfile {

	public static final String MODULUS_TAG = "modulus";
	public static final String EXPONENT_TAG = "exponent";
	public static final String RSA_PUBLIC_KEY_TAG = "rsaPublicKeyEntity";

	public static final String OS_TAG = "os";
	public static final String MODEL_TAG = "model";
	public static final String FINGERPRINT_TAG = "fingerprint";
	public static final String SIGNATURE_TAG = "signature";
	public static final String PHONE_ID_TAG = "phoneId";

	public String os;
	public String model;
	public String fingerprint;
	public String signature;
	public String phoneId;

	public RSAPrivateKeySpec prvKey;
	public RSAPublicKeySpec pblKey;
	
	public DeviceProfile() {
		
	}

}
