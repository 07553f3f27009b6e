/*
 * Sets up the DetectID SDK when the process starts: it initializes the SDK, then registers
 * listeners and view properties for device registration, push, QR, voice, face, inbox and touch
 * ID. onCreate fills the static context, prefs and editor first, and every listener and helper
 * below reads them. Per-account settings live under keys of the form
 * "organization-registrationDate-suffix". convertLegacyPIN writes them once from the older global
 * flags, and the push callbacks read them back to choose between touch ID, a PIN screen or a
 * direct SDK action. Voice and face listeners only check runtime permissions and send the user to
 * PermissionsActivity when one is missing.
 */
package com.mivefen.detectid_otp;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.multidex.MultiDexApplication;

import com.google.gson.Gson;

import java.util.ArrayList;

import net.teldalix.did.DetectID;
import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.registration.listener.DeviceRegistrationServerResponseListener;
import net.teldalix.did.common.touchid.TouchIDTransactionViewProperties;
import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.face_auth.registration.listener.FaceRegistrationReceivedListener;
import net.teldalix.did.face_auth.transaction.listener.FaceTransactionReceivedListener;
import net.teldalix.did.inbox.view.TransactionInboxViewProperties;
import net.teldalix.did.otp_auth.OTPAuthPreferences;
import net.teldalix.did.push_auth.transaction.PushTransactionViewProperties;
import net.teldalix.did.push_auth.transaction.listener.PushTransactionActionListener;
import net.teldalix.did.qr_auth.listener.QRCodeScanTransactionListener;
import net.teldalix.did.qr_auth.transaction.QRCodeTransactionViewProperties;
import net.teldalix.did.voice_auth.registration.listener.VoiceRegistrationOpenListener;
import net.teldalix.did.voice_auth.registration.listener.VoiceRegistrationReceivedListener;
import net.teldalix.did.voice_auth.transaction.listener.VoiceTransactionOpenListener;
import net.teldalix.did.voice_auth.transaction.listener.VoiceTransactionReceivedListener;

public class DIDApplication extends MultiDexApplication {

	public static final String SERVER = null;

	/**
	 * Passed together with SERVER to initWithDIDServer in onCreate.
	 */
	public static final String PROJECT_ID = "946379211463";

	protected static final String S5 = "S5";

	/**
	 * Marker key for the one-time conversion. Once it is true, convertLegacyPIN does nothing on
	 * later starts.
	 */
	private static final String CONVERT_LEGACY_PIN = "convert_legacy_pin";

	/**
	 * Static so the anonymous SDK listeners can reach it. Every write below uses commit, which
	 * writes synchronously before the next step, such as starting an activity.
	 */
	private static SharedPreferences prefs;
	private static SharedPreferences.Editor editor;
	public static final String PREFERENCES = "preferences";
	/**
	 * Used both as a global legacy key and as the suffix of per-account keys, for example
	 * "OrgA-42-hasAutentication".
	 */
	public static final String HAS_PIN_SP = "hasAutentication";
	public static final String PASSWORD_SP = "password";
	public static final String HAS_TOUCH_SP = "has_touch_id";
	public static final String OTP_SERVICE_SP = "otp_service";
	public static final String PUSH_SERVICE_SP = "push_service";

	public static final String URL_CODE_REGISTRATION_SP = "url_code_registration";
	public static final String QR_CODE_REGISTRATION_SP  = "qr_code_registration";
	public static final String IS_CONFIRM_TRANSACTION_SP = "is_confirm_transaction";
	public static final String VALIDATE_TRANSACTION_TOUCH_SP = "validate_transaction_touchid";

	/**
	 * Only ever set to false in this class, inside pushTransactionPINValidation.
	 */
	public static final String TO_SPLASHSCREEN_SP = "to_splashscreen";
	public static final String IN_MAIN_SP = "in_main";

	public static final String QR_TRANSACTION_INTENT = "QR_TRANSACTION";

	/**
	 * Request codes sent as the "ID" extra to PermissionsActivity: 3 from the voice listeners and
	 * 2 from the face listeners.
	 */
	public static final int PERMISSIONGETACCOUNT = 4;
	public static final int PERMISSIONRECORDAUDIO = 3;
	public static final int PERMISSIONCAMERA = 2;

	/**
	 * Assigned at the start of each push confirm or decline callback, before any SDK call or PIN
	 * screen, so it holds the transaction being handled.
	 */
	public static TransactionInfo transactionInfoPush;

