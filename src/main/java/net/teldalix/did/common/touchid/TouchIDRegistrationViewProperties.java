/*
 * Loads the four texts shown on the fingerprint registration screen from the private "preferences"
 * SharedPreferences, falling back to Localization strings. All values are read once in the
 * constructor and kept in public fields, so preference changes made later are not seen by an
 * existing instance.
 */
package net.teldalix.did.common.touchid;

import android.content.Context;
import android.content.SharedPreferences;

import net.teldalix.did.application.Localization;

public class TouchIDRegistrationViewProperties {

    public String title;
    public String message;
    public String settingsButtonText;
    public String cancelButtonText;
    private Context myContext;
    private Localization localization;
    private SharedPreferences preferences;

    /**
     * Each getter fills its field only when it is still null, and every field is null at this
     * point, so each preference is read exactly once here.
     */
    public TouchIDRegistrationViewProperties(Context context) {
        this.myContext = context;
        preferences = myContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        localization = new Localization(myContext);
        title = getTitle();
        message = getMessage();
        settingsButtonText = getSettingsButtonText();
        cancelButtonText = getCancelButtonText();
    }

    /**
     * Uses the "fingerp_title" key, not the validation title key that the transaction screen uses,
     * though both fall back to localization.fingerprintTitle.
     */
    private String getTitle() {
        if(title == null)
            title = preferences.getString(TouchIDPreferences.FINGERPRINT_REGISTRY_TITLE, localization.fingerprintTitle);
        return title;
    }

    /**
     * Falls back to localization.fingerprintRegistryMessage when no registry message was stored.
     */
    private String getMessage() {
        if(message == null)
            message = preferences.getString(TouchIDPreferences.FINGERPRINT_REGISTRY_MESSAGE, localization.fingerprintRegistryMessage);
        return message;
    }

    /**
     * Reads the key spelled "fingerp_regstry_button" through its constant, with
     * localization.fingerprintRegistryBtn as the default.
     */
    private String getSettingsButtonText() {
        if(settingsButtonText == null)
            settingsButtonText = preferences.getString(TouchIDPreferences.FINGERPRINT_REGISTRY_BUTTON, localization.fingerprintRegistryBtn);
        return settingsButtonText;
    }

    /**
     * Uses the registry-specific cancel key, separate from the cancel key used on the transaction
     * screen, and defaults to localization.cancel.
     */
    private String getCancelButtonText() {
        if(cancelButtonText == null)
            cancelButtonText = preferences.getString(TouchIDPreferences.FINGERPRINT_REGISTRY_CANCEL_BUTTON, localization.cancel);
        return cancelButtonText;
    }

}
