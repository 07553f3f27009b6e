/*
 * Turns a time-step count into an uppercase hex string and asks TOPT_OATH for a code of the stored
 * length, built from the stored seed.
 */
package net.teldalix.did.otp_auth.totp;

import java.util.Locale;

public class TokenTOPT {

    private int tokenLength;
    private String seed;

    public TokenTOPT(String _seed, int _tokenLength) {
        seed = _seed;
        tokenLength = _tokenLength;
    }

    public String generateTOPT(long stepTime) {
        String stepHex = Long.toHexString(stepTime).toUpperCase(Locale.getDefault());
        return TOPT_OATH.generateTOTP(seed, stepHex, String.valueOf(tokenLength));
    }
}