	/**
	 * Serializes TransactionInfo to JSON for the QR intent extra.
	 */
	Gson gson = new Gson();

	/**
	 * Holds the Application itself. Activities started through it need FLAG_ACTIVITY_NEW_TASK.
	 */
	private static Context myContext;

	@Override
	public void onCreate() {
		super.onCreate();

		// Must run before anything else, because every configuration method and listener uses
		// myContext, prefs and editor.
		myContext = this;
		prefs = myContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		editor = prefs.edit();

		// The seeds of OTP accounts are decrypted with this key, shared with the bank's server.
		OTPAuthPreferences.KEY = getString(R.string.otp_seed_key);

		// The SDK is initialized before any listener or property is set on it.
		DetectID.sdk( myContext ).initWithDIDServer(DIDApplication.PROJECT_ID, DIDApplication.SERVER);

		DetectID.sdk( myContext ).setDeviceRegistrationServerResponseListener(new DeviceRegistrationServerResponseListener() {
			@Override
			public void onRegistrationServerResponse(String codeResponse) {

				// Only these three codes react; any other code, or null, is ignored.
				if ( codeResponse != null ) {

					// These server codes require the user to provide a username
					if (codeResponse.equals("825")
							|| codeResponse.equals("950")
							|| codeResponse.equals("960")
							){

						Intent intent = new Intent();
						// CLEAR_TOP brings an existing MainActivity to the front instead of
						// stacking another copy.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// The askUsername flag is committed before the activity starts.
						editor.putBoolean("askUsername", true);
						editor.commit();

						intent.setClass(myContext, MainActivity.class);
						myContext.startActivity(intent);
					}
				}
			}
		});

		PushAuthenticationConfig();

		QRAuthenticationConfig();

		VoiceAuthenticationConfig();

		FaceAuthenticationConfig();

		// Runs after initialization because it reads the SDK's account list.
		convertLegacyPIN();

		inboxConfig();

		// Runs last and installs the all-false touch ID properties. The push callbacks replace
		// them for each transaction.
		TouchIDConfig();
	}

	private void convertLegacyPIN() {
		boolean didConvertLegacyPIN = prefs.getBoolean(CONVERT_LEGACY_PIN, false);

		// The body runs only on the first start after install or after the marker is cleared.
		if (!didConvertLegacyPIN) {
			ArrayList<Account> myAccounts = DetectID.sdk( myContext ).getAccounts();
			boolean hasLegacyPIN = prefs.getBoolean(HAS_PIN_SP, false);
			boolean hasTouch    = prefs.getBoolean(HAS_TOUCH_SP, false);
			// Null when no password was ever stored, and that null is then copied to each account.
			String actualPass = prefs.getString(PASSWORD_SP, null);

			for (Account account : myAccounts) {
				// For organizationName "OrgA" and registrationDate 42 this gives "OrgA-42", then
				// "OrgA-42-hasAutentication" and "OrgA-42-has_touch_id".
				String clienID = String.format("%s-%s",
						account.organizationName,
						account.registrationDate
				);

				String hasPinId = String.format("%s-%s", clienID, HAS_PIN_SP);
				String hasTouchId = String.format("%s-%s", clienID, HAS_TOUCH_SP);

				// The password is copied only when the legacy PIN flag is set. Both flags below
				// are written for every account either way.
				if (hasLegacyPIN) {
					String pinAccountId = String.format("%s-%s", clienID, PASSWORD_SP);

					editor.putString(pinAccountId, actualPass);
					editor.commit();
				}

				editor.putBoolean(hasPinId, hasLegacyPIN);
				editor.putBoolean(hasTouchId, hasTouch);
				editor.commit();
			}

			// Set even when the account list is empty, so accounts added later are not converted
			// by this method.
			editor.putBoolean(CONVERT_LEGACY_PIN, true);
			editor.commit();
		}
	}

	private void inboxConfig() {

		TransactionInboxViewProperties transactionInboxViewProperties = new TransactionInboxViewProperties(myContext) ;

		// Colors are hex strings handed to the SDK's inbox screen.
		transactionInboxViewProperties.primaryToolbarColor      = "#cbd707";
		transactionInboxViewProperties.secondaryToolbarColor    = "#cbd707";
		transactionInboxViewProperties.bottomBarColor           = "#787e79";

		DetectID.sdk( myContext ).INBOX_API.setTransactionInboxViewProperties( transactionInboxViewProperties );

	}

