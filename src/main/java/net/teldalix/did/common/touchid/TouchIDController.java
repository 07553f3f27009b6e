/*
 * Builds Intents that start TouchIDAuthenticationActivity and relays fingerprint outcomes to a
 * single registered listener. Each Intent extra is read from the private "preferences"
 * SharedPreferences, and the matching Localization string (or false for flags) is used when the
 * key was never stored. The extra names are literal copies of the TouchIDPreferences constants,
 * and TouchIDUtilHelper reads its texts back from the Bundle under those constants, so the two
 * must stay spelled alike. One shared instance is created lazily, and setFingerprintListener must
 * be called before successFingerprint or failedFingerprint, or the outcome is dropped.
 */
package net.teldalix.did.common.touchid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import net.teldalix.did.application.Localization;

public class TouchIDController {

    /**
     * Used to build the Intent component and to start the activity; for the shared instance this
     * is whichever context reached getInstance first.
     */
    private Context myContext;
    /**
     * Receives outcomes forwarded by successFingerprint and failedFingerprint; while null those
     * calls do nothing.
     */
    private TochIDListener fingerprintListener;
    private Localization localization;
    private SharedPreferences preferences;

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static TouchIDController getInstance(Context context) {
        createInstance(context);
        return INSTANCE;
    }

    /**
     * Lazily set by createInstance and never reset, so the first instance lives for the whole
     * process.
     */
    private static TouchIDController INSTANCE = null;

