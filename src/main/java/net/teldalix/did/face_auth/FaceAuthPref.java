/*
 * Collects fixed string keys, a recording-time value and an attempt count for the face feature in
 * one constant holder. FaceAuthenticationAPI stores its two response-alert flags and the
 * notification icon id in its private "preferences" store under three of these keys.
 */
package net.teldalix.did.face_auth;

public class FaceAuthPref {
    public static final String TAG = "FACE_AUTH_API";
    /**
     * A constant's name and its key string do not always match, so any read or write must go
     * through the constant and never through a key retyped from the name.
     */
    public final static String FACE_AUTHTENTICATION_START_RECORD_SP = "face_authentication_start_record";
    public final static String FACE_AUTHENTICATION_START_RECORD_BACKGROUND_SP = "face_authentication_start_record_background";
    public static final String FACE_AUTHTENTICATION_STOP_RECORD_SP = "face_authentication_stop_record";
    public static final String FACE_AUTHENTICATION_STOP_RECORD_BACKGROUND_SP = "face_authentication_stop_record_background";
    public static final String FACE_AUTHTENTICATION_TITLE_SP = "face_authentication_title";
    public static final String FACE_AUTHTENTICATION_MESSAGE_SP = "face_authentication_message";
    public final static String FACE_AUTHENTICATION_START_RECORD_COLOR_SP = "face_authentication_start_record_color";
    public static final String FACE_AUTHENTICATION_STOP_RECORD_COLOR_SP = "face_authentication_stop_record_color";
    public final static String FACE_ENROLLMENT_START_RECORD_SP = "face_enrollment_start_record";
    public final static String FACE_ENROLLMENT_START_RECORD_BACKGROUND_SP = "face_enrollment_start_record_background";
    public final static String FACE_ENROLLMENT_START_RECORD_COLOR_SP = "face_enrollment_start_record_color";
    public static final String FACE_ENROLLMENT_STOP_RECORD_SP = "face_enrollment_stop_record";
    public static final String FACE_ENROLLMENT_STOP_RECORD_BACKGROUND_SP = "face_enrollment_stop_record_background";
    public static final String FACE_ENROLLMENT_STOP_RECORD_COLOR_SP = "face_enrollment_stop_record_color";
    public static final String FACE_ENROLLMENT_TITLE_SP = "face_enrollment_title";
    public static final String FACE_ENROLLMENT_MESSAGE_SP = "face_enrollment_message";
    /**
     * For example, this constant writes and reads the key "icon_face_notification", not a string
     * built from its own name.
     */
    public static final String PUSH_ICON_NOTIFICATION_SP = "icon_face_notification";


    public static final String FACE_AUTHENTICATION_REQUEST = "FACE_AUTHENTICATION_REQUEST";
    public static final String FACE_LIVENESS_AUTHENTICATION_REQUEST = "FACE_LIVENESS_AUTHENTICATION_REQUEST";
    /**
     * The registration constant holds the enrollment string, so a comparison against
     * "FACE_ENROLLMENT_REQUEST" matches this constant.
     */
    public final static String FACE_REGISTRATION_REQUEST = "FACE_ENROLLMENT_REQUEST";

    /**
     * This response-alert flag lives under the key ending in _NOTIFICATION. The constant actually
     * named ..._NOTIFICATION below maps to the DIALOG key, so swapping the two would read the
     * wrong switch.
     */
    public final static String ENABLE_FACE_AUTHENTICATION_RESPONSE_ALERT = "FACE_ENABLE_AUTHENTICATION_NOTIFICATION";
    public final static String ENABLE_FACE_AUTHENTICATION_NOTIFICATION = "FACE_ENABLE_AUTHENTICATIONDIALOG_NOTIFICATION";
    public final static String ENABLE_FACE_REGISTRATION_RESPONSE_ALERT = "FACE_ENABLE_REGISTRATION_NOTIFICATION";
    public final static String ENABLE_FACE_REGISTRATION_NOTIFICATION = "FACE_ENABLE_REGISTRATIONDIALOG_NOTIFICATION";
    public final static String ENABLE_FACE_RETRY_REGISTRATION_DIALOG = "ENABLE_FACE_RETRY_REGISTRATION_DIALOG";

    public final static String MAX_RECORDING_TIME = "MAX_RECORDING_TIME";

    /**
     * This value is static and not final, so any assignment changes it for every reader in the
     * process; it starts at 10.
     */
    public static int maxtimerecording = 10;
    public static final int FACE_ENROLLMENT_ATTEMPTS = 3;
}
