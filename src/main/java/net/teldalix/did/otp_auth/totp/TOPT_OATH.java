package net.teldalix.did.otp_auth.totp;
// SKELETON (issue 4): signatures only until the OTP work lands

public class TOPT_OATH {
    public static String generateTOTP(String key, String time, String returnDigits) { throw new UnsupportedOperationException("SKELETON"); }
}
