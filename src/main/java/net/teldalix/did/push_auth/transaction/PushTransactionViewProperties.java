/*
 * Takes a snapshot of the push transaction notification settings stored in shared preferences,
 * falling back to the localized button texts and to quick actions turned on. The values change
 * only when a new instance is built.
 */
package net.teldalix.did.push_auth.transaction;

import android.content.Context;
import android.content.SharedPreferences;

import net.teldalix.did.application.Localization;
import net.teldalix.did.push_auth.PushAuthenticationPreferences;

/**
 * Reads the push transaction's notification icons, button texts and quick-action flag once, at
 * construction, from the keys that PushAuthenticationAPI.setPushTransactionViewProperties writes.
 */
public class PushTransactionViewProperties {

	private SharedPreferences preferences;
	private Localization localization;

	/**
	 * The boxed fields are filled from primitive reads, so none of them is null after
	 * construction.
	 */
	public Integer notificationIcon;
	public Integer confirmTransactionDrawableIcon;
	public Integer declineTransactionDrawableIcon;
	public String confirmTransactionButtonText;
	public String declineTransactionButtonText;
	public Boolean enableTransactionQuickActions;

	public PushTransactionViewProperties(Context context) {

		// This is the same "preferences" file, in private mode, that the other SDK classes read.
		preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		this.localization = new Localization(context);

		// 0 means no icon is stored.
		this.notificationIcon = preferences.getInt(PushAuthenticationPreferences.PUSH_ICON_NOTIFICATION_SP, 0);
		this.confirmTransactionDrawableIcon = preferences.getInt(PushAuthenticationPreferences.PUSH_CONFIRM_ICON_NOTIFICATION_SP, 0);
		this.declineTransactionDrawableIcon = preferences.getInt(PushAuthenticationPreferences.PUSH_DECLINE_ICON_NOTIFICATION_SP, 0);
		// A stored text wins over the localized one; PushTransactionActivity's default buttons
		// read the same keys.
		this.confirmTransactionButtonText = preferences.getString(PushAuthenticationPreferences.CONFIRM_BUTTON_TEXT_SP, localization.confirmButton);
		this.declineTransactionButtonText = preferences.getString(PushAuthenticationPreferences.DECLINE_BUTTON_TEXT_SP, localization.declineButton);
		// Quick actions stay on unless they have been turned off in preferences.
		this.enableTransactionQuickActions = preferences.getBoolean(PushAuthenticationPreferences.ENABLE_PUSH_COMPAT_BUTTON_ACTION_SP, true);
	}

}
