package net.teldalix.did.otp_auth.totp;
// SKELETON (issue 4): signatures only until the OTP work lands

public class TOTPController {
    public String configureTOPT(String seed, long stepMillis, int size) { throw new UnsupportedOperationException("SKELETON"); }
    public long getCurrentIntervalTime(long stepMillis) { throw new UnsupportedOperationException("SKELETON"); }
}
