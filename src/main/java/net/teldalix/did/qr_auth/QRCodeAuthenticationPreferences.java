/*
 * Holds the constants shared by the QR authentication API: keys into the private "preferences"
 * SharedPreferences file, the intent extra key for the scan activity, a log tag and default
 * English and Spanish labels. Writers and readers of a setting must use the same constant.
 */
package net.teldalix.did.qr_auth;

public class QRCodeAuthenticationPreferences {
	
	public static final String TAG = "QR_AUTH_API";
	public final static String CONFIRM_EN = "Confirm";
	public final static String DECLINE_EN = "Decline";
	public final static String OFFLINE_CODE_LABEL_EN = "Offline code";
	public final static String CONFIRM_ES = "Confirmar";
	public final static String DECLINE_ES = "Rechazar";
	public final static String OFFLINE_CODE_LABEL_ES = "C\u00F3digo offline";
	public static final int CONFIRM_NOTIFICATION_ID = 1001;
	/**
	 * QRCodeAuthenticationAPI.scanQRCodeTransactionCode puts the account JSON under this key, and
	 * QRCodeScanActivity.onCreate reads it back.
	 */
	public static final String ACCOUNT_QR_ACTIVE_INTENT = "account_name_qt_intent";
	/**
	 * declineQRCodeTransactionAction reads this key back to get the ID to decline.
	 */
	public static final String QR_TRANSACTION_ID_SP = "transaction_id";
	public static String QR_TRANSACTION_SUBJECT_SP = "subject";
	public static final String QR_TRANSACTION_MESSAGE_SP = "transaction_message";
	public static final String TARGET_URL_SP = "targetURL";
	public static final String OFFLINE_CODE_SP = "qr_offilne_code_sp";
	public static final String QR_TRANSACTION_CLIENT_NAME_SP = "qr_transaction_client_name";
	public static final String QR_TRANSACTION_CLIENT_REGISTRATION_DATE_SP = "qr_transaction_client_registration_date";
	public static final String SHOW_QR_TRANSACTION_DIALOG_SP = "show_qr_transaction_dialog_sp";
	public static final String SHOW_QR_TRANSACTION_RESPONSE_ALERTS_SP = "show_qr_transaction_response_alerts";
	public static final String CONFIRM_BUTTON_TEXT_SP = "qr_transaction_confirm_text";
	public static final String DECLINE_BUTTON_TEXT_SP = "qr_transaction_decline_text";
	/**
	 * This key is removed rather than set false when the matching view property is null, so a
	 * later read gets its default.
	 */
	public static final String SHOW_OFFLINE_CODE = "showOfflineCode";
	public static final String ENABLE_NETWORK_QR_VALIDATION = "network_validation";
	/**
	 * setCustomLayoutQRCodeTransactionDialog stores the layout resource ID under this key, and the
	 * view IDs expected inside that layout under the five keys below.
	 */
	public static final String CUSTOM_QR_TRANSACTION_VIEW = "custom_qr_view";
	
	public static final String CUSTOM_OFFLINE_TEXTVIEW_SP = "qr_offline_code_textview";
	public static final String CUSTOM_TITLE_SP = "qr_title";
	public static final String CUSTOM_MESSAGE_SP = "qr_mesgae";
	public static final String CUSTOM_CONFIRM_BUTTON_SP = "qr_accept_button";
	public static final String CUSTOM_DECLINE_BUTTON_SP = "qr_decline_button";
}
