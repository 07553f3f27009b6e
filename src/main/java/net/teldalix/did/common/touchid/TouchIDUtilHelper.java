/*
 * Runs one fingerprint authentication session and shows its progress in an ImageView and a
 * TextView, then reports the outcome to a Callback. startListening begins a session with a new
 * CancellationSignal; the framework then calls back here, each callback swaps the icon and status
 * text, and the final result reaches the Callback after a short delay so the user can see it.
 * Status texts come from the Bundle under TouchIDPreferences keys, which TouchIDController fills.
 * mSelfCancelled, set by stopListening, keeps the error raised by a deliberate cancel from
 * reaching the Callback. Instances come only from FingerprintUiHelperBuilder.
 */
package net.teldalix.did.common.touchid;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import net.teldalix.did.application.Base64Images;
import net.teldalix.did.application.Localization;

/**
 * FingerprintManager exists only from API level 23, so callers must check the platform version
 * before using this class.
 */
@TargetApi(Build.VERSION_CODES.M)
public class TouchIDUtilHelper
        extends FingerprintManager.AuthenticationCallback {

    /**
     * How long an error stays on screen before the neutral state returns, and how long error and
     * failure reports to the Callback wait.
     */
    static final long ERROR_TIMEOUT_MILLIS = 600;
    /**
     * Delay between showing the success state and calling onAuthenticated.
     */
    static final long SUCCESS_DELAY_MILLIS = 300;
    private final FingerprintManager mFingerprintManager;
    private final TouchIDUtilHelper.Callback mCallback;
    private final ImageView mIcon;
    private final TextView mErrorTextView;
    private CancellationSignal mCancellationSignal;
    private Context myContext;
    private Localization localization;
    private SharedPreferences preferences;
    /**
     * True only between stopListening and the next startListening; while set,
     * onAuthenticationError reports nothing.
     */
    boolean mSelfCancelled;
    private Bundle extras;

    /**
     * Restores the neutral look: gray text, the FINGERPRINT_STATE extra and the image from
     * getFingerprintBase64; showError posts it 600 ms after a recoverable message.
     */
    Runnable mResetErrorTextRunnable = new Runnable() {
        @Override
        public void run() {
            mErrorTextView.setTextColor(Color.GRAY);
            mErrorTextView.setText(
                    extras.getString(TouchIDPreferences.FINGERPRINT_STATE));
            String imageString =  Base64Images.getFingerprintBase64();
            byte[] imageByteArray = Base64.decode(imageString.getBytes(), Base64.DEFAULT);
            mIcon.setImageBitmap(BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length));
        }
    };

    /**
     * Private so that instances are built through FingerprintUiHelperBuilder; the bundle must hold
     * the state texts, since the callbacks read them without null checks.
     */
    private TouchIDUtilHelper(
            FingerprintManager fingerprintManager,
            Callback callback, ImageView icon, TextView errorTextView,
            Context context, Bundle bundle) {
        mFingerprintManager = fingerprintManager;
        mCallback = callback;
        mIcon = icon;
        mErrorTextView = errorTextView;
        myContext = context;
        extras = bundle;
        localization = new Localization(myContext);
        preferences = myContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    /**
     * Needs both sensor hardware and at least one enrolled fingerprint; if either is missing,
     * startListening does nothing and no callback follows.
     */
    public boolean isFingerprintAuthAvailable() {
        return mFingerprintManager.isHardwareDetected()
                && mFingerprintManager.hasEnrolledFingerprints();
    }

    /**
     * Returns silently when unavailable, so the caller should check isFingerprintAuthAvailable
     * first if it needs to react to that case.
     */
    public void startListening(FingerprintManager.CryptoObject cryptoObject) {
        if (!isFingerprintAuthAvailable()) {
            return;
        }
        // A new signal per session, since stopListening cancels and drops the previous one.
        mCancellationSignal = new CancellationSignal();
        // Cleared so errors from this new session are reported again after an earlier
        // stopListening.
        mSelfCancelled = false;
        mFingerprintManager
                .authenticate(cryptoObject, mCancellationSignal, 0 /* flags */, this, null);

    }

    /**
     * Sets mSelfCancelled before cancelling so the cancellation error that follows is ignored;
     * nulling the signal makes repeat calls no-ops.
     */
    public void stopListening() {
        if (mCancellationSignal != null) {
            mSelfCancelled = true;
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationError(final int errMsgId, final CharSequence errString) {
        // Lockout shows the configured lockout text with no restore, so the alert stays up, and
        // reports that same text; any other error shows the framework's string, restores after 600
        // ms and reports that string. In both cases onError fires ERROR_TIMEOUT_MILLIS later.
        if (!mSelfCancelled) {
            if(errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT)
            {
                showError(extras.getString(
                        TouchIDPreferences.FINGERPRINT_STATE_LOCKOUT), false);
                Handler handler=new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        mCallback.onError(errMsgId, extras.getString(
                                TouchIDPreferences.FINGERPRINT_STATE_LOCKOUT));
                    }
                }, ERROR_TIMEOUT_MILLIS);

            }
            else {
                showError(errString, true);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        mCallback.onError(errMsgId, errString.toString());
                    }
                }, ERROR_TIMEOUT_MILLIS);
            }
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        // Too-fast and too-slow reads show the configured error-detected text, and other help
        // codes show the framework text; both restore after 600 ms, and the Callback is never
        // told.
        if(helpMsgId == FingerprintManager.FINGERPRINT_ACQUIRED_TOO_FAST || helpMsgId == FingerprintManager.FINGERPRINT_ACQUIRED_TOO_SLOW)
            showError(extras.getString(TouchIDPreferences.FINGERPRINT_STATE_ERROR_DETECTED), true);
        else
            showError(helpString, true);
    }

    /**
     * Shows the not-recognized text, which clears after 600 ms, and calls onAuthenticationFailed
     * after the same delay.
     */
    @Override
    public void onAuthenticationFailed() {
        showError(extras.getString(
                TouchIDPreferences.FINGERPRINT_STATE_NOT_RECOGNIZED), true);
        Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                mCallback.onAuthenticationFailed();
            }
        }, ERROR_TIMEOUT_MILLIS);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // Drops any pending reset so the success text is not replaced by the neutral state a
        // moment later.
        mErrorTextView.removeCallbacks(mResetErrorTextRunnable);
        String imageString = Base64Images.getCheckCircleBase64();
        byte[] imageByteArray = Base64.decode(imageString.getBytes(), Base64.DEFAULT);
        mIcon.setImageBitmap(BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length));
        mErrorTextView.setTextColor(
                Color.parseColor("#ccd92e"));
        mErrorTextView.setText(
                extras.getString(TouchIDPreferences.FINGERPRINT_STATE_SUCCESS));
        // onAuthenticated runs 300 ms later, after the success icon and text are on screen.
        Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                mCallback.onAuthenticated();
            }
        }, SUCCESS_DELAY_MILLIS);
    }

    /**
     * Removing the pending reset first restarts the window: two errors 400 ms apart clear 600 ms
     * after the second, 1000 ms after the first. With restore false, the alert stays until
     * something else changes it.
     */
    private void showError(CharSequence error, boolean restore) {
        String imageString = Base64Images.getALertCircleBase64();
        byte[] imageByteArray = Base64.decode(imageString.getBytes(), Base64.DEFAULT);
        mIcon.setImageBitmap(BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length));
        mErrorTextView.setText(error);
        mErrorTextView.setTextColor(Color.parseColor("#d43e3f"));
        mErrorTextView.removeCallbacks(mResetErrorTextRunnable);
        if(restore)
            mErrorTextView.postDelayed(mResetErrorTextRunnable, ERROR_TIMEOUT_MILLIS);
    }

    /**
     * Callback interface for Fingerprint. Notify caller any changes.
     */
    public interface Callback {
        /**
         * Called SUCCESS_DELAY_MILLIS after a match.
         */
        void onAuthenticated();

        /**
         * Called ERROR_TIMEOUT_MILLIS after a non-matching finger; the session itself is not
         * stopped here.
         */
        void onAuthenticationFailed();

        /**
         * Gets the framework error code and the text that was shown: the configured lockout text
         * for lockout, otherwise the framework's own string.
         */
        void onError(int errMsgId, String errString);
    }

    /**
     * Holds the FingerprintManager so that build only needs the per-screen views, context and
     * bundle.
     */
    public static class FingerprintUiHelperBuilder {
        private final FingerprintManager mFingerPrintManager;

        public FingerprintUiHelperBuilder(FingerprintManager fingerprintManager) {
            mFingerPrintManager = fingerprintManager;
        }

        public TouchIDUtilHelper build(TouchIDUtilHelper.Callback callback,
                                ImageView icon, TextView errorTextView, Context context, Bundle bundle) {
            return new TouchIDUtilHelper(mFingerPrintManager,
                    callback, icon, errorTextView, context, bundle);
        }
    }
}
