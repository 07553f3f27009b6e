package net.teldalix.did.otp_auth;

/**
 * Shared preference keys and default values for the OTP module. KEY, CURRENT_ACCOUNT_TOKEN and the
 * two progress bar colors are not final, so a reassignment affects every later reader. For
 * example, registerTokenBySeed decrypts activation codes with whatever KEY holds at the moment it
 * runs.
 */
public class OTPAuthPreferences {

    /**
     * Log tag.
     */
    public static final String OTP_TAG = "OTP_AUTH_API";
    /**
     * Key used to decrypt seeds.
     */
    public static String KEY = "YOUR_SEED_DECRYPTION_KEY";
    /**
     * Shared preference key of legacy token activations.
     */
    public static final String LEGACY_TOKEN_ACTIVATION_SP = "activations";
    /**
     * Suffix of the shared preference key of an account token.
     */
    public static final String TOKEN_ACCOUNT_SP = "token_account";
    /**
     * Shared preference key of the current token.
     */
    public static String CURRENT_ACCOUNT_TOKEN = "current_client";
    /**
     * Default progress bar color of the token view.
     */
    public static String TOKEN_PROGRESS_BAR_COLOR_VALUE = "#C9D800";
    /**
     * Default progress bar background color of the token view.
     */
    public static String TOKEN_PROGRESS_BAR_BACKGROUND_COLOR_VALUE = "#444444";

    /**
     * Shared preference key of the text color.
     */
    public static final String CUSTOM_COLOR_TEXT_SP = "customColorText";
    /**
     * Shared preference key of the progress bar color.
     */
    public static final String CUSTOM_COLOR_PROGRESS_BAR_SP = "customColorProgressBar";
    /**
     * Shared preference key of the progress bar background color.
     */
    public static final String CUSTOM_COLOR_BACKGROUND_PROGRESS_BAR_SP = "customColorBackgroundProgressBar";
    /**
     * Shared preference key of the progress bar height.
     */
    public static final String CUSTOM_HEIGHT_PROGRESS_BAR_SP = "customHeightProgressBar";
    /**
     * Shared preference key of the progress bar round corners.
     */
    public static final String CUSTOM_CORNER_ROUND_PROGRESS_BAR_SP = "cornerRoundProgressBar";
    /**
     * Shared preference key of the custom otp token view.
     */
    public static final String CUSTOM_TOKEN_VIEW_SP = "cutomOTPView";
}
