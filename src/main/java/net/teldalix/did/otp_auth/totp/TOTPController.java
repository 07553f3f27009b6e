package net.teldalix.did.otp_auth.totp;

/**
 * Current TOTP of a seed. Steps are counted from the Unix epoch; callers pass the step length in
 * milliseconds.
 */
public class TOTPController {

    /**
     * The code of the step that holds the current time, with size digits.
     */
    public String configureTOPT(String seed, long stepMillis, int size) {
        long step = System.currentTimeMillis() / stepMillis;
        return new TokenTOPT(seed, size).generateTOPT(step);
    }

    /**
     * Milliseconds already passed in the current step, from 0 to stepMillis - 1.
     */
    public long getCurrentIntervalTime(long stepMillis) {
        return System.currentTimeMillis() % stepMillis;
    }
}
