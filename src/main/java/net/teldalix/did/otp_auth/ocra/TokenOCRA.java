package net.teldalix.did.otp_auth.ocra;

import net.teldalix.did.application.EncryptHelper;
import net.teldalix.did.otp_auth.totp.TOPT_OATH;

/**
 * OCRA challenge/response of RFC 6287, for the one-way suites OcraController uses: HOTP-SHA1 with
 * a question only (data input "Q..."). The counter, password, session and timestamp inputs are
 * not read.
 */
public class TokenOCRA {

	/**
	 * The HMAC input is the suite text, a 0x00 byte and the question (hex) right-padded with '0'
	 * to 128 bytes. The digits come from the crypto function, "HOTP-SHA1-6" gives 6.
	 */
	public static String generateOCRA(String ocraSuite, String key, String counter, String question, String password, String sessionInformation, String timeStamp) {
		String cryptoFunction = ocraSuite.split(":")[1];
		int digits = Integer.parseInt(cryptoFunction.substring(cryptoFunction.lastIndexOf('-') + 1));

		StringBuilder questionHex = new StringBuilder(question);
		while (questionHex.length() < 256) {
			questionHex.append('0');
		}

		byte[] suite = ocraSuite.getBytes();
		byte[] questionBytes = EncryptHelper.toBytes(questionHex.toString());
		byte[] message = new byte[suite.length + 1 + questionBytes.length];
		System.arraycopy(suite, 0, message, 0, suite.length);
		System.arraycopy(questionBytes, 0, message, suite.length + 1, questionBytes.length);

		return TOPT_OATH.generateHOTP(EncryptHelper.toBytes(key), message, digits);
	}
}