	private void TouchIDConfig() {

		TouchIDTransactionViewProperties touchIDTransProp = new TouchIDTransactionViewProperties(myContext);

		// Touch ID defaults to off for both push and QR until a push callback enables it for an
		// account that has it.
		touchIDTransProp.activePushTransaction  = false;
		touchIDTransProp.activeQRCodeTransaction = false;
		touchIDTransProp.forceTouchIDRegistration = false;

		touchIDTransProp.allowSecondPassword     = false;

		DetectID.sdk( myContext ).setTouchIDTransactionViewProperties( touchIDTransProp );

	}

	private void PushAuthenticationConfig() {

		// The custom push layouts are supplied with the view IDs for the title, the message and
		// the accept and cancel buttons.
		DetectID.sdk( myContext ).PUSH_API.setCustomLayoutPushTransactionDialog(R.layout.push_transaction_view, R.id.pushTitleText,
				R.id.pushMessageTitle, R.id.buttonAcceptTransaction, R.id.buttonCancelTransaction);

		DetectID.sdk( myContext ).PUSH_API.setCustomLayoutPushAlertDialog(R.layout.push_alert_view, R.id.pushAlertTitle,
				R.id.pushAlertMessage, R.id.buttonApproveAlert);

		PushTransactionViewProperties pushTransactionViewProperties = new PushTransactionViewProperties(myContext) ;
		pushTransactionViewProperties.notificationIcon                  = R.drawable.ic_launcher;
		pushTransactionViewProperties.confirmTransactionDrawableIcon    = R.drawable.confirm_icon;
		pushTransactionViewProperties.declineTransactionDrawableIcon    = R.drawable.decline_icon;

		pushTransactionViewProperties.confirmTransactionButtonText      = myContext.getString(R.string.confirm_push);
		pushTransactionViewProperties.declineTransactionButtonText      = myContext.getString(R.string.decline_push);

		DetectID.sdk( myContext ).PUSH_API.setPushTransactionViewProperties(pushTransactionViewProperties);

		DetectID.sdk( myContext ).PUSH_API.setPushTransactionActionListener(new PushTransactionActionListener() {

			@Override
			public void onConfirmTransaction(TransactionInfo transactionInfo) {

				transactionInfoPush = transactionInfo;
				// Account identity is read from preferences, not from transactionInfo. With
				// nothing stored, the key becomes "null-0-has_touch_id", which normally reads as
				// false.
				String client_name = prefs.getString("push_transaction_client_name", null);
				long client_registration_date = prefs.getLong("push_transaction_client_registration_date", 0);
				String hasTouchId    = String.format("%s-%s-%s", client_name, client_registration_date, HAS_TOUCH_SP);

				boolean hasTouchIdPref = prefs.getBoolean(hasTouchId, false);

				// With touch ID, every touch flag is turned on before the confirm call, so the SDK
				// sees the new properties when it handles the action.
				if ( hasTouchIdPref ) {
					TouchIDTransactionViewProperties touchIDTransProp = new TouchIDTransactionViewProperties(myContext);

					touchIDTransProp.activePushTransaction    = true;
					touchIDTransProp.activeQRCodeTransaction  = true;
					touchIDTransProp.forceTouchIDRegistration = true;

					touchIDTransProp.allowSecondPassword      = true;

					DetectID.sdk(myContext).setTouchIDTransactionViewProperties(touchIDTransProp);

					DetectID.sdk(myContext).PUSH_API.confirmPushTransactionAction(transactionInfo);

				} else {
					// Without touch ID, the properties are reset to off so settings from an
					// earlier transaction do not carry over.
					TouchIDTransactionViewProperties touchIDTransProp = new TouchIDTransactionViewProperties(myContext);

					touchIDTransProp.activePushTransaction    = false;
					touchIDTransProp.activeQRCodeTransaction  = false;
					touchIDTransProp.forceTouchIDRegistration = false;

					touchIDTransProp.allowSecondPassword      = false;

					DetectID.sdk(myContext).setTouchIDTransactionViewProperties(touchIDTransProp);

					// The helper returns true when it has started the PIN screen, and then no
					// confirm is sent here. Accounts without a PIN are confirmed immediately.
					if (!pushTransactionPINValidation(true)) {

						DetectID.sdk(myContext).PUSH_API.confirmPushTransactionAction(transactionInfo);
					}
				}
			}


			@Override
			public void onDeclineTransaction(TransactionInfo transactionInfo) {

				// Mirrors onConfirmTransaction but declines, and passes false so the PIN screen
				// knows it is a decline.
				transactionInfoPush = transactionInfo;
				String client_name = prefs.getString("push_transaction_client_name", null);
				long client_registration_date = prefs.getLong("push_transaction_client_registration_date", 0);
				String hasTouchId    = String.format("%s-%s-%s", client_name, client_registration_date, HAS_TOUCH_SP);

				boolean hasTouchIdPref = prefs.getBoolean(hasTouchId, false);

				if ( hasTouchIdPref ) {
					TouchIDTransactionViewProperties touchIDTransProp = new TouchIDTransactionViewProperties(myContext);

					touchIDTransProp.activePushTransaction    = true;
					touchIDTransProp.activeQRCodeTransaction  = true;
					touchIDTransProp.forceTouchIDRegistration = true;

					touchIDTransProp.allowSecondPassword      = true;

					DetectID.sdk(myContext).setTouchIDTransactionViewProperties(touchIDTransProp);

					DetectID.sdk(myContext).PUSH_API.declinePushTransactionAction(transactionInfo);

				} else {
					TouchIDTransactionViewProperties touchIDTransProp = new TouchIDTransactionViewProperties(myContext);

					touchIDTransProp.activePushTransaction    = false;
					touchIDTransProp.activeQRCodeTransaction  = false;
					touchIDTransProp.forceTouchIDRegistration = false;

					touchIDTransProp.allowSecondPassword      = false;

					DetectID.sdk(myContext).setTouchIDTransactionViewProperties(touchIDTransProp);

					if (!pushTransactionPINValidation(false)) {

						DetectID.sdk(myContext).PUSH_API.declinePushTransactionAction(transactionInfo);
					}
				}
			}
		});

	}

