/*
 * Loads the flags and texts for the fingerprint transaction screen from the private "preferences"
 * SharedPreferences, falling back to false for flags and to Localization strings for texts. The
 * constructor calls one private getter per field; each getter reads its key only when the field is
 * still null and then caches the result. Values are a snapshot taken at construction, so a new
 * instance is needed to pick up changed preferences.
 */
package net.teldalix.did.common.touchid;

import android.content.Context;
import android.content.SharedPreferences;

import net.teldalix.did.application.Localization;

public class TouchIDTransactionViewProperties {

    /**
     * Boxed Boolean rather than boolean so that null can mean "not yet loaded" to the lazy
     * getters; after construction none of these flags is null.
     */
    public Boolean activePushTransaction;
    public Boolean activeQRCodeTransaction;
    public Boolean forceTouchIDRegistration;
    public Boolean allowSecondPassword;
    public String title;
    public String message;
    public String cancelButtonText;
    public String successTouchStateMessage;
    public String notRecognizedTouchStateMessage;
    public String notDetectedTouchStateMessage;
    public String lockoutTouchStateMessage;
    public String defaultTouchStateMessage;
    private Context myContext;
    private Localization localization;
    private SharedPreferences preferences;

    /**
     * The getters are independent of one another, so their order here does not matter; each field
     * is null before its getter runs, so each key is read once.
     */
    public TouchIDTransactionViewProperties(Context context) {
        this.myContext = context;
        preferences = myContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        localization = new Localization(myContext);

        activePushTransaction = getActivePushTransaction();
        activeQRCodeTransaction = getActiveQRCodeTransaction();
        forceTouchIDRegistration = getForceTouchIDRegistration();
        allowSecondPassword = getAllowSecondPassword();
        title = getTitle();
        message = getMessage();
        cancelButtonText = getCancelButtonText();
        successTouchStateMessage = getSuccessTouchStateMessage();
        notRecognizedTouchStateMessage = getNotRecognizedTouchStateMessage();
        notDetectedTouchStateMessage = getNotDetectedTouchStateMessage();
        lockoutTouchStateMessage = getLockoutTouchStateMessage();
        defaultTouchStateMessage = getdefaultTouchStateMessage();

    }

    /**
     * Backs the neutral status text; TouchIDUtilHelper shows the FINGERPRINT_STATE extra in the
     * same role after an error clears.
     */
    private String getdefaultTouchStateMessage() {
        if(defaultTouchStateMessage == null)
            defaultTouchStateMessage = preferences.getString(TouchIDPreferences.FINGERPRINT_STATE, localization.fingerprintState);

        return defaultTouchStateMessage;
    }

    /**
     * Defaults to false, so push validation is off until the flag is stored as true.
     */
    private Boolean getActivePushTransaction() {
        if(activePushTransaction == null)
            activePushTransaction = preferences.getBoolean(TouchIDPreferences.PUSH_FINGERPRINT_VALIDATE_ENABLE, false);
        return activePushTransaction;
    }

    /**
     * Reads its own QR key, independent of the push flag; also false when the flag was never
     * stored.
     */
    private Boolean getActiveQRCodeTransaction() {
        if(activeQRCodeTransaction == null)
            activeQRCodeTransaction = preferences.getBoolean(TouchIDPreferences.QR_FINGERPRINT_VALIDATE_ENABLE, false);
        return activeQRCodeTransaction;
    }

    /**
     * Derived from FINGERPRINT_REGISTRY_ENABLE, the same flag TouchIDController passes as
     * "fingerp_registry_enable"; defaults to false.
     */
    private Boolean getForceTouchIDRegistration() {
        if(forceTouchIDRegistration == null)
            forceTouchIDRegistration =  preferences.getBoolean(TouchIDPreferences.FINGERPRINT_REGISTRY_ENABLE, false);
        return forceTouchIDRegistration;
    }

    /**
     * Taken from FINGERPRINT_PASSCODE_ENABLE, so it agrees with the "fingerp_passcode_enable"
     * extra; defaults to false.
     */
    private Boolean getAllowSecondPassword() {
        if(allowSecondPassword == null)
            allowSecondPassword = preferences.getBoolean(TouchIDPreferences.FINGERPRINT_PASSCODE_ENABLE, false);
        return allowSecondPassword;
    }

    /**
     * Uses the validation title key, while the registration screen reads "fingerp_title"; both
     * default to localization.fingerprintTitle, so they differ only when stored separately.
     */
    private String getTitle() {
        if(title == null)
            title = preferences.getString(TouchIDPreferences.FINGERPRINT_VALIDATE_TITLE, localization.fingerprintTitle);
        return title;
    }

    private String getMessage() {
        if(message == null)
            message = preferences.getString(TouchIDPreferences.FINGERPRINT_VALIDATE_MESSAGE, localization.fingerprintMessage);
        return message;
    }

    /**
     * Uses "fingerp_cancel_button", not the registry cancel key, so each screen's cancel text can
     * be set separately.
     */
    private String getCancelButtonText() {
        if(cancelButtonText == null)
            cancelButtonText = preferences.getString(TouchIDPreferences.FINGERPRINT_CANCEL_BUTTON, localization.cancel);
        return cancelButtonText;
    }

    /**
     * Shown after a match; defaults to localization.fingerprintStateSuccess.
     */
    private String getSuccessTouchStateMessage() {
        if(successTouchStateMessage == null)
            successTouchStateMessage = preferences.getString(TouchIDPreferences.FINGERPRINT_STATE_SUCCESS, localization.fingerprintStateSuccess);
        return successTouchStateMessage;
    }

    /**
     * Shown when a finger is read but not matched; the localization default keeps its field name
     * as written, fingerprintStateNotReconized.
     */
    private String getNotRecognizedTouchStateMessage() {
        if(notRecognizedTouchStateMessage == null)
            notRecognizedTouchStateMessage = preferences.getString(TouchIDPreferences.FINGERPRINT_STATE_NOT_RECOGNIZED, localization.fingerprintStateNotReconized);
        return notRecognizedTouchStateMessage;
    }

    /**
     * Filled from FINGERPRINT_STATE_ERROR_DETECTED; TouchIDUtilHelper shows that same key when the
     * sensor reports a too-fast or too-slow read.
     */
    private String getNotDetectedTouchStateMessage() {
        if(notDetectedTouchStateMessage == null)
            notDetectedTouchStateMessage = preferences.getString(TouchIDPreferences.FINGERPRINT_STATE_ERROR_DETECTED, localization.fingerprintStateNotDetected);
        return notDetectedTouchStateMessage;
    }

    /**
     * Shown when the sensor is locked out; defaults to localization.fingerprintStateLockout.
     */
    private String getLockoutTouchStateMessage() {
        if(lockoutTouchStateMessage == null)
            lockoutTouchStateMessage = preferences.getString(TouchIDPreferences.FINGERPRINT_STATE_LOCKOUT, localization.fingerprintStateLockout);
        return lockoutTouchStateMessage;
    }

}
