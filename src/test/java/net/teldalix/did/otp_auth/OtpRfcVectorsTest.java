/*
 * Checks the SDK's TOTP and OCRA generators against fixed expected codes, one assertion per
 * vector, with the time or challenge in each failure message.
 */
package net.teldalix.did.otp_auth;

import static org.junit.Assert.assertEquals;

import net.teldalix.did.DetectID;
import net.teldalix.did.otp_auth.ocra.OCRAAuthenticationAPI;
import net.teldalix.did.otp_auth.totp.TokenTOPT;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The published test vectors: RFC 6238 Appendix B (SHA-1) through TokenTOPT, and RFC 6287
 * Appendix C (one-way challenge/response, suite OCRA-1:HOTP-SHA1-6:QN08) through the SDK's OCRA API.
 */
@RunWith(RobolectricTestRunner.class)
public class OtpRfcVectorsTest {

    /**
     * The hex seed handed to TokenTOPT; the OCRA test does not use it and relies on whatever key
     * the SDK's OCRA API holds.
     */
    private static final String RFC_SEED = "3132333435363738393031323334353637383930";

    @Test
    public void totpGivesTheRfc6238Sha1Vectors() {
        long[] unixSeconds = {59L, 1111111109L, 1111111111L, 1234567890L, 2000000000L, 20000000000L};
        String[] codes = {"94287082", "07081804", "14050471", "89005924", "69279037", "65353130"};
        TokenTOPT token = new TokenTOPT(RFC_SEED, 8);
        for (int i = 0; i < codes.length; i++) {
            // generateTOPT takes the count of 30-second steps, not seconds: T = 59 gives step 1, T
            // = 1111111109 gives step 37037036.
            assertEquals("T = " + unixSeconds[i], codes[i], token.generateTOPT(unixSeconds[i] / 30));
        }
        // Six digits keep the leading zero.
        assertEquals("081804", new TokenTOPT(RFC_SEED, 6).generateTOPT(1111111109L / 30));
    }

    @Test
    public void ocraGivesTheRfc6287OneWayVectors() {
        // The OCRA API is reached through the SDK instance built on Robolectric's application
        // context.
        OCRAAuthenticationAPI ocra = DetectID.sdk(RuntimeEnvironment.getApplication()).OCRA_API;
        String[] answers = {"237653", "243178", "653583", "740991", "608993",
                "388898", "816933", "224598", "750600", "294470"};
        for (int i = 0; i < answers.length; i++) {
            // String.valueOf makes each + a concatenation rather than integer addition, so i = 3
            // gives "33333333".
            String challenge = String.valueOf(i) + i + i + i + i + i + i + i;
            assertEquals("challenge " + challenge, answers[i], ocra.generateTokenOcra(challenge));
        }
    }
}
