/*
 * Resolves the title, message, button texts and colors, notification icon and recording limit for
 * the voice enrollment screen from the app's private "preferences" store. Where a key is absent it
 * falls back to localized strings or fixed defaults. The constructor fills every public field by
 * calling the matching getter in turn, and each getter reads storage only while its field is still
 * null, then keeps the result. The fields are public, so a caller can read or overwrite the
 * resolved values after construction.
 */
package net.teldalix.did.voice_auth.registration;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import net.teldalix.did.application.Localization;
import net.teldalix.did.voice_auth.VoiceAuthPref;

public class VoiceRegistrationViewProperties {

    /**
     * Assigned in the constructor before any getter runs; every getter reads this store, and the
     * title, message and button text getters also need localization for their fallbacks.
     */
    private SharedPreferences preferences;
    private Localization localization;
    private Context myContext;

    public Integer pushNotificationIcon;
    public String title;
    public String message;
    public String startRecordButtonText;
    public String stopRecordButtonText;
    public String startRecordButtonTextColor;
    public String stopRecordButtonTextColor;
    public String startRecordButtonColor;
    public String stopRecordButtonColor;
    /**
     * Filled from MAX_RECORDING_TIME, the same key whose value getMessage puts into the enrollment
     * message.
     */
    public Integer maxRecordingTime;
    public VoiceRegistrationViewProperties(Context context ){
        this.myContext = context;
        // preferences and localization must be set before the getter calls below, because those
        // getters read both.
        this.preferences = myContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        this.localization = new Localization(myContext);
        this.pushNotificationIcon = getPushNotificationIcon();
        this.title = getTitle();
        this.message = getMessage();
        this.startRecordButtonText = getStartRecordButtonText();
        this.stopRecordButtonText = getStopRecordButtonText();
        this.startRecordButtonTextColor = getStartRecordButtonTextColor();
        this.stopRecordButtonTextColor = getStopRecordButtonTextColor();
        this.startRecordButtonColor = getStartRecordButtonColor();
        this.stopRecordButtonColor = getStopRecordButtonColor();
        this.maxRecordingTime = getMaxRecordingTime();

    }

    /**
     * On the constructor's single call the field is still null, so storage is read once; later
     * calls return the cached value.
     */
    private Integer getPushNotificationIcon(){
        if (pushNotificationIcon == null) {
            pushNotificationIcon = preferences.getInt("icon_voice_notification", 0);
            // A stored 0 means no icon was configured, so the application's own icon from its
            // ApplicationInfo is used; if the package lookup throws, the system warning drawable
            // is used instead.
            if (pushNotificationIcon == 0) {
                PackageManager pm = myContext.getPackageManager();
                ApplicationInfo appInfo = null;
                try {
                    appInfo = pm.getApplicationInfo(myContext.getPackageName(), 0);
                    pushNotificationIcon = appInfo.icon;
                } catch (PackageManager.NameNotFoundException e) {
                    pushNotificationIcon = android.R.drawable.stat_sys_warning;
                    e.printStackTrace();
                }
            }
        }
        return pushNotificationIcon;
    }

    /**
     * The stored title wins; localization.voiceEnrollmentTitle is the default only when the key is
     * missing.
     */
    private String getTitle(){
        if (title == null) {
            title = preferences.getString("voice_enrollment_title", localization.voiceEnrollmentTitle);
        }
        return title;
    }

    private String getMessage(){
        if (message == null) {
            // A stored message is used verbatim, with no formatting applied.
            message = preferences.getString("voice_enrollment_message", null);
            if (message == null) {
                // Without a stored message, the localized template gets the recording limit as
                // text, so a limit of 30 fills its placeholder with "30".
                message = String.format(localization.voiceEnrollmentMessage, String.valueOf(preferences.getInt("MAX_RECORDING_TIME", VoiceAuthPref.maxtimerecording)));
            }
        }
        return message;
    }

    private String getStartRecordButtonText() {
        if (startRecordButtonText == null) {
            startRecordButtonText = preferences.getString("voice_enrollment_start_record", localization.startRecordButton);
        }
        return startRecordButtonText;
    }

    private String getStopRecordButtonText() {

        if (stopRecordButtonText == null) {
            stopRecordButtonText = preferences.getString("voice_enrollment_stop_record", localization.stopRecordButton);
        }
        return stopRecordButtonText;
    }

    private String getStartRecordButtonTextColor() {
        if (startRecordButtonTextColor == null) {
            // Colors are returned as stored strings such as "#FFFFFF"; this class does not parse
            // them.
            startRecordButtonTextColor = preferences.getString("voice_enrollment_start_record_color", "#FFFFFF");
        }
        return startRecordButtonTextColor;
    }

    private String getStopRecordButtonTextColor() {
        if (stopRecordButtonTextColor == null) {
            stopRecordButtonTextColor = preferences.getString("voice_enrollment_stop_record_color", "#FFFFFF");
        }
        return stopRecordButtonTextColor;
    }

    private String getStartRecordButtonColor() {

        if (startRecordButtonColor == null) {
            startRecordButtonColor = preferences.getString("voice_enrollment_start_record_background", "#cbd707");
        }

        return startRecordButtonColor;
    }

    private String getStopRecordButtonColor() {

        if (stopRecordButtonColor == null) {
            stopRecordButtonColor = preferences.getString("voice_enrollment_stop_record_background", "#d43e3f");
        }
        return stopRecordButtonColor;
    }

    /**
     * Public, unlike the other getters, so callers can read the limit again later; once cached, a
     * new MAX_RECORDING_TIME in storage is seen only if the field is first set back to null.
     */
    public Integer getMaxRecordingTime() {

        if (maxRecordingTime == null) {
            maxRecordingTime = preferences.getInt("MAX_RECORDING_TIME", VoiceAuthPref.maxtimerecording);
        }

        return maxRecordingTime;
    }


}
