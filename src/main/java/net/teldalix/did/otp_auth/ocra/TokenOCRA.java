package net.teldalix.did.otp_auth.ocra;
// SKELETON (issue 4): signatures only until the OTP work lands

public class TokenOCRA {
    public static String generateOCRA(String ocraSuite, String key, String counter, String question, String password, String sessionInformation, String timeStamp) { throw new UnsupportedOperationException("SKELETON"); }
}
