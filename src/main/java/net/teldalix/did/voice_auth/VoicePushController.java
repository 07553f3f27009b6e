/*
 * Posts system notifications for voice registration and voice authentication requests through one
 * shared instance. getInstance creates that instance on first use and keeps the context and the
 * "preferences" store from that first call; later calls return the same object whatever context
 * they pass. Both send methods pick a small icon from a stored preference, build a notification
 * with title, text, vibration and the default sound, and attach a tap action only when a non-empty
 * transaction id is given. The registration notice opens VoiceRegistrationActivity with no extras,
 * while the authentication notice opens VoiceTransactionActivity with the transaction as JSON
 * text.
 */
package net.teldalix.did.voice_auth;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.push_auth.PushAuthController;
import net.teldalix.did.voice_auth.registration.VoiceRegistrationActivity;
import net.teldalix.did.voice_auth.transaction.VoiceTransactionActivity;

import org.json.JSONObject;

public class VoicePushController {
	
	public static final String VOICE_PUSH_VALID_SP = "voice_push_valid";
	
	private Context myContext;
	private SharedPreferences preferences;
	/**
	 * Shared instance; it stays null until the first getInstance call fills it through
	 * createInstance.
	 */
	private static VoicePushController INSTANCE =null;
	
	public static VoicePushController getInstance(Context context) {
		createInstance(context);
		return INSTANCE;
	}
	
	/**
	 * Double-checked creation: the outer test skips the lock once the instance exists, and the
	 * inner test inside the lock stops two threads that both saw null from each building an
	 * instance.
	 */
	private static void createInstance(Context context) {
        if (INSTANCE == null) {
            synchronized(VoicePushController.class) {
                if (INSTANCE == null) {
                    INSTANCE = new VoicePushController(context);
                }
            }
        }
    }
	
	private VoicePushController(Context context){
		this.myContext=context;
		preferences = myContext.getSharedPreferences("preferences",Context.MODE_PRIVATE);
	}

	public void sendVoiceRegistrationNotification(String transaction_title, String transaction_message, String transactionId)
    {
		
		// A stored 0 means no icon was configured; the app's own icon is used then, or the system
		// warning icon when the package lookup fails.
		int icon = preferences.getInt("icon_voice_notification", 0);
		if (icon == 0)
		{
			PackageManager pm = myContext.getPackageManager();
		       ApplicationInfo appInfo;
			try {
				appInfo = pm.getApplicationInfo(myContext.getPackageName(),0);
				icon = appInfo.icon;
			} catch (NameNotFoundException e) {
				icon =android.R.drawable.stat_sys_warning;
				e.printStackTrace();
			}
		}
		
        NotificationManager   mNotificationManager = (NotificationManager) myContext.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(myContext);
        mBuilder.setSmallIcon(icon);
        
        mBuilder.setAutoCancel(true);
        mBuilder.setContentTitle(transaction_title);
        mBuilder.setContentText(transaction_message);
        // Vibration pattern in milliseconds: wait 0, vibrate 100, pause 200, vibrate 300.
        mBuilder.setVibrate(new long[] { 0, 100, 200, 300 });
        mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);

        // Without a transaction id, the notification is posted with no tap action.
        if (transactionId != null && transactionId.length() > 0) {
            Intent resultIntent = new Intent(myContext, VoiceRegistrationActivity.class);
            
            // The current time cut to an int serves as the request code, so separate notifications
            // normally get separate pending intents.
            PendingIntent contentIntent = PendingIntent.getActivity(myContext,
                    (int) System.currentTimeMillis(), resultIntent,0);


            mBuilder.setContentIntent(contentIntent);
        }
        
        // The id comes from a second read of the clock, so it can differ from the request code
        // above; it normally gives each call a new notification rather than replacing an earlier
        // one.
        mNotificationManager.notify((int) System.currentTimeMillis(), mBuilder.build());
    }
	
	public void sendVoiceAuthenticationNotification(String transaction_title, String transaction_message, String transactionId, TransactionInfo transactionInfo)
    {
		
		// Falls back to the current time if reading transactionInfo.timeStamp throws, for example
		// when transactionInfo is null.
		int idnotify = (int) System.currentTimeMillis();
		try{
			idnotify = (int) transactionInfo.timeStamp;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		// Same icon choice as for registration, but read from its own preference key.
		int icon = preferences.getInt("icon_voice_authentication_notification", 0);
		if (icon == 0)
		{
			PackageManager pm = myContext.getPackageManager();
		       ApplicationInfo appInfo;
			try {
				appInfo = pm.getApplicationInfo(myContext.getPackageName(),0);
				icon = appInfo.icon;
			} catch (NameNotFoundException e) {
				icon =android.R.drawable.stat_sys_warning;
				e.printStackTrace();
			}
		}
		
        NotificationManager   mNotificationManager = (NotificationManager) myContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // The conversion runs before the id check, so the transaction is turned into JSON even
        // when no tap action is attached.
        JSONObject jsonObject=PushAuthController.getInstance(myContext).didtransactionInfoToJSONObject(transactionInfo);
        
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(myContext);
        mBuilder.setSmallIcon(icon);
        
        mBuilder.setAutoCancel(true);
        mBuilder.setContentTitle(transaction_title);
        mBuilder.setContentText(transaction_message);
        mBuilder.setVibrate(new long[] { 0, 100, 200, 300 });
        mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);

        if (transactionId != null && transactionId.length() > 0) {
            Intent resultIntent = new Intent(myContext, VoiceTransactionActivity.class);
            
            resultIntent.putExtra("jsonobject", jsonObject.toString());
            
            // idnotify is both the request code here and the notification id below, so two
            // transactions whose timestamps cut to the same int share one notification slot, and
            // the later notify replaces the earlier one.
            PendingIntent contentIntent = PendingIntent.getActivity(myContext,
                    idnotify, resultIntent,0);


            mBuilder.setContentIntent(contentIntent);
        }
        
        mNotificationManager.notify(idnotify, mBuilder.build());
    }
	
}