	private void QRAuthenticationConfig() {

		QRCodeTransactionViewProperties qrCodeTransactionViewProperties = new QRCodeTransactionViewProperties(myContext) ;

		// Turns on network validation for offline QR codes.
		qrCodeTransactionViewProperties.enableOfflineCodeNetworkValidation = true;

		DetectID.sdk( myContext ).QR_API.setQRCodeTransactionViewProperties( qrCodeTransactionViewProperties );

		DetectID.sdk( myContext ).QR_API.setQRCodeScanTransactionListener(new QRCodeScanTransactionListener() {
			@Override
			public void onScanQRCodeTransaction(TransactionInfo transactionInfo) {

				Intent intent = new Intent();
				// NEW_TASK is needed because the activity is started from the application context.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(myContext, QRCodeCustomTransactionActivity.class);

				// The whole transaction is sent as JSON under QR_TRANSACTION_INTENT, because the
				// custom activity receives only intent extras.
				String transactionJSON = gson.toJson(transactionInfo);
				intent.putExtra(QR_TRANSACTION_INTENT, transactionJSON);

				myContext.startActivity(intent);

			}
		});


		// The SDK's built-in QR dialog is turned off, so the scan listener above is the only UI.
		DetectID.sdk( myContext ).QR_API.enableQRCodeTransactionDefaultDialog(false);
	}

