/*
 * Holds the constants the SDK shares across classes: the name of the one SharedPreferences file,
 * the keys stored in it, intent extra names, the SDK version string and a few integer codes. Every
 * reader and writer of a preference must use the same key constant from here, because a mismatched
 * key just returns the default value instead of failing.
 */
package net.teldalix.did.application;

public class ConfApp {

	public static final String TAG = "DID_AUTH_SDK";

	public static final String METHOD_INTENT = "registration_method";
	public static final String AGREEMENT_CONTEXT = "mobile-authentication-terms-agreement";
	public static final String DECLINE_AGREEMENT_CONTEXT = "decline_agreement";
	public static final String AGREEMENT_INTENT = "agreementURL";

	public static final String SDK_VERSION_TAG = "sdk_version";
	public static final String SDK_VERSION = "5.0.2";

	public static final String PERMISION_NOTIFICATION_LISTENER =
			"android.permission.BIND_NOTIFICATION_LISTENER_SERVICE";

	/**
	 * Name of the private preferences file that ConnectionHelper and DeviceFingerprintValidate
	 * both open, so the keys below all live in one shared store.
	 */
	public static final String SHARED_PREFERENCES = "preferences";

	public static final String IS_REGISTERED_SP = "is_registered";
	public static final String GCM_PROJECT_ID_SP = "sender_id";
	public static final String GCM_REG_ID_SP = "registration_id";
	public static final String DEVICE_PUBLIC_KEY_NAME_SP = "DevicePublicKeyFileName";
	public static final String DEVICE_PRIVATE_KEY_NAME_SP = "DevicePrivateKeyFileName";
	public static final String DID_PUBLIC_KEY_NAME_SP = "DIDPublicKeyFileName";
	public static final String DID_SIGN_PUBLIC_KEY_NAME_SP = "DIDSignPublicKeyFileName";
	public static final String PROTECT_KEYS_SP = "protectKeys";
	public static final String PROPERTY_APP_VERSION_SP = "appVersion";
	public static final String SERVER_DID_SP = "server_did";
	public static final String PUSHSECURITY_TITLE = "pushsecurity_title";
	public static final String PUSHSECURITY_MESSAGE = "pushsecurity_message";
	public static final String KEY_SP = "<KEY_SP_PLACEHOLDER>";
	/**
	 * Holds the ABI whose key decrypted the accounts when only the per-ABI path worked; it is
	 * written together with FINGERPRINBYCPUABI.
	 */
	public static final String CPU_ABI = "cpu_abi";
	/**
	 * Holds the stored accounts as encrypted entries joined by '|' characters;
	 * DeviceFingerprintValidate splits on that separator before decrypting each entry.
	 */
	public static final String ACCOUNTS_SP = "push_accounts";
	public static final String PUSH_SECURITY = "push_security";
	public static final String SHOW_REGISTRATION_RESPONSE_ALERTS_SP = "showRegistrationResponseAlerts";
	public static final String VALID_TRANSACTION_SP = "valid_transaction";

	public static final String DEVICE_REGISTRATION_TITLE_SP = "registration_dialog_title";
	public static final String DEVICE_REGISTRATION_MESSAGE_SP = "registration_dialog_message";
	public static final String DEVICE_REGISTRATION_ACCEPT_SP = "registration_dialog_accept_button";
	public static final String DEVICE_REGISTRATION_CANCEL_SP = "registration_dialog_cancel_button";
	public static final String CONFIRM_BUTTON_TEXT_SP = "transaction_confirm_text";
	public static final String DECLINE_BUTTON_TEXT_SP = "transaction_decline_text";
	/**
	 * Records which key decrypted the stored accounts, as FINGERPRINTNORMAL or FINGERPRINBYCPUABI
	 * below.
	 */
	public static final String FINGERPRINTVALID = "fingerprint_valid";

	public static final String CONVERT_LEGACY_ACCOUNTS_SP = "convert_legacy_accounts";
	public static final String ACCOUNT_URL_SP = "account_url";
	public static final String CONVERT_LEGACY_ACCOUNTS_V135_SP = "convert_legacy_accounts_v135";
	public static final String ENABLE_TRANSACTION_PUSH_SECURITY = "enableTransactionPushSecurity";
	public static final String PUSH_SERVICE_ENABLE = "push_service_enable";

	public static final String SECURE_CERTIFICATE_PINNING_ENABLE = "secure_certificate_pinning_enable";

	public static final int CONFIRM_NOTIFICATION_ID = 1001;
	/**
	 * Values written under FINGERPRINTVALID; they must stay distinct so readers can tell the two
	 * decryption paths apart.
	 */
	public static final int FINGERPRINTNORMAL = 1;
	public static final int FINGERPRINBYCPUABI = 2;

	public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

}
