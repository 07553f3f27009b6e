/*
 * Collects the QR transaction view settings from the private "preferences" store into public
 * fields, filled once in the constructor. Each private getter fills its field only while that
 * field is still null; as all fields are null at construction, each getter reads its key then.
 * Button texts prefer stored values and otherwise fall back to "Confirm"/"Decline", or to
 * "Confirmar"/"Rechazar" when the device language is Spanish, the same rule the activity applies.
 */
package net.teldalix.did.qr_auth.transaction;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Locale;

/*
	Reads the QR transaction view settings from SharedPreferences, with language-based default button texts
 */
public class QRCodeTransactionViewProperties {

    // Context
    private Context myContext;

    // SharedPreferences
    private SharedPreferences preferences;

    // Locale
    private Locale locale;

    /**
     * Values are read once, so later preference changes need a new instance.
     */
    public Boolean showTransactionOfflineCode;

    public Boolean enableOfflineCodeNetworkValidation;

    public String confirmButtonText;

    public String declineButtonText;

    @SuppressLint("NewApi")
    public QRCodeTransactionViewProperties(Context context) {
        myContext = context;

        // Shared Preferences
        preferences = myContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        // Set Locale
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // API 24 and later expose a locale list; its first entry decides the language of the
            // default button texts.
            locale = myContext.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = myContext.getResources().getConfiguration().locale;
        }

        // locale must be set before the text getters run, because they read it when no text is
        // stored.
        showTransactionOfflineCode = getShowTransactionOfflineCode();

        enableOfflineCodeNetworkValidation = getEnableOfflineCodeNetworkValidation();

        confirmButtonText = getConfirmButtonText();
        declineButtonText = getDeclineButtonText();
    }

    private Boolean getShowTransactionOfflineCode() {

        // Null means not yet read; the boxed Boolean lets a stored false be told apart from an
        // unloaded value.
        if(showTransactionOfflineCode == null) {
            showTransactionOfflineCode = preferences.getBoolean("showOfflineCode", false);
        }

        return showTransactionOfflineCode;
    }

    private Boolean getEnableOfflineCodeNetworkValidation() {
        if(enableOfflineCodeNetworkValidation == null) {
            enableOfflineCodeNetworkValidation = preferences.getBoolean("network_validation", false);
        }
        return enableOfflineCodeNetworkValidation;
    }

    private String getConfirmButtonText() {
        if(confirmButtonText == null) {

            // SharedPreferences
            confirmButtonText = preferences.getString("qr_transaction_confirm_text", null);

            // Only a missing key yields null here; a stored empty string is kept as it is.
            if(confirmButtonText == null) {
                confirmButtonText = "Confirm";

                // Get language
                String language = locale.getLanguage();

                // If Spanish, set transaction_confirm_text as confirmar
                if(language.equalsIgnoreCase("es")) {
                    confirmButtonText = "Confirmar";
                }
            }
        }

        return confirmButtonText;
    }

    private String getDeclineButtonText() {
        if(declineButtonText == null) {

            // SharedPreferences
            declineButtonText = preferences.getString("qr_transaction_decline_text", null);

            if(declineButtonText == null) {
                declineButtonText = "Decline";

                // Get language
                String language = locale.getLanguage();

                // If Spanish, set transaction_decline_text as rechazar
                if(language.equalsIgnoreCase("es")) {
                    declineButtonText = "Rechazar";
                }
            }
        }

        return declineButtonText;
    }

}