	private void VoiceAuthenticationConfig() {

		DetectID.sdk( myContext ).VOICE_API.setVoiceTransactionReceivedListener(new VoiceTransactionReceivedListener() {
			@Override
			public void onVoiceTransactionReceivedListener(TransactionInfo transactionInfo) {

				// Below API 23 permissions are granted at install time, so nothing happens.
				if (Build.VERSION.SDK_INT >= 23) {
					if(checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ) {
						Intent i = new Intent(myContext, PermissionsActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.putExtra("ID", PERMISSIONRECORDAUDIO);
						myContext.startActivity(i);
					}
				}
			}
		});

		DetectID.sdk( myContext ).VOICE_API.setVoiceTransactionOpenListener(new VoiceTransactionOpenListener() {
			@Override
			public void onVoiceTransactionOpen(TransactionInfo transactionInfo) {

				if (Build.VERSION.SDK_INT >= 23) {
					if(checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ) {
						// The default voice dialog is turned off while the permission is missing
						// and back on once it is granted. Below API 23 its setting is left as it
						// was.
						DetectID.sdk( myContext ).VOICE_API.enableVoiceTransactionDefaultDialog(false);

						Intent i = new Intent(myContext, PermissionsActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// The transaction ID travels with the request so the permission screen can
						// tell which transaction asked.
						i.putExtra("transactionid", transactionInfo.transactionID);
						i.putExtra("ID", PERMISSIONRECORDAUDIO);
						myContext.startActivity(i);

					} else {
						DetectID.sdk( myContext ).VOICE_API.enableVoiceTransactionDefaultDialog(true);
					}
				}
			}
		});

		DetectID.sdk( myContext ).VOICE_API.setVoiceRegistrationOpenListener(new VoiceRegistrationOpenListener() {
			@Override
			public void onVoiceRegistrationOpen() {

				if (Build.VERSION.SDK_INT >= 23) {
					if(checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ) {
						DetectID.sdk( myContext ).VOICE_API.enableVoiceRegistrationDefaultDialog(false);

						Intent i = new Intent(myContext, PermissionsActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// "REG" takes the place of a transaction ID to mark a registration rather
						// than a transaction.
						i.putExtra("transactionid", "REG");
						i.putExtra("ID", PERMISSIONRECORDAUDIO);
						myContext.startActivity(i);
					} else {
						DetectID.sdk( myContext ).VOICE_API.enableVoiceRegistrationDefaultDialog(true);
					}
				}
			}
		});

		DetectID.sdk( myContext ).VOICE_API.setVoiceRegistrationReceivedListener(new VoiceRegistrationReceivedListener() {
			@Override
			public void onVoiceRegistrationReceived() {

				// Unlike the open listeners, the received listeners only open the permission
				// screen and leave the default dialog setting alone.
				if (Build.VERSION.SDK_INT >= 23) {
					if(checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ) {

						Intent i = new Intent(myContext, PermissionsActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.putExtra("ID", PERMISSIONRECORDAUDIO);
						myContext.startActivity(i);
					}
				}
			}
		});

	}

	private void FaceAuthenticationConfig() {

		DetectID.sdk( myContext ).FACE_API.setFaceTransactionReceivedListener(new FaceTransactionReceivedListener() {
			@Override
			public void onFaceTransactionReceived(TransactionInfo transactionInfo) {

				// Same pattern as the voice listeners, but for the camera permission and request
				// code 2.
				if (Build.VERSION.SDK_INT >= 23) {
					if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
						Intent i = new Intent(myContext, PermissionsActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.putExtra("ID", PERMISSIONCAMERA);
						myContext.startActivity(i);
					}
				}
			}
		});

		DetectID.sdk( myContext ).FACE_API.setFaceRegistrationReceivedListener(new FaceRegistrationReceivedListener() {
			@Override
			public void onFaceRegistrationReceived() {

				if (Build.VERSION.SDK_INT >= 23) {
					if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
						Intent i = new Intent(myContext, PermissionsActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.putExtra("ID", PERMISSIONCAMERA);
						myContext.startActivity(i);
					}
				}
			}
		});
	}

	/**
	 * Returns whether the current push account has a PIN. When it does, this method starts
	 * PushTransactionPINActivity itself, and the caller must not act on the transaction.
	 */
	private boolean pushTransactionPINValidation(boolean isAuthorized){
		String client_name = prefs.getString("push_transaction_client_name", null);
		long client_registration_date = prefs.getLong("push_transaction_client_registration_date", 0);
		// Keys are built the same way as in convertLegacyPIN, from the name and date stored for
		// the push transaction.
		String hasPinId    = String.format("%s-%s-%s", client_name, client_registration_date, HAS_PIN_SP);
		String pinAccountId = String.format("%s-%s-%s", client_name, client_registration_date, PASSWORD_SP);

		// For push notification confirmation with PIN.
		boolean hasAutenticacion = prefs.getBoolean(hasPinId, false);
		if ( hasAutenticacion ) {

			boolean isInMain = prefs.getBoolean(IN_MAIN_SP, false);

			// Both branches leave TO_SPLASHSCREEN_SP false. A write happens only when IN_MAIN_SP
			// is set or when the flag was true.
			if ( isInMain ){
				editor.putBoolean(TO_SPLASHSCREEN_SP, false);
				editor.commit();
			} else if ( prefs.getBoolean(TO_SPLASHSCREEN_SP, false) ) {
				editor.putBoolean(TO_SPLASHSCREEN_SP, false);
				editor.commit();
			}
			Intent intent = new Intent();
			// True for confirm and false for decline, as passed by the two push callbacks.
			intent.putExtra("authorized", isAuthorized);
			// The activity gets the preference key for the account's password, not the password
			// itself.
			intent.putExtra("pinAccountId", pinAccountId);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(myContext, PushTransactionPINActivity.class);
			myContext.startActivity(intent);
		}
		return hasAutenticacion;
	}
}
