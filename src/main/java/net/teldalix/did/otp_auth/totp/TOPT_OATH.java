package net.teldalix.did.otp_auth.totp;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.teldalix.did.application.EncryptHelper;

/**
 * Time-based one-time password of RFC 6238 with HMAC-SHA1. The key and the step counter come as
 * hex strings, the number of digits as a decimal string.
 */
public class TOPT_OATH {

    /**
     * The counter is left-padded to 16 hex digits, so "1A" is the 8-byte big-endian value 26.
     */
    public static String generateTOTP(String key, String time, String returnDigits) {
        while (time.length() < 16) {
            time = "0" + time;
        }
        return generateHOTP(EncryptHelper.toBytes(key), EncryptHelper.toBytes(time), Integer.parseInt(returnDigits));
    }

    /**
     * HMAC-SHA1 of the message, then the dynamic truncation of RFC 4226: four bytes taken at the
     * offset named by the last nibble, less the sign bit, modulo 10^digits, left-padded with
     * zeros. TokenOCRA uses it too.
     */
    public static String generateHOTP(byte[] key, byte[] message, int digits) {
        byte[] hash;
        try {
            Mac hmac = Mac.getInstance("HmacSHA1");
            hmac.init(new SecretKeySpec(key, "RAW"));
            hash = hmac.doFinal(message);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }

        int offset = hash[hash.length - 1] & 0xf;
        long binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);

        String result = Long.toString(binary % (long) Math.pow(10, digits));
        while (result.length() < digits) {
            result = "0" + result;
        }
        return result;
    }
}
