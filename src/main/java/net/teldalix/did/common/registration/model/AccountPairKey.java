/*
 * Pairs an RSA private key spec with its matching public key spec.
 */
package net.teldalix.did.common.registration.model;

import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class AccountPairKey {

	public RSAPrivateKeySpec prvKey;
	public RSAPublicKeySpec pblKey;
}
