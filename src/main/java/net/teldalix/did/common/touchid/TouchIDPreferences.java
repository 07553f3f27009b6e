/*
 * Holds the string keys shared by the "preferences" SharedPreferences file and the Intent extras
 * passed to the authentication screen. TouchIDController writes these names as literals, while the
 * view properties classes and TouchIDUtilHelper read through these constants, so a value changed
 * here must change there as well.
 */
package net.teldalix.did.common.touchid;

public class TouchIDPreferences {

    /**
     * The stored value is spelled "regstry", and TouchIDController uses the same spelling;
     * changing only one side breaks the lookup.
     */
    public static final String FINGERPRINT_REGISTRY_CANCEL_BUTTON = "fingerp_regstry_cancel_button";

    public static final  String FINGERPRINT_REGISTRY_BUTTON = "fingerp_regstry_button";

    public static final String FINGERPRINT_REGISTRY_MESSAGE = "fingerp_registry_message";

    public static final String FINGERPRINT_VALIDATE_MESSAGE = "fingerp_validate_message";

    /**
     * Although named as a registry title, the key is the generic "fingerp_title", and
     * TouchIDRegistrationViewProperties uses it for its title.
     */
    public static final String FINGERPRINT_REGISTRY_TITLE = "fingerp_title";

    public static final String FINGERPRINT_STATE = "fingerp_state";

    public static final String FINGERPRINT_REGISTRY_ENABLE = "fingerp_registry_enable";

    public static final String FINGERPRINT_VALIDATE_TITLE = "fingerp_validate_title";

    /**
     * Read only by TouchIDTransactionViewProperties; neither this key nor the QR one below is put
     * into the Intent extras.
     */
    public static final String PUSH_FINGERPRINT_VALIDATE_ENABLE = "push_fingerp_validate_enable";

    public static final String QR_FINGERPRINT_VALIDATE_ENABLE = "qr_fingerp_validate_enable";

    public static final String FINGERPRINT_STATE_SUCCESS = "fingerp_state_success";

    public static final String FINGERPRINT_STATE_LOCKOUT = "fingerp_state_lockout";

    public static final String FINGERPRINT_STATE_ERROR_DETECTED = "fingerp_state_error_detected";

    public  static final String FINGERPRINT_STATE_NOT_RECOGNIZED = "fingerp_state_not_recognized";

    public static final String FINGERPRINT_PASSCODE_ENABLE = "fingerp_passcode_enable";

    public static final String FINGERPRINT_PASSCODE_BUTTON = "fingerp_passcode_button";

    public static final String FINGERPRINT_CANCEL_BUTTON = "fingerp_cancel_button";

    public static final String FINGERPRINT_VALIDATE_ENABLE = "fingerp_validate_enable";

}
