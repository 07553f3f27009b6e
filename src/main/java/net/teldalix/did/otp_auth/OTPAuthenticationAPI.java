package net.teldalix.did.otp_auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import net.teldalix.did.common.account.Account;
import net.teldalix.did.otp_auth.totp.TOTPController;
import net.teldalix.did.otp_auth.totp.TokenView;

/**
 * Class used to integrate the otp library.
 */
public class OTPAuthenticationAPI {

    private Context myContext;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * Construct class to start access. All settings will be saved to the
     * shared preferences.
     * @param context as {@link Context}.
     */
    public OTPAuthenticationAPI(Context context) {
        this.myContext = context;
        // Uses the same "preferences" file that TokenController and TokenViewProperties read.
        this.preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // One editor is kept for this object's lifetime. Edits take effect only when commit is
        // called.
        this.editor = this.preferences.edit();
    }

    /**
     * This function updates the current token used in {@link TokenView} and
     * {@link TokenActivity}.
     *
     * @param account as {@link Account} containing the tokenview to be displayed
     */
    public void configureTokenView(Account account) {
        TokenController.getInstance(myContext).saveCurrentToken(account);
    }

    /**
     * Creates a {@link TokenView} for the given account.
     *
     * @param account as {@link Account} containing the tokenview to be displayed
     */
    public TokenView getTokenView(Account account) {
        return new TokenView(myContext, account);
    }

    /**
     * Get a token value by a given account. This function generate a time
     * stamp dynamically.
     *
     * @param account a given account to generate a TOTP
     * @return a TOTP value as {@link String}.
     */
    public String getTokenValue(Account account) {
        return TokenController.getInstance(myContext).getTokenValueByAccount(account);
    }

    /**
     * Set TokenView properties through {@link TokenViewProperties} to change
     * {@link TokenView} view.
     *
     * @param tokenViewProperties a model containing all changes in TokenView.
     */
    public void setTokenViewProperties(TokenViewProperties tokenViewProperties) {
        // A null argument leaves every stored value untouched and is only logged.
        if (tokenViewProperties != null) {
            // Passing a null string to putString removes the key, so null fields fall back to the
            // defaults in TokenViewProperties.
            this.editor.putString(OTPAuthPreferences.CUSTOM_COLOR_TEXT_SP, tokenViewProperties.fontColor);
            this.editor.putString(OTPAuthPreferences.CUSTOM_COLOR_PROGRESS_BAR_SP, tokenViewProperties.progressBarColor);
            this.editor.putString(OTPAuthPreferences.CUSTOM_COLOR_BACKGROUND_PROGRESS_BAR_SP, tokenViewProperties.progressBarBackgroundColor);

            // putInt and putBoolean take primitives, so a null Integer or Boolean would fail on
            // unboxing. The key is removed explicitly instead.
            if (tokenViewProperties.progressBarHeight != null) {
                this.editor.putInt(OTPAuthPreferences.CUSTOM_HEIGHT_PROGRESS_BAR_SP, tokenViewProperties.progressBarHeight);
            } else {
                this.editor.remove(OTPAuthPreferences.CUSTOM_HEIGHT_PROGRESS_BAR_SP);
            }

            if (tokenViewProperties.progressBarRoundCorners != null) {
                this.editor.putBoolean(OTPAuthPreferences.CUSTOM_CORNER_ROUND_PROGRESS_BAR_SP, tokenViewProperties.progressBarRoundCorners);
            } else {
                this.editor.remove(OTPAuthPreferences.CUSTOM_CORNER_ROUND_PROGRESS_BAR_SP);
            }

            // commit writes synchronously, so a TokenViewProperties built right after this call
            // sees the new values.
            this.editor.commit();
        } else {
            Log.d(OTPAuthPreferences.OTP_TAG, "TokenViewProperties null");
        }
    }

    /**
     * Open a Dialog that contains {@link TokenView}.
     */
    public void displayTokenDialog(Account account) {
        TokenController.getInstance(myContext).displayTokenDialog(account);
    }

    /**
     * Percentage of the current time step that has elapsed, or 0 without a token.
     */
    public int getTokenTimeStepValue(Account account) {
        // Null only when nothing is stored under this account's key.
        Token token = TokenController.getInstance(myContext).getTokenByAccount(account);

        int elapsedPercent =
                0;
        if (token != null) {
            // Converts seconds to milliseconds. The token is parsed afresh on every lookup, so the
            // stored value is not changed.
            token.timeStepSize = token.timeStepSize * 1000;
            TOTPController otpController = new TOTPController();
            long intervalTime =
                    otpController.getCurrentIntervalTime(token.timeStepSize);
            // For a 30-second step (30000 ms) and an interval of 15000, this gives 15000 * 100 /
            // 30000 = 50.
            long percent = (int) intervalTime * (100) / token.timeStepSize;
            elapsedPercent = (int) percent;
        }

        return elapsedPercent;
    }
}
