/*
 * Singleton that posts status-bar notifications for face registration, face authentication and
 * face liveness authentication requests. Each send method works the same way: it picks a
 * notification id, resolves a small icon, builds a notification with title, text, vibration and
 * the default sound, and attaches a tap action only when transactionId is non-empty. The
 * registration notice opens FaceRegistrationActivity with no extras. The two authentication
 * notices turn the TransactionInfo into JSON through PushAuthController and pass it to their
 * activity as the "jsonobject" extra. The single instance keeps the Context from its first
 * creation and the "preferences" SharedPreferences, which it reads only for the icon.
 */
package net.teldalix.did.face_auth;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.face_auth.registration.FaceRegistrationActivity;
import net.teldalix.did.face_auth.transaction.FaceAuthenticationActivity;
import net.teldalix.did.face_auth.transaction.FaceAuthenticationLivenessActivity;
import net.teldalix.did.push_auth.PushAuthController;

import org.json.JSONObject;

public class FacePushController {
	//Singleton
	private static volatile FacePushController INSTANCE = null;

	//Context
	private Context myContext = null;
	/**
	 * Opened once in the constructor and read only for the "icon_face_notification" key.
	 */
	private SharedPreferences preferences;
	//Final Values
	public static final String Face_PUSH_VALID_SP = "Face_push_valid";

	/*************************************************************************************************************
	 * Singleton Implementation
	 *************************************************************************************************************/
	//Returns the single instance of the class
	public static FacePushController getInstance(Context mContext){

		//Creates an instance if needed
		createInstance(mContext);

		//Returns the single instance of the class
		return INSTANCE;
	}

	//Creates a single instance of the class
	private static void createInstance(Context mContext){

		// The first check skips the lock once the instance exists; the second check at the inner
		// test stops two threads that both saw null from each building an instance.
		if(INSTANCE == null){

			//Multithreading protection
			synchronized(FacePushController.class){

				if(INSTANCE == null){
					// Only the first caller's Context is ever used, because later calls to
					// getInstance ignore the Context they pass.
					INSTANCE = new FacePushController(mContext);
				}
			}
		}
	}

	private FacePushController(Context mContext){

		myContext = mContext;
		// The "preferences" file is the same one FaceRegistrationActivity
		// reads "transaction_id" from.
		preferences = mContext.getSharedPreferences("preferences",Context.MODE_PRIVATE);
	}
	/**
	 * The transactionId is only tested for being non-empty and is never put into the intent.
	 */
	public void sendFaceRegistrationNotification( String transaction_title, String transaction_message, String transactionId){

		// The cast keeps only the low 32 bits of the millisecond clock, so the id can be negative,
		// and two calls in the same millisecond reuse one id.
		int idnotify = (int) System.currentTimeMillis();
		// A stored value of 0 counts the same as an unset key, and falls back to the application's
		// own icon.
		int icon = preferences.getInt("icon_face_notification", 0);
		if(icon == 0){
			PackageManager pm = myContext.getPackageManager();
			ApplicationInfo appInfo;
			try {
				appInfo = pm.getApplicationInfo(myContext.getPackageName(), 0);
				icon = appInfo.icon;
			} catch (final PackageManager.NameNotFoundException e) {
				// The system warning icon is used only when the app's own package info cannot be
				// read.
				icon = android.R.drawable.stat_sys_warning;
				e.printStackTrace();
			}
		}


		NotificationManager mNotificationManager = (NotificationManager) myContext.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(myContext);


		mBuilder.setAutoCancel(true);
		mBuilder.setSmallIcon(icon);
		mBuilder.setContentTitle(transaction_title);
		mBuilder.setContentText(transaction_message);
		// Android reads this pattern as alternating delay and vibrate times: start at once, buzz
		// 100 ms, pause 200 ms, buzz 300 ms.
		mBuilder.setVibrate(new long[] { 0, 100, 200, 300 });
		mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);



		// With a null or empty id, no tap action is attached, so the notification opens nothing.
		if(transactionId != null && transactionId.length() > 0){

			Intent resultIntent = new Intent(myContext, FaceRegistrationActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(myContext, idnotify, resultIntent, 0);

			mBuilder.setContentIntent(contentIntent);
		}

		// Posting with an id already on screen replaces that notification rather than adding a
		// second one.
		mNotificationManager.notify(idnotify, mBuilder.build());
	}

