/*
 * A single shared instance handles push authentication transactions and push alerts. It shows
 * notifications with confirm and decline actions, keeps the current transaction in the
 * "preferences" store, and sends signed, encrypted answers and alert statuses to the server in
 * background tasks. An answer runs from a notification action or screen through
 * pushTransactionAction, then confirm or decline, then an optional fingerprint check, then
 * postTransactionAnswer. The server's code becomes a stored status, a toast and a listener call.
 * Received entries live in a database behind PushDao; reads first purge entries older than
 * "expiredday", and the constructor migrates older file-stored entries into that database once.
 */
package net.teldalix.did.push_auth;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ServiceInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import net.teldalix.did.application.ConnectionHelper;
import net.teldalix.did.application.EncryptHelper;
import net.teldalix.did.application.Localization;
import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.account.AccountController;
import net.teldalix.did.common.touchid.TochIDListener;
import net.teldalix.did.common.touchid.TouchIDController;
import net.teldalix.did.common.transaction.Transaction;
import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.common.transaction.TransactionInfo.TransactionStatus;
import net.teldalix.did.common.transaction.TransactionInfo.TransactionType;
import net.teldalix.did.common.transaction.TransactionResponse;
import net.teldalix.did.push_auth.alert.CustomPushAlertView;
import net.teldalix.did.push_auth.alert.PushAlertActivity;
import net.teldalix.did.push_auth.alert.listener.PushAlertOpenListener;
import net.teldalix.did.push_auth.alert.listener.PushAlertReceivedListener;
import net.teldalix.did.push_auth.alert.model.PushAlert;
import net.teldalix.did.push_auth.alert.model.PushAlertStatus;
import net.teldalix.did.push_auth.dao.PushDao;
import net.teldalix.did.push_auth.transaction.CustomPushTransactionView;
import net.teldalix.did.push_auth.transaction.PushTransactionActivity;
import net.teldalix.did.push_auth.transaction.broadcast.ConfirmPushTransactionBroadcast;
import net.teldalix.did.push_auth.transaction.broadcast.DeclinePushTransactionBroadcast;
import net.teldalix.did.push_auth.transaction.listener.PushCorruptedReceiveListener;
import net.teldalix.did.push_auth.transaction.listener.PushTransactionActionListener;
import net.teldalix.did.push_auth.transaction.listener.PushTransactionOpenListener;
import net.teldalix.did.push_auth.transaction.listener.PushTransactionReceivedListener;
import net.teldalix.did.push_auth.transaction.listener.PushTransactionServerResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class PushAuthController {
	/**
	 * Volatile so that the double-checked locking in createInstance never hands another thread a
	 * reference to a half-built instance.
	 */
	private static volatile PushAuthController INSTANCE = null;
	private SharedPreferences preferences;
	/**
	 * Shared editor used only by scanInstalledApps and the migration; the other writers open their
	 * own editor, so their puts are committed separately.
	 */
	private SharedPreferences.Editor editor;
	private Context myContext = null;
	private ConnectionHelper connection;
	private PushTransactionServerResponseListener trasactionListener;
	private PushTransactionReceivedListener pushTransactionReceivedListener;
	private PushAlertReceivedListener pushAlertReceivedListener;
	private PushCorruptedReceiveListener pushCorruptedReceivedListener;
	private PushTransactionActionListener pushTransactionActionListener;
	private PushTransactionOpenListener pushTransactionOpenListener;
	private PushAlertOpenListener pushAlertOpenListener;
	/**
	 * Starting values only; sendPushTransactionNotification replaces both with random codes before
	 * building any action intent.
	 */
	private int confirmRequestCode = 2200;
	private int declineRequestCode = 2201;
	private EncryptHelper encryptHelper;
	Localization localization;
	private PushDao pushDao;
	/**
	 * Public so that set and send calls can hand the app's views the stored subject and message;
	 * null means no custom view is registered.
	 */
	public CustomPushTransactionView pushTransactionView;
    public CustomPushAlertView pushAlertView;

    /**
     * The context given here is kept for the life of the instance, because getInstance ignores the
     * contexts passed on later calls.
     */
    private PushAuthController(Context context) {
		myContext = context;		
		preferences = myContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		editor = preferences.edit();
		connection = new ConnectionHelper(context);
		encryptHelper = new EncryptHelper(myContext);
		localization = new Localization(myContext);
		pushDao = new PushDao(context);
		
		// Runs last because it needs the preferences, the encrypt helper and the DAO built above.
		migrateStoreSecuredNotifications();		
	}

	/**
	 * Returns the same instance on every call; only the first caller's context is used to build
	 * it.
	 */
	public static PushAuthController getInstance(Context myContext) {
		createInstance(myContext);
		return INSTANCE;
	}

	private static void createInstance(Context myContext) {
		// The outer check skips the lock once the instance exists; the inner check stops a second
		// thread that waited on the lock from building another one.
		if (INSTANCE == null) {
			synchronized (PushAuthController.class) {
				if (INSTANCE == null) {
					INSTANCE = new PushAuthController(myContext);
				}
			}
		}
	}
	
	public void setPushTransactionActionListener(PushTransactionActionListener pushTransactionActionListener){
		this.pushTransactionActionListener = pushTransactionActionListener;
	}
	public void setPushAlertOpenListener(PushAlertOpenListener _pushAlertOpenListener){
		this.pushAlertOpenListener = _pushAlertOpenListener;
	}
	public void setPushTransactionOpenListener(PushTransactionOpenListener _pushTransactioNOpenListener){
		this.pushTransactionOpenListener = _pushTransactioNOpenListener;
	}
	public PushTransactionActionListener getTransactionActionListener(){
		return pushTransactionActionListener;
	}
	public PushAlertOpenListener getPushAlertOpenListener(){
		return pushAlertOpenListener;
	}
	public PushTransactionOpenListener getPushTransactionOpenListener(){
		return pushTransactionOpenListener;
	}
	
	/**
	 * Sends an approval. When "push_fingerp_validate_enable" is set and the API level is 23 or
	 * higher, sending waits for a fingerprint success; a failed fingerprint shows a toast and
	 * sends nothing.
	 */
	public void confirmPushTransactionAction(final String transactionId){
		boolean validateFingerPrint = preferences.getBoolean("push_fingerp_validate_enable", false);
		if(validateFingerPrint && Build.VERSION.SDK_INT >= 23){
			// The listener is set before the fingerprint activity starts, so the result callback
			// finds this transaction's id.
			TouchIDController.getInstance(myContext).setFingerprintListener(new TochIDListener() {
				@Override
				public void onSuccessFingerprint() {
					respondingPushTransactionTask(transactionId, true);
				}
				
				@Override
				public void onFailedFingerprint() {
					Toast.makeText(myContext, localization.transactionNotAutorized, Toast.LENGTH_SHORT).show();
				}
			});
			TouchIDController.getInstance(myContext).startPushFingerprintActivity();
		}else{						
			respondingPushTransactionTask(transactionId, true);
		}
	}
	/**
	 * Mirrors confirmPushTransactionAction, but the answer carries authorized = false.
	 */
	public void declinePushTransactionAction(final String transactionId){
		boolean validateFingerPrint = preferences.getBoolean("push_fingerp_validate_enable", false);
		if(validateFingerPrint && Build.VERSION.SDK_INT >= 23){
			TouchIDController.getInstance(myContext).setFingerprintListener(new TochIDListener() {
				@Override
				public void onSuccessFingerprint() {
					respondingPushTransactionTask(transactionId, false);
				}
				
				@Override
				public void onFailedFingerprint() {
					Toast.makeText(myContext, localization.transactionNotAutorized, Toast.LENGTH_SHORT).show();
				}
			});
			TouchIDController.getInstance(myContext).startPushFingerprintActivity();
		}else{			
			respondingPushTransactionTask(transactionId, false);
		}
	}
	/**
	 * What the transaction screen's buttons and the notification's actions do with the transaction
	 * in their "jsonobject" extra. An action tap does not auto-cancel the notification, so it is
	 * cancelled here by its id, the time stamp. The transaction becomes the stored one that the
	 * app's listener and the answer read; then the app's action listener answers it, or the answer
	 * goes out at once.
	 */
	public void pushTransactionAction(String jsonobject, boolean authorized){
		// If parsing fails, this empty object remains, its id is null, and the check below stops
		// with the empty-id toast.
		TransactionInfo transactionInfo = new TransactionInfo();
		try{
			transactionInfo = JSONObjectToDIDtransactionInfo(new JSONObject(jsonobject));
		}catch(Exception e){
			e.printStackTrace();
		}
		NotificationManager mNotificationManager = (NotificationManager)myContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancelled before the id check, so the notification is dismissed even when the
		// transaction is then rejected.
		mNotificationManager.cancel((int)transactionInfo.timeStamp);
		if(transactionInfo.transactionID == null || transactionInfo.transactionID.length() == 0){
			Toast.makeText(myContext, localization.emptyTransactionID, Toast.LENGTH_SHORT).show();
			return;
		}
		// Stored before the listener or the answer runs, because postTransactionAnswer builds the
		// account id from the client name and date saved here.
		storePushTransaction(transactionInfo);
		if(pushTransactionActionListener != null){
			if(authorized){
				pushTransactionActionListener.onConfirmTransaction(transactionInfo);
			}else{
				pushTransactionActionListener.onDeclineTransaction(transactionInfo);
			}
		}else if(authorized){
			confirmPushTransactionAction(transactionInfo.transactionID);
		}else{
			declinePushTransactionAction(transactionInfo.transactionID);
		}
	}
	/**
	 * Overwrites the single "current transaction" slot. The name and registration date select the
	 * keys used when answering, and the subject and message feed the custom views.
	 */
	public void storePushTransaction(TransactionInfo transactionInfo){
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(PushAuthenticationPreferences.PUSH_TRANSACTION_SUBJECT_SP, transactionInfo.subject);
		editor.putString("transaction_message", transactionInfo.message);
		editor.putString("transaction_id", transactionInfo.transactionID);
		editor.putString("targetURL", transactionInfo.urlToResponse);
		editor.putString("push_transaction_client_name", transactionInfo.organizationName);
		editor.putLong("push_transaction_client_registration_date", transactionInfo.registrationDate);
		// commit() writes synchronously, so a background task started right after this call reads
		// the new values.
		editor.commit();
	}
	/**
	 * Reports an alert's status in the background. It does nothing when no client name is stored,
	 * because no account keys can be found without it.
	 */
	public void respondingPushAlertStatusTask(final String alertMsgId, final PushAlertStatus status){
		new AsyncTask<Void, Void, Void>(){
			@Override
			protected Void doInBackground(Void... params) {
				// A fresh AES key for each message: the JSON is encrypted with it, and the key
				// itself is encrypted with the account's DID public key.
				String AESkey = encryptHelper.generateRandomAESkey();
				String clientName = preferences.getString("push_transaction_client_name", null);
				long clientDate = preferences.getLong("push_transaction_client_registration_date", 0);
								
				if(clientName != null){					
					// The account id joins the stored name and date; for example, "bank" with date
					// 1500 gives "bank-1500", and the key files are looked up under that id.
					String accountID = String.format("%s-%s", clientName, clientDate);
					RSAPublicKey pblDIDKey =  encryptHelper.readRSAPublicKeyFromFile(accountID, "DIDPublicKeyFileName");
					RSAPrivateKey prvDeviceKey = encryptHelper.readRSAPrivateKeyFromFile(accountID, "DevicePrivateKeyFileName");
					
					PushAlert pushAlert = new PushAlert();
					pushAlert.fingerprint = encryptHelper.getFingerprint();
					pushAlert.status = status.name();
					pushAlert.alertMsgId = alertMsgId;
					Date currentDate = new Date();					
					pushAlert.date = String.valueOf(currentDate.getTime());
					
					// The signed text joins the fields in this fixed order with no separators; the
					// leading "" makes it string concatenation, so a null field appears as "null".
					String pushAlertContent = "" + pushAlert.fingerprint + pushAlert.status + pushAlert.alertMsgId + pushAlert.date;
					
					pushAlert.signature = encryptHelper.RSASigning(pushAlertContent, prvDeviceKey);
					String pushAlertjson = pushAlertToJSON(pushAlert);
					String encryptContent = encryptHelper.encryptAESData(pushAlertjson, AESkey);
					String encryptKey = encryptHelper.RSAencrypt(AESkey, pblDIDKey );
					
					// Alert statuses go through the same post method as transaction answers.
					String result = connection.postConfirmTransaction(encryptContent, encryptKey);
					Log.i("DID_AUTH_SDK", "Push alert status: " + result);
					
					// Only ARRIVED and SEEN change the local record; the update happens whatever
					// the server returned.
					if(status.equals(PushAlertStatus.ARRIVED)){
						pushDao.updateDIDtransactionInfoStatus(alertMsgId, TransactionInfo.TransactionStatus.PUSH_ALERT_RECEIVE);
					}else if(status.equals(PushAlertStatus.SEEN)){
						pushDao.updateDIDtransactionInfoStatus(alertMsgId, TransactionInfo.TransactionStatus.PUSH_ALERT_SEEN);
					}
				}
				
				return null;
			}
		}.execute();
	}
	/**
	 * Posts the answer with authentication factor "1" off the main thread, then handles the reply
	 * on the main thread in onPostExecute.
	 */
	public void respondingPushTransactionTask(final String transactionId, final boolean authorized){
		new AsyncTask<Void, Void, String>(){
			@Override
			protected String doInBackground(Void... params) {
				return postTransactionAnswer("push_transaction_client_name", "push_transaction_client_registration_date", transactionId, authorized, "1");
			}
			
			@Override
			protected void onPostExecute(String result) {				
				super.onPostExecute(result);
				// A null result, for example when no account is stored, leaves the record
				// unchanged and shows no toast and no listener call.
				if(result != null){
					// NOT_SEND is kept when the body is not JSON or the code is not recognised.
					// That status is still written below, and the listener then receives a null
					// code.
					TransactionInfo.TransactionStatus status = TransactionStatus.NOT_SEND;
					String activationServerCode = null;
					String messageResponse = null;
					try {
						// A body that is not JSON, or has no "responseCodeType", leaves the code
						// null.
						activationServerCode = new JSONObject(result).getString("responseCodeType");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// The constant is on the left of equals, so a null code matches no branch.
					if(TransactionResponse.PARAMETER_MISSING.getValue().equals(activationServerCode)){
						messageResponse = localization.parameterMissing;
						status = TransactionStatus.PARAMETER_MISSING;
					} else if (TransactionResponse.SERVICE_ERROR.getValue().equals(activationServerCode)){
						messageResponse = localization.serviceError;
						status = TransactionStatus.SERVICE_ERROR;
					}else if (TransactionResponse.EXPIRED_TRANSACTION.getValue().equals(activationServerCode)){
						messageResponse = localization.transactionExpired;
						status = TransactionStatus.PUSH_AUTHENTICATION_TRANSACTION_EXPIRED;
					}else if (TransactionResponse.TRANSACTION_NOT_AVAILABLE.getValue().equals(activationServerCode)){
						messageResponse = localization.transactionNotAvailabe;
						status = TransactionStatus.TRANSACTION_NOT_AVAILABLE;
					}else if (TransactionResponse.AUTH_FACTOR_NOT_ENABLED.getValue().equals(activationServerCode)){
						messageResponse = localization.authFactorNotEnabled;
						status = TransactionStatus.AUTHENTICATION_FACTOR_DISABLED;
					}else if (TransactionResponse.CLIENT_BLOCKED_BY_ADMIN.getValue().equals(activationServerCode)){
						messageResponse = localization.clientBlockedByAdmin;
						status = TransactionStatus.CLIENT_BLOCKED_BY_ADMIN;
					}else if (TransactionResponse.CLIENT_BLOCKED_BY_SYS.getValue().equals(activationServerCode)){
						messageResponse = localization.clientBlockedBySys;
						status = TransactionStatus.CLIENT_BLOCKED_BY_SYS;
					}else if (TransactionResponse.SUCCESS_TRANSACTION.getValue().equals(activationServerCode)){
						// One success code serves both answers, so the authorized flag decides
						// between the confirmed and declined status and message.
						if(authorized){
							messageResponse = localization.authorizedTransaction;
							status = TransactionStatus.PUSH_AUTHENTICATION_CONFIRMED;
						}else{
							messageResponse = localization.declinedTransaction;
							status = TransactionStatus.PUSH_AUTHENTICATION_DECLINED;
						}						
					}	
					// Written for every non-null reply, including the NOT_SEND default.
					pushDao.updateDIDtransactionInfoStatus(transactionId, status);
					
					// This setting, true by default, gates only the toast; the status update and
					// the listener still run.
					boolean showNotification = preferences.getBoolean("showTransactionResponseAlerts", true);
					
					if(messageResponse != null && showNotification){
						Toast.makeText(myContext, messageResponse, Toast.LENGTH_SHORT).show();
					}
					// The listener receives the raw server code string, not the mapped status.
					if(trasactionListener != null){
						trasactionListener.onPushTransactionServerResponse(activationServerCode);						
					}
				}				
			}
		}.execute();
	}
	
	/**
	 * Signs, encrypts and posts the answer to a transaction for the account whose name and
	 * registration date are stored under the two given keys. Push answers with authentication
	 * factor "1", QR code transactions with "2". Returns the server's reply, or null.
	 */
	public String postTransactionAnswer(String clientNameKey, String clientDateKey, String transactionId, boolean authorized, String authenticationFactor){
		// Same envelope as the alert status: a random AES key for the JSON, and that key
		// RSA-encrypted with the account's DID public key.
		String AESkey = encryptHelper.generateRandomAESkey();
		String clientName = preferences.getString(clientNameKey, null);
		long clientDate = preferences.getLong(clientDateKey, 0);
		String result = null;
		
		if(clientName != null){					
			// The keys are read from files named by this "name-date" id; with no stored name,
			// nothing is sent and null is returned.
			String accountID = String.format("%s-%s", clientName, clientDate);
			RSAPublicKey pblDIDKey =  encryptHelper.readRSAPublicKeyFromFile(accountID, "DIDPublicKeyFileName");
			RSAPrivateKey prvDeviceKey = encryptHelper.readRSAPrivateKeyFromFile(accountID, "DevicePrivateKeyFileName");
	
			Transaction transaction = new Transaction();
			transaction.fingerprint = encryptHelper.getFingerprint();
			transaction.authorized = String.valueOf(authorized);
			transaction.transactionId = transactionId;
			transaction.authenticationFactor = authenticationFactor;
								
			// Example: fingerprint F, authorized true, id "T1", factor "1" signs "Ftrue" followed
			// by "T11".
			String transactionContent = transaction.fingerprint + transaction.authorized + transaction.transactionId + transaction.authenticationFactor;
			transaction.signature = encryptHelper.RSASigning(transactionContent, prvDeviceKey);
			String transactionjson = transactionToJSON(transaction);
			String encryptContent = encryptHelper.encryptAESData(transactionjson, AESkey);
			String encryptKey = encryptHelper.RSAencrypt(AESkey, pblDIDKey);
	
			// The reply is returned as it comes; the caller reads and maps it.
			result = connection.postConfirmTransaction(encryptContent, encryptKey);
		}
		return result;
	}
	
	/**
	 * Builds the plain JSON body that is later AES-encrypted; the field names must match what the
	 * server reads.
	 */
	private String pushAlertToJSON(PushAlert pushAlert){
		JSONObject json = new JSONObject();
		try {
			json.put("status", pushAlert.status);
			json.put("alertMsgId", pushAlert.alertMsgId);
			json.put("fingerprint", pushAlert.fingerprint);
			json.put("date", pushAlert.date);
			json.put("signature", pushAlert.signature);
			json.put("authenticationFactor", pushAlert.authenticationFactor);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	
	/**
	 * The signature goes in as a separate field next to the four values it covers.
	 */
	private String transactionToJSON(Transaction transaction) { 
		JSONObject json = new JSONObject();
		try{
			json.put("authorized", transaction.authorized);
			json.put("transactionId", transaction.transactionId);
			json.put("fingerprint", transaction.fingerprint);			
			json.put("signature", transaction.signature);
			json.put("authenticationFactor", transaction.authenticationFactor);
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	
	/**
	 * Receives the raw server code after each push answer; null turns the callback off.
	 */
	public void setPushTransactionServerResponseListener(PushTransactionServerResponseListener onTransactionListener) {
		this.trasactionListener = onTransactionListener;
	}
	
	public void setReceivePushTransactionListener(PushTransactionReceivedListener pushTransactionReceivedListener){
		this.pushTransactionReceivedListener = pushTransactionReceivedListener;
	}
	public void setReceivePushAlertListener(PushAlertReceivedListener pushAlertReceivedListener){
		this.pushAlertReceivedListener = pushAlertReceivedListener;
	}
	
	/**
	 * The arrival is dropped when no listener is registered.
	 */
	public void onReceivePushTransactionNotification(TransactionInfo transactionInfo){		
		if(pushTransactionReceivedListener != null){
			pushTransactionReceivedListener.onPushTransactionReceived(transactionInfo);
		}
	}
	public void onReceivePushAlertNotification(TransactionInfo transactionInfo){		
		if(pushAlertReceivedListener != null){
			pushAlertReceivedListener.onPushAlertReceived(transactionInfo);
		}
	}
	/**
	 * A notification the caller finds corrupted only reaches the app through this listener;
	 * without one, nothing happens.
	 */
	public void onReceivePushCorruptedNotification(){		
		if(pushCorruptedReceivedListener != null){
			pushCorruptedReceivedListener.onCorruptPushReceived();
		}
	}
	public void setReceivePushCorruptedListener(PushCorruptedReceiveListener pushCorruptedReceiveListener){
		this.pushCorruptedReceivedListener = pushCorruptedReceiveListener;
	}
	/**
	 * Registers the app's transaction view and turns on its flag. If the pending flag is set, the
	 * stored subject and message are shown now and the flag is cleared.
	 */
	public void setCustomPushTransactionView(CustomPushTransactionView customPushTransactionView){
		pushTransactionView = customPushTransactionView;
		
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("custom_push_transaction_view_enable", true);
		
		boolean pending = preferences.getBoolean("pending_on_custom_push_transaction", false);
		if(pending){
			String subject = preferences.getString(PushAuthenticationPreferences.PUSH_TRANSACTION_SUBJECT_SP, "");
			String message = preferences.getString("transaction_message", "");
			pushTransactionView.onPushTransactionView(subject, message);
			editor.putBoolean("pending_on_custom_push_transaction", false);
		}
		// One commit writes the enable flag and the cleared pending flag together.
		editor.commit();
	}
	/**
	 * Returns false when no view is registered, so the caller can fall back to its default screen.
	 */
	public boolean sendCustomPushTransactionView(){
		boolean sent = false;
		if(pushTransactionView != null){
			String subject = preferences.getString(PushAuthenticationPreferences.PUSH_TRANSACTION_SUBJECT_SP, "");
			String message = preferences.getString("transaction_message", "");
			pushTransactionView.onPushTransactionView(subject, message);
			sent = true;
		}
		return sent;
	}
	/**
	 * Alert counterpart of setCustomPushTransactionView, with its own enable and pending flags but
	 * the same stored subject and message.
	 */
	public void setCustomPushAlertView(CustomPushAlertView customPushAlertView){
		pushAlertView = customPushAlertView;
		
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("custom_push_alert_view_enable", true);
		
		boolean pending = preferences.getBoolean("pending_on_custom_push_alert", false);
		if(pending){
			String subject = preferences.getString(PushAuthenticationPreferences.PUSH_TRANSACTION_SUBJECT_SP, "");
			String message = preferences.getString("transaction_message", "");
			pushAlertView.onPushAlertView(subject, message);
			editor.putBoolean("pending_on_custom_push_alert", false);
		}
		editor.commit();
	}
	/**
	 * Returns false when no alert view is registered.
	 */
	public boolean sendCustomPushAlertView(){
		boolean sent = false;
		if(pushAlertView != null){
			String subject = preferences.getString(PushAuthenticationPreferences.PUSH_TRANSACTION_SUBJECT_SP, "");
			String message = preferences.getString("transaction_message", "");
			pushAlertView.onPushAlertView(subject, message);
			sent = true;
		}
		return sent;
	}
	/**
	 * Builds and posts the transaction notification, hiding its text when push security is on and
	 * adding confirm and decline buttons only when the text is shown.
	 */
	public void sendPushTransactionNotification(String transaction_title, String transaction_message, String transactionId, TransactionInfo transactionInfo){
		// The notification id defaults to the current millis truncated to int. If transactionInfo is null, the
		// NullPointerException is caught and that default is kept. Otherwise the timestamp's low
		// 32 bits are used, so two entries with the same timestamp replace each other's
		// notification.
		int idnoty = (int) System.currentTimeMillis();
		try{
			idnoty = (int)transactionInfo.timeStamp;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The same JSON goes into every intent below, so each screen and broadcast can rebuild the
		// full transaction.
		JSONObject jsonObject = didtransactionInfoToJSONObject(transactionInfo);
		
		// Button labels can be replaced through preferences; otherwise the localized text is used.
		String confirmText = preferences.getString("confirm_text", localization.confirmButton);
		String declineText = preferences.getString("decline_text", localization.declineButton);
		
		// A value of 0 means no icon is configured: the app's own icon is used, and the system
		// warning icon if the package lookup fails.
		int icon = preferences.getInt("icon_push_notification", 0);
		int confirmIcon = preferences.getInt("push_notification_confirm_icon", 0);
		int declineIcon = preferences.getInt("push_notification_decline_icon", 0);
		if(icon == 0){
			PackageManager pm = myContext.getPackageManager();
			try {
				ApplicationInfo appInfo = pm.getApplicationInfo(myContext.getPackageName(), 0);
				icon = appInfo.icon;
			} catch (NameNotFoundException e) {
				icon = android.R.drawable.stat_sys_warning;
				e.printStackTrace();
			}
		}
		
		// Push security applies only when "enableTransactionPushSecurity" (default true) is on and
		// scanInstalledApps has set "push_security".
		boolean pushSecurity = false;
		boolean pushSecurityEnabled = preferences.getBoolean("enableTransactionPushSecurity", true);
		if(pushSecurityEnabled){
			pushSecurity = preferences.getBoolean("push_security", false);
		}
		NotificationManager mNotificationManager = (NotificationManager)myContext.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(myContext);
		mBuilder.setSmallIcon(icon);
		mBuilder.setAutoCancel(true);
		
		// Hide the transaction content when a notification listener app may read it
		if(pushSecurity){
			mBuilder.setContentTitle(preferences.getString("pushsecurity_title", localization.pushSecurityTitle));
			mBuilder.setContentText(preferences.getString("pushsecurity_message", localization.pushSecurityMessage));
		} else {			
			mBuilder.setContentTitle(transaction_title);
			mBuilder.setContentText(transaction_message);
		}
		
		mBuilder.setVibrate(new long[] { 0, 100, 200, 300 });
	    mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);	    
	    // The buttons are added only when they are enabled and the content is not hidden; with
	    // hidden content the user has to open the screen to answer.
	    boolean pushcompatenable = preferences.getBoolean("enable_push_compat_button_action", true);
	    if(pushcompatenable){
	    	if(!pushSecurity){
	  	    	Intent confirmIntent = new Intent(myContext, ConfirmPushTransactionBroadcast.class);
	  	    	confirmIntent.putExtra("jsonobject", jsonObject.toString());
	  	    	// Each notification gets new random request codes, so FLAG_UPDATE_CURRENT does not
	  	    	// replace the extras of an earlier notification's buttons.
	  	    	confirmRequestCode = randInt(2000, 3000);
	  	    	declineRequestCode = randInt(3000, 4000);
	  	    	final PendingIntent pendingIntentConfirm = PendingIntent.getBroadcast(myContext, confirmRequestCode, confirmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	  	    	
	  	    	Intent declineIntent = new Intent(myContext, DeclinePushTransactionBroadcast.class);
	  	    	declineIntent.putExtra("jsonobject", jsonObject.toString());
	  	    	final PendingIntent pendingIntentDecline = PendingIntent.getBroadcast(myContext, declineRequestCode, declineIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	  	    	
	  	    	mBuilder.addAction(confirmIcon, confirmText, pendingIntentConfirm);
	  	    	mBuilder.addAction(declineIcon, declineText, pendingIntentDecline);
	    	}
	    }
	    
		// Without a transaction id the notification gets no tap target and does not open the
		// transaction screen.
		if(transactionId != null && transactionId.length() > 0){
			// The "push_valid" flag lives in its own preferences file, separate from
			// "preferences".
			SharedPreferences sharedPref = myContext.getSharedPreferences("push_valid", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putBoolean("push_valid", true);
			editor.commit();
			
			Intent resultIntent = new Intent(myContext, PushTransactionActivity.class);
			resultIntent.putExtra("jsonobject", jsonObject.toString());
			// Using the notification id as the request code keeps each notification's activity
			// intent distinct.
			PendingIntent contentIntent = PendingIntent.getActivity(myContext, idnoty, resultIntent, 0);
			mBuilder.setContentIntent(contentIntent);
		}
		// Posting with an id that is already shown replaces that notification.
		mNotificationManager.notify(idnoty, mBuilder.build());
	}
	/**
	 * Same flow as the transaction notification, but with no action buttons and no hiding of
	 * content, and with its own icon preference.
	 */
	public void sendPushAlertNotification(String transaction_title, String transaction_message, String transactionId, TransactionInfo transactionInfo){
		int idnoty = (int) System.currentTimeMillis();
		try{
			idnoty = (int)transactionInfo.timeStamp;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		int icon = preferences.getInt("icon_push_alert_notification", 0);
		if(icon == 0){
			PackageManager pm = myContext.getPackageManager();
			try {
				ApplicationInfo appInfo = pm.getApplicationInfo(myContext.getPackageName(), 0);
				icon = appInfo.icon;
			} catch (NameNotFoundException e) {
				icon = android.R.drawable.stat_sys_warning;
				e.printStackTrace();
			}
		}
		
		// Built after the icon lookup and only used when a transaction id makes the notification
		// tappable.
		JSONObject jsonObject = didtransactionInfoToJSONObject(transactionInfo);
		
		
		NotificationManager mNotificationManager = (NotificationManager)myContext.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(myContext);
		mBuilder.setSmallIcon(icon);
		mBuilder.setContentTitle(transaction_title);
		mBuilder.setContentText(transaction_message);
		mBuilder.setAutoCancel(true);		
		mBuilder.setVibrate(new long[] { 0, 100, 200, 300 });
		mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
		
		if(transactionId != null && transactionId.length() > 0){
			SharedPreferences sharedPref = myContext.getSharedPreferences("push_valid", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putBoolean("push_valid", true);
			editor.commit();
			
			Intent resultIntent = new Intent(myContext, PushAlertActivity.class);
			resultIntent.putExtra("jsonobject", jsonObject.toString());
			PendingIntent contentIntent = PendingIntent.getActivity(myContext, idnoty, resultIntent, 0);
			mBuilder.setContentIntent(contentIntent);
		}
		mNotificationManager.notify(idnoty, mBuilder.build());
	}
	/**
	 * Both ends are included: for 2000 and 3000, nextInt(1001) gives 0 to 1000, so the result is
	 * 2000 to 3000.
	 */
	private static int randInt(int min, int max) { 
		  Random rand = new Random();
		  return rand.nextInt((max - min) + 1) + min; 
	}
	// Flags push security when a non-system app exposes a notification listener service
	public void scanInstalledApps(){
		boolean listenerAppFound = false;
		List<PackageInfo> packs = myContext.getPackageManager().getInstalledPackages(PackageManager.GET_SERVICES);
		for(int i=0; i < packs.size(); i++){
			PackageInfo p = packs.get(i);
			if (p.services != null) {
				// System apps are skipped, so only user-installed apps can turn push security on.
				if((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0){
                    continue;              				
				}
                for (ServiceInfo service : p.services) {
                    // A service counts as a notification listener when it is protected by the bind
                    // permission for that role.
                    if (service.permission != null && service.permission.equals("android.permission.BIND_NOTIFICATION_LISTENER_SERVICE")) {
                    	listenerAppFound = true;
                    } 
                }
    	    }
		}
		// Written on every scan, so the flag goes back to false once no such app remains.
		editor.putBoolean("push_security", listenerAppFound);
		editor.commit();
	}
	/**
	 * Deletes stored entries older than "expiredday" days; -1 (unset) and 0 both skip the purge.
	 */
	public void expiredtransactionInfos(){
		int expired = preferences.getInt("expiredday", -1);
		if(expired != -1 && expired != 0){
			// The long literal prevents int overflow: 86400000 × 25 already exceeds the int limit.
			// For 7 days the cutoff is now minus 604,800,000 ms.
			long daysMilis = System.currentTimeMillis() - (86400000L * expired);
			try {
				pushDao.deleteExpiredDIDtransactionInfos(daysMilis);
			} catch (Exception e) {
				Log.d("PUSH_AUTH_API", "Error deleting expired push : " + e.getMessage());
			}
		}
	}
	/**
	 * Purges expired entries first, then returns one type or, for ALL, every entry; a DAO error
	 * gives an empty list.
	 */
	public List<TransactionInfo> getAllTransactionsByType(TransactionInfo.TransactionType type){
		expiredtransactionInfos();
		List<TransactionInfo> list = new ArrayList<TransactionInfo>();
		try{
			if(!type.equals(TransactionInfo.TransactionType.ALL)){
				list = pushDao.getAlltransactionInfoByType(type);
			}else{
				list = pushDao.getAlltransactionInfo();
			}
		}catch(Exception e){
			Log.d("PUSH_AUTH_API", "Error getListtransactionInfoByType: " + e.getMessage());
		}
		return list;		
	}
	/**
	 * Returns null when nothing matches or the DAO throws.
	 */
	public TransactionInfo getLastDIDtransactionInfo(TransactionInfo.TransactionType type){
		TransactionInfo transactionInfo = null;
		expiredtransactionInfos();
		try{
			if(!type.equals(TransactionInfo.TransactionType.ALL)){
				transactionInfo = pushDao.findLastDIDtransactionInfoByType(type);
			}else{
				transactionInfo = pushDao.findLastDIDtransactionInfo();
			}
		}catch(Exception e){
			Log.d("PUSH_AUTH_API", "Error getListtransactionInfoByType: " + e.getMessage());
		}
		return transactionInfo;		
	}
	/**
	 * DAO errors are logged and not passed on to the caller.
	 */
	public void removeTransactionInfo(TransactionInfo didtransactionInfo){
		try{
			pushDao.removeDIDtransactionInfo(didtransactionInfo);
		}catch(Exception e){
			Log.d("PUSH_AUTH_API", "Error removetransactionInfo: " + e.getMessage());
		}
	}
	/**
	 * ALL clears the whole table; any other type removes only that type.
	 */
	public void removeAllTransactionsByType(TransactionInfo.TransactionType type){
		try{
			if(!type.equals(TransactionInfo.TransactionType.ALL)){
				pushDao.removeDIDtransactionInfoByType(type);
			}else{
				pushDao.removeAllDIDtransactionInfo();
			}
		}catch(Exception e){
			Log.d("PUSH_AUTH_API", "Error removeAlltransactionInfo: " + e.getMessage());
		}
	}
	
	/**
	 * "expiredday" of 0 turns storage off; -1 (unset) still stores the entry.
	 */
	public void storeSecuredNotification(TransactionInfo transactionInfo){
		int expired = preferences.getInt("expiredday", -1);
		if(expired != 0){
        	try{
        		pushDao.insertDIDtransactionInfo(transactionInfo);
        	}catch(Exception e){
        		Log.e("PUSH_AUTH_API", "Store push notification error: " + e.getMessage());
        	}
        }
	}
	
	// Moves notifications stored as encrypted files into the database, deleting the files afterwards
	@SuppressWarnings("deprecation")
	private void migrateStoreSecuredNotifications(){
		// The flag is set after the attempt even if it failed, so migration runs at most once.
		boolean migrated = preferences.getBoolean("secure_notify_migrated", false);
		if(!migrated){
			try {				
	    		// The directory name comes from "sender_id", or the default name when no sender id
	    		// is stored.
	    		File dir = myContext.getDir(preferences.getString("sender_id", PushAuthenticationPreferences.DIRDEFAULT), Context.MODE_PRIVATE);
	    	    // If the directory cannot be listed, the exception reaches the outer catch, and
	    	    // the flag is still set.
	    	    String[] filename = dir.list();
				for (int i = 0; i < filename.length; i++) {
					ObjectInputStream in = null;
					FileInputStream fileIn = null;
					File fileWithinMyDir = new File(dir + File.separator + filename[i]);					
					try {						
						fileIn = new FileInputStream(fileWithinMyDir);
						in = new ObjectInputStream(fileIn);
						// Each file holds one serialized String of AES-encrypted JSON.
						String data = (String) in.readObject(); 
						String stringjson = encryptHelper.decryptAESData(data);
						JSONObject jsonObject = new JSONObject(stringjson);
						
						TransactionInfo transactionInfo = new TransactionInfo();
						transactionInfo.transactionID = jsonObject.getString("transactionID");
			        	transactionInfo.subject = jsonObject.getString("subject");
			        	transactionInfo.message = jsonObject.getString("message");
			        	transactionInfo.timeStamp = jsonObject.getLong("Timestamp");
			        	transactionInfo.urlToResponse = jsonObject.getString("urlToResponse");
			        	// Here the type is read by enum name, while JSONObjectToDIDtransactionInfo
			        	// reads an int code, so the two formats are not interchangeable.
			        	transactionInfo.type = TransactionInfo.TransactionType.valueOf(jsonObject.getString("transactionType"));
			        	transactionInfo.organizationName = jsonObject.getString("organizationName");
			        	transactionInfo.registrationDate = jsonObject.getLong("registrationDate");
			        	transactionInfo.account = AccountController.getInstance(myContext).jsonToAccount(jsonObject.getString("account"));
			        	// Migrated entries are treated as finished: biometric types become process
			        	// expired, push authentication becomes transaction expired, and the rest
			        	// become seen alerts.
			        	if(transactionInfo.type.equals(TransactionType.VOICE_AUTHENTICATION) || transactionInfo.type.equals(TransactionType.FACE_AUTENTICATION) || transactionInfo.type.equals(TransactionType.FACE_LIVENESS_AUTENTICATION)){
			        		transactionInfo.status = TransactionStatus.BIOMETRIC_AUTHENTICATION_PROCESS_EXPIRED;
			        	} else {
			        		if(transactionInfo.type.equals(TransactionInfo.TransactionType.PUSH_AUTHENTICATION)){
			        			transactionInfo.status = TransactionStatus.PUSH_AUTHENTICATION_TRANSACTION_EXPIRED;
			        		}else{
			        			transactionInfo.status = TransactionStatus.PUSH_ALERT_SEEN;	
			        		}					
			        	}
			        	pushDao.insertDIDtransactionInfo(transactionInfo);
					} catch (Exception e) {
						Log.d("PUSH_AUTH_API", "Error reading file " + filename[i] + " detail: " + e.getMessage());
					} finally {
						try {
							if (in != null)
								in.close();
							if (fileIn != null)
								fileIn.close();
						} catch (IOException ex) {
							Log.d("PUSH_AUTH_API", "Error try to close file " + filename[i] + " detail: " + ex.getMessage());
						}
						// Deleted in finally, so a file that cannot be read or parsed is dropped,
						// not retried.
						fileWithinMyDir.delete();
					} 
				}
				// Removes the directory once its files are gone.
				dir.delete();				
	    	} catch (Exception e) {
	    		Log.d("PUSH_AUTH_API", "Error migrating push objects from file storege: " + e.getMessage());
			}
			editor.putBoolean("secure_notify_migrated", true);
			editor.commit();
		}
	}
	/**
	 * Matches on organization name and on the registration date as a string.
	 */
	public void removetransactionInfoByAccount(Account removeAccount){
		pushDao.removeDIDtransactionInfoByAccountId(removeAccount.organizationName, String.valueOf(removeAccount.registrationDate));
	}
	public TransactionInfo gettransactionInfo(String transactionID, String organizationName, String timeStamp){
		return pushDao.findDIDtransactionInfo(transactionID, organizationName, timeStamp);
	}
	/**
	 * Serializes an entry for intent extras; the timestamp key is "Timestamp", and type and status
	 * are stored as int values. An error stops filling and returns the partial object.
	 */
	public JSONObject didtransactionInfoToJSONObject(TransactionInfo transactionInfo){
		JSONObject jsonObject = new JSONObject();
		try{
			jsonObject.put("transactionID", transactionInfo.transactionID);
			jsonObject.put("subject", transactionInfo.subject);
			jsonObject.put("message", transactionInfo.message);
			jsonObject.put("urlToResponse", transactionInfo.urlToResponse);
			jsonObject.put("Timestamp", transactionInfo.timeStamp);
			jsonObject.put("organizationName", transactionInfo.organizationName);
			jsonObject.put("registrationDate", transactionInfo.registrationDate);
			jsonObject.put("account", AccountController.getInstance(myContext).accountToJson(transactionInfo.account));
			jsonObject.put("transactionType", transactionInfo.type.getValue());
			jsonObject.put("pushStatus", transactionInfo.status.getValue());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	/**
	 * Reverses didtransactionInfoToJSONObject. A missing or bad field stops parsing there, so
	 * later fields keep their default values.
	 */
	public TransactionInfo JSONObjectToDIDtransactionInfo(JSONObject jsonObject){
		TransactionInfo transactionInfo = new TransactionInfo();
		try{
			transactionInfo.transactionID = jsonObject.getString("transactionID");
        	transactionInfo.subject = jsonObject.getString("subject");
        	transactionInfo.message = jsonObject.getString("message");
        	transactionInfo.timeStamp = jsonObject.getLong("Timestamp");
        	transactionInfo.urlToResponse = jsonObject.getString("urlToResponse");
        	transactionInfo.type = TransactionInfo.TransactionType.getTransactionType(jsonObject.getInt("transactionType"));
        	transactionInfo.organizationName = jsonObject.getString("organizationName");
        	transactionInfo.registrationDate = jsonObject.getLong("registrationDate");
        	transactionInfo.account = AccountController.getInstance(myContext).jsonToAccount(jsonObject.getString("account"));
        	transactionInfo.status = TransactionInfo.TransactionStatus.getDIDStatus(jsonObject.getInt("pushStatus"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return transactionInfo;
	}
	/**
	 * Purges expired entries first, then returns the not-sent count for the type; a DAO error
	 * gives 0.
	 */
	public int getPendingTransactionCount(TransactionInfo.TransactionType Type){
		int total = 0;
		expiredtransactionInfos();
		try{
			total = pushDao.totaltransactionInfoNotSend(Type);
		}catch(Exception e){
			Log.d("PUSH_AUTH_API", "Error getListtransactionInfoByType: " + e.getMessage());
		}
		return total;
	}
}