    /**
     * The outer null check skips locking once the instance exists, and the inner check stops two
     * threads that both saw null from each building one.
     */
    private static void createInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (TouchIDController.class) {
                if (INSTANCE == null) {
                    INSTANCE = new TouchIDController(context);
                }
            }
        }
    }

    /**
     * Reads the same private "preferences" file that the view properties classes use, so values
     * written there reach every one of them.
     */
    public TouchIDController(Context context) {
        this.myContext = context;
        preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        localization = new Localization(myContext);
    }

    /**
     * Called by the authentication flow on success; with no listener set the result is silently
     * lost.
     */
    public void successFingerprint() {
        if(fingerprintListener != null)
            fingerprintListener.onSuccessFingerprint();
    }

    /**
     * Same forwarding as successFingerprint but for a failed attempt; also dropped if no listener
     * is set.
     */
    public void failedFingerprint() {
        if(fingerprintListener != null)
            fingerprintListener.onFailedFingerprint();
    }

    /**
     * Replaces any earlier listener, so only the last one registered is notified; passing null
     * turns notification off.
     */
    public void setFingerprintListener(TochIDListener listener) {
        fingerprintListener = listener;
    }

    /**
     * Each extra mirrors one stored preference or its fallback; for example, if "fingerp_state"
     * was never saved, the extra holds localization.fingerprintState, and an unsaved
     * "fingerp_passcode_enable" gives false.
     */
    public void startPushFingerprintActivity() {
        Intent myIntent = new Intent(myContext, TouchIDAuthenticationActivity.class);
        myIntent.putExtra("fingerp_registry_enable", preferences.getBoolean("fingerp_registry_enable", false));
        myIntent.putExtra("fingerp_passcode_button", preferences.getString("fingerp_passcode_button", localization.fingerprintPasscodeBtn));
        myIntent.putExtra("fingerp_cancel_button", preferences.getString("fingerp_cancel_button", localization.cancel));
        myIntent.putExtra("fingerp_passcode_enable", preferences.getBoolean("fingerp_passcode_enable", false));
        myIntent.putExtra("fingerp_regstry_button", preferences.getString("fingerp_regstry_button", localization.fingerprintRegistryBtn));
        myIntent.putExtra("fingerp_regstry_cancel_button", preferences.getString("fingerp_regstry_cancel_button", localization.cancel));
        myIntent.putExtra("fingerp_cancel_button", preferences.getString("fingerp_cancel_button", localization.cancel));
        myIntent.putExtra("fingerp_state", preferences.getString("fingerp_state", localization.fingerprintState));
        myIntent.putExtra("fingerp_validate_title", preferences.getString("fingerp_validate_title", localization.fingerprintTitle));
        myIntent.putExtra("fingerp_validate_message", preferences.getString("fingerp_validate_message", localization.fingerprintMessage));
        myIntent.putExtra("fingerp_registry_message", preferences.getString("fingerp_registry_message", localization.fingerprintRegistryMessage));
        myIntent.putExtra("fingerp_title", preferences.getString("fingerp_title", localization.fingerprintTitle));
        myIntent.putExtra("fingerp_passcode_enable", preferences.getBoolean("fingerp_passcode_enable", false));
        myIntent.putExtra("fingerp_state_not_recognized", preferences.getString("fingerp_state_not_recognized", localization.fingerprintStateNotReconized));
        myIntent.putExtra("fingerp_state_error_detected", preferences.getString("fingerp_state_error_detected", localization.fingerprintStateNotDetected));
        myIntent.putExtra("fingerp_state_lockout", preferences.getString("fingerp_state_lockout", localization.fingerprintStateLockout));
        myIntent.putExtra("fingerp_state_success", preferences.getString("fingerp_state_success", localization.fingerprintStateSuccess));
        // Starting an activity from a context that may not be an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myContext.startActivity(myIntent);
    }

    /**
     * Carries the same set of extra keys, read from the same preferences with the same fallbacks,
     * as startPushFingerprintActivity, so the Intents themselves carry nothing that tells the two
     * launches apart.
     */
    public void startQRFingerprintActivity() {
        Intent myIntent = new Intent(myContext, TouchIDAuthenticationActivity.class);
        myIntent.putExtra("fingerp_registry_enable", preferences.getBoolean("fingerp_registry_enable", false));
        myIntent.putExtra("fingerp_passcode_button", preferences.getString("fingerp_passcode_button", localization.fingerprintPasscodeBtn));
        myIntent.putExtra("fingerp_cancel_button", preferences.getString("fingerp_cancel_button", localization.cancel));
        myIntent.putExtra("fingerp_passcode_enable", preferences.getBoolean("fingerp_passcode_enable", false));
        myIntent.putExtra("fingerp_regstry_button", preferences.getString("fingerp_regstry_button", localization.fingerprintRegistryBtn));
        myIntent.putExtra("fingerp_regstry_cancel_button", preferences.getString("fingerp_regstry_cancel_button", localization.cancel));
        myIntent.putExtra("fingerp_state", preferences.getString("fingerp_state", localization.fingerprintState));
        myIntent.putExtra("fingerp_validate_message", preferences.getString("fingerp_validate_message", localization.fingerprintMessage));
        myIntent.putExtra("fingerp_registry_message", preferences.getString("fingerp_registry_message", localization.fingerprintRegistryMessage));
        myIntent.putExtra("fingerp_validate_title", preferences.getString("fingerp_validate_title", localization.fingerprintTitle));
        myIntent.putExtra("fingerp_title", preferences.getString("fingerp_title", localization.fingerprintTitle));
        myIntent.putExtra("fingerp_passcode_enable", preferences.getBoolean("fingerp_passcode_enable", false));
        myIntent.putExtra("fingerp_state_not_recognized", preferences.getString("fingerp_state_not_recognized", localization.fingerprintStateNotReconized));
        myIntent.putExtra("fingerp_state_error_detected", preferences.getString("fingerp_state_error_detected", localization.fingerprintStateNotDetected));
        myIntent.putExtra("fingerp_state_lockout", preferences.getString("fingerp_state_lockout", localization.fingerprintStateLockout));
        myIntent.putExtra("fingerp_state_success", preferences.getString("fingerp_state_success", localization.fingerprintStateSuccess));
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myContext.startActivity(myIntent);
    }
}
