/*
 * Loads the notification icon resource and the approve button text once, from the private
 * "preferences" store that PushAlertActivity also uses. Missing values fall back to 0 for the icon
 * and to the localized OK text for the button.
 */
package net.teldalix.did.push_auth.alert;

import android.content.Context;
import android.content.SharedPreferences;

import net.teldalix.did.application.Localization;

public class PushAlertViewProperties {

	private Context myContext;

	private SharedPreferences preferences;
	private Localization localization;

	public Integer notificationIcon;
	public String approveAlertButtonText;


	public PushAlertViewProperties(Context context) {

		myContext = context;
		preferences = myContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);

		this.localization = new Localization(myContext);
		this.notificationIcon = getNotificationIcon();
		this.approveAlertButtonText = getApproveAlertButtonText();

	}

	private Integer getNotificationIcon() {
		// The field is still null when the constructor calls this, so the value is always read
		// then; later calls return the cached value.
		if (this.notificationIcon == null) {
			this.notificationIcon = preferences.getInt("icon_push_alert_notification", 0);
		}
		return this.notificationIcon;
	}

	private String getApproveAlertButtonText() {
		if (this.approveAlertButtonText == null) {
			this.approveAlertButtonText = preferences.getString("push_alert_approve_button_text", localization.okButton);
		}
		return this.approveAlertButtonText;
	}

}