	public void sendFaceAuthenticationNotification(String transaction_title, String transaction_message, String transactionId, TransactionInfo transactionInfo){

		int idnotify = (int) System.currentTimeMillis();
		// set the notification id as the timestamp of the transaction info
		try {
			// Notifications for the same timestamp share an id, so a repeat replaces the earlier
			// one. Any exception here, such as a null transactionInfo, leaves the time-based id in place.
			idnotify = (int) transactionInfo.timeStamp;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The icon is resolved exactly as in the registration method.
		int icon = preferences.getInt("icon_face_notification", 0);
		if(icon == 0){
			PackageManager pm = myContext.getPackageManager();
			ApplicationInfo appInfo;
			try {
				appInfo = pm.getApplicationInfo(myContext.getPackageName(), 0);
				icon = appInfo.icon;
			} catch (final PackageManager.NameNotFoundException e) {
				icon = android.R.drawable.stat_sys_warning;
				e.printStackTrace();
			}
		}
		// Built before the transactionId check, so the conversion runs even when no tap action is
		// attached.
		JSONObject jsonObject = PushAuthController.getInstance(myContext).didtransactionInfoToJSONObject(transactionInfo);

		NotificationManager mNotificationManager = (NotificationManager) myContext.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(myContext);


		mBuilder.setAutoCancel(true);
		mBuilder.setSmallIcon(icon);
		mBuilder.setContentTitle(transaction_title);
		mBuilder.setContentText(transaction_message);
		mBuilder.setVibrate(new long[] { 0, 100, 200, 300 });
		mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);



		if(transactionId != null && transactionId.length() > 0){

			Intent resultIntent = new Intent(myContext, FaceAuthenticationActivity.class);
			resultIntent.putExtra("jsonobject", jsonObject.toString());
			// The notification id doubles as the request code. PendingIntents that differ only in
			// extras count as the same, so with flags 0 a shared request code would hand back an
			// earlier intent carrying stale JSON.
			PendingIntent contentIntent = PendingIntent.getActivity(myContext, idnotify, resultIntent, 0);

			mBuilder.setContentIntent(contentIntent);
		}

		mNotificationManager.notify(idnotify, mBuilder.build());
	}
	/**
	 * Same steps as the authentication method, but a tap opens FaceAuthenticationLivenessActivity.
	 */
	public void sendFaceLivenessAuthenticationNotification(String transaction_title, String transaction_message, String transactionId, TransactionInfo transactionInfo){

		int idnotify = (int) System.currentTimeMillis();
		// set the notification id as the timestamp of the transaction info
		try {
			// As in the authentication method, notices with the same timestamp share an id and
			// replace each other. On any exception, the clock-based id set above is kept.
			idnotify = (int) transactionInfo.timeStamp;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		int icon = preferences.getInt("icon_face_notification", 0);
		if(icon == 0){
			PackageManager pm = myContext.getPackageManager();
			ApplicationInfo appInfo;
			try {
				appInfo = pm.getApplicationInfo(myContext.getPackageName(), 0);
				icon = appInfo.icon;
			} catch (final PackageManager.NameNotFoundException e) {
				icon = android.R.drawable.stat_sys_warning;
				e.printStackTrace();
			}
		}
		JSONObject jsonObject = PushAuthController.getInstance(myContext).didtransactionInfoToJSONObject(transactionInfo);

		NotificationManager mNotificationManager = (NotificationManager) myContext.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(myContext);


		mBuilder.setAutoCancel(true);
		mBuilder.setSmallIcon(icon);
		mBuilder.setContentTitle(transaction_title);
		mBuilder.setContentText(transaction_message);
		mBuilder.setVibrate(new long[] { 0, 100, 200, 300 });
		mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);



		if(transactionId != null && transactionId.length() > 0){

			Intent resultIntent = new Intent(myContext, FaceAuthenticationLivenessActivity.class);
			resultIntent.putExtra("jsonobject", jsonObject.toString());
			PendingIntent contentIntent = PendingIntent.getActivity(myContext, idnotify, resultIntent, 0);

			mBuilder.setContentIntent(contentIntent);
		}

		mNotificationManager.notify(idnotify, mBuilder.build());
	}




}
