/*
 * Gives host code one entry point to the transaction inbox. It opens the screen that matches a
 * transaction's type, passes list, count and delete requests to the PushAuthController singleton,
 * and stores inbox appearance and badge settings. All settings, and the details of the transaction
 * being shown, go into the private "preferences" store through one editor created in the
 * constructor. Every writing method commits that editor before it returns. resetBadgeNumber clears
 * the launcher badge at once and hands the marking of received push alerts as seen to a background
 * thread.
 */
package net.teldalix.did.inbox;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.face_auth.transaction.FaceAuthenticationActivity;
import net.teldalix.did.face_auth.transaction.FaceAuthenticationLivenessActivity;
import me.leolin.shortcutbadger.ShortcutBadger;
import net.teldalix.did.inbox.view.TransactionInboxViewProperties;
import net.teldalix.did.push_auth.PushAuthController;
import net.teldalix.did.push_auth.PushAuthenticationPreferences;
import net.teldalix.did.push_auth.alert.PushAlertActivity;
import net.teldalix.did.push_auth.alert.model.PushAlertStatus;
import net.teldalix.did.push_auth.transaction.PushTransactionActivity;
import net.teldalix.did.voice_auth.transaction.VoiceTransactionActivity;

import org.json.JSONObject;

public class TransactionInboxAPI {
    private Context myContext;
    private SharedPreferences preferences;
    /**
     * One editor is shared by every method of this instance, and values staged on it reach storage
     * only when a method calls commit.
     */
    private SharedPreferences.Editor editor;

    AtomicInteger msgId =  new AtomicInteger();

    /* create the instance of the TransactionInboxAPI class*/
    public TransactionInboxAPI(Context context) {
        this.myContext = context;
        this.preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        this.editor = preferences.edit();
    }

    /**
     * This function is used to display the activity that handles
     * the given transaction, according to its type
     * @param transasctionInfo the transaction to display
     */
    public void displayTransactionDialog(TransactionInfo transasctionInfo) {

        // A null transaction is only logged, and nothing is stored or launched.
        if(transasctionInfo != null) {

            // The JSON form is built once and handed to whichever activity the switch below
            // starts, as a string under the extra key "jsonobject".
            JSONObject newJsonObject = PushAuthController.getInstance(myContext)
                    .didtransactionInfoToJSONObject(transasctionInfo);


            // These details are written for every type, including types the switch below ignores,
            // so the stored values always describe the last transaction passed here.
            editor.putString(PushAuthenticationPreferences.PUSH_TRANSACTION_SUBJECT_SP,transasctionInfo.subject);
            editor.putString("transaction_message",transasctionInfo.message);
            editor.putString("transaction_id",transasctionInfo.transactionID);
            editor.putString("targetURL",transasctionInfo.urlToResponse);

            editor.putString("push_transaction_client_name",transasctionInfo.organizationName);
            editor.putLong("push_transaction_client_registration_date",transasctionInfo.registrationDate);
            // commit writes synchronously, so these values are stored before any activity below is
            // started.
            editor.commit();

            try {
                NotificationManager mNotificationManager =
                        (NotificationManager) myContext.getSystemService(Context.NOTIFICATION_SERVICE);
                // The notification id is the transaction's long timestamp cast to int, which keeps
                // its low 32 bits. It must equal the id the notification was posted with for that
                // notification to be cancelled.
                mNotificationManager.cancel((int) transasctionInfo.timeStamp);
            } catch (Exception e) {
                // A failure to reach the notification service is only logged, so the transaction
                // is still displayed.
                Log.d("PUSH_AUTH_API", e.getMessage());
            }


            // Each case starts its activity with FLAG_ACTIVITY_NEW_TASK, which Android requires
            // when startActivity is called from a context that is not an Activity. Types not
            // listed fall to default and start nothing.
            switch ( transasctionInfo.type) {

                case PUSH_AUTHENTICATION:

                    // Both push cases set the boolean "push_valid" in a separate "push_valid"
                    // store and commit it before launching, so the flag is written before the
                    // activity starts.
                    SharedPreferences push_valid_preferences = myContext.getSharedPreferences("push_valid", Context.MODE_PRIVATE);
                    SharedPreferences.Editor push_valid_editor = push_valid_preferences.edit();
                    push_valid_editor.putBoolean("push_valid", true);
                    push_valid_editor.commit();
                    Intent pushIntent = new Intent(myContext, PushTransactionActivity.class);
                    pushIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    pushIntent.putExtra("jsonobject", newJsonObject.toString());
                    myContext.startActivity(pushIntent);

                    break;

                case PUSH_ALERT:

                    SharedPreferences push_valid_preferencesAlert = myContext.getSharedPreferences("push_valid", Context.MODE_PRIVATE);
                    SharedPreferences.Editor push_valid_editorAlert = push_valid_preferencesAlert.edit();
                    push_valid_editorAlert.putBoolean("push_valid", true);
                    push_valid_editorAlert.commit();
                    Intent pushIntentAlert = new Intent(myContext, PushAlertActivity.class);
                    pushIntentAlert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    pushIntentAlert.putExtra("jsonobject", newJsonObject.toString());
                    myContext.startActivity(pushIntentAlert);

                    break;

                case VOICE_AUTHENTICATION:
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClass(myContext, VoiceTransactionActivity.class);
                    intent.putExtra("jsonobject", newJsonObject.toString());
                    myContext.startActivity(intent);
                    break;


                case FACE_AUTENTICATION:

                    Intent faceAuthenticationIntent = new Intent(myContext,FaceAuthenticationActivity.class);
                    faceAuthenticationIntent.putExtra("jsonobject", newJsonObject.toString());
                    faceAuthenticationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    myContext.startActivity(faceAuthenticationIntent);

                    break;

                case FACE_LIVENESS_AUTENTICATION:
                    Intent faceAuthenticationLivenessIntent = new Intent(myContext,FaceAuthenticationLivenessActivity.class);
                    faceAuthenticationLivenessIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    faceAuthenticationLivenessIntent.putExtra("jsonobject", newJsonObject.toString());
                    myContext.startActivity(faceAuthenticationLivenessIntent);
                    break;



                default:
                    break;

            }



        } else {
            Log.d("VOICE_AUTH_API","DIDtransactionInfo is null");
        }

    }

    /**
     * This function is used get the list of all transactions of the given type
     * @param type the transaction type
     * @return List<TransactionInfo>
     */
    public List<TransactionInfo> getAllTransactionsByType(TransactionInfo.TransactionType type) {
        // This query, and the removal and count methods below, pass their arguments unchanged to
        // the PushAuthController singleton for this context. This class keeps no transaction list
        // of its own.
        return PushAuthController.getInstance(myContext).getAllTransactionsByType(type);
    }

    /**
     * This function is used remove the given transaction
     * @param transactionInfo the transaction to remove
     */
    public void removeTransactionInfo(TransactionInfo transactionInfo) {
        PushAuthController.getInstance(myContext).removeTransactionInfo(transactionInfo);
    }

    /**
     * This function is used remove all transactions of the given type
     */
    public void removeAllTransactionsByType(TransactionInfo.TransactionType type) {
        PushAuthController.getInstance(myContext).removeAllTransactionsByType(type);
    }

    /**
     * This function is used get the last transaction received of the given type
     * @return TransactionInfo
     */
    public TransactionInfo getLastReceivedTransaction (TransactionInfo.TransactionType type){
        return PushAuthController.getInstance(myContext).getLastDIDtransactionInfo(type);
    }


    /**
     * This function is used to display the transaction inbox
     */
    public void displayTransactionInbox() {

        // Unlike displayTransactionDialog, nothing is written to preferences before this launch.
        Intent pushInboxIntent = new Intent(myContext, TransactionInboxActivity.class);
        pushInboxIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myContext.startActivity(pushInboxIntent);
    }

    /**
     * This function is used to return the count of pending transactions of the given type.
     * @return number of pending transactions
     */
    public int getPendingTransactionCount(TransactionInfo.TransactionType type) {
        return PushAuthController.getInstance(myContext).getPendingTransactionCount(type);
    }

    /**
     * This function is used to store the custom view properties of the transaction inbox
     * @param pushInboxViewProperties the view properties to store
     */
    public void setTransactionInboxViewProperties(TransactionInboxViewProperties pushInboxViewProperties) {

        // A null argument is only logged and leaves every stored view setting unchanged.
        if (pushInboxViewProperties != null) {


            // Colors are stored as the strings given. A null color is passed straight to
            // putString, which SharedPreferences treats as removing the key.
            editor.putString("push_inbox_menu_color", pushInboxViewProperties.primaryToolbarColor);
            editor.putString("push_inbox_extra_menu_color", pushInboxViewProperties.secondaryToolbarColor);
            editor.putString("push_inbox_backgroud_color", pushInboxViewProperties.backgroundColor);
            editor.putString("push_inbox_divider_color", pushInboxViewProperties.dividerRowColor);
            editor.putString("push_inbox_read_color", pushInboxViewProperties.readRowColor);
            editor.putString("push_inbox_unread_color", pushInboxViewProperties.unreadRowColor);
            editor.putString("push_inbox_bottonbar_color", pushInboxViewProperties.bottomBarColor);
            editor.putString("push_inbox_bottombar_text_color", pushInboxViewProperties.bottomBarTextColor);

            editor.putString("push_inbox_text_menu_color", pushInboxViewProperties.primaryToolbarTextColor);
            editor.putString("push_inbox_extra_text_menu_color", pushInboxViewProperties.secondaryToolbarTextColor);
            editor.putString("push_inbox_listview_text_color", pushInboxViewProperties.readRowTextColor);
            editor.putString("push_inbox_listview_unread_text_color", pushInboxViewProperties.unreadRowTextColor);

            // Icon resource ids are optional. A null icon removes its key rather than storing a
            // value, so an earlier setting does not linger.
            if (pushInboxViewProperties.backDrawableIcon != null) {
                editor.putInt("push_inbox_back_icon", pushInboxViewProperties.backDrawableIcon);
            } else {
                editor.remove("push_inbox_back_icon");
            }

            if (pushInboxViewProperties.deleteDrawableIcon != null) {
                editor.putInt("push_inbox_delete_icon", pushInboxViewProperties.deleteDrawableIcon);
            } else {
                editor.remove("push_inbox_delete_icon");
            }

            if (pushInboxViewProperties.sortDrawableIcon != null) {
                editor.putInt("push_inbox_sortby_icon", pushInboxViewProperties.sortDrawableIcon);
            } else {
                editor.remove("push_inbox_sortby_icon");
            }

            // Expiration follows three cases. Null removes "expiredday". A value of -1 or more,
            // for example 30 or -1, is stored. A value below -1, for example -5, changes nothing
            // and keeps whatever was stored before.
            if (pushInboxViewProperties.transactionStoredExpiration != null) {
                if (pushInboxViewProperties.transactionStoredExpiration >= -1) {
                    editor.putInt("expiredday", pushInboxViewProperties.transactionStoredExpiration);
                    // This inner commit also flushes the colors and icons staged above, and the
                    // commit at the end covers the other branches.
                    editor.commit();
                }
            } else {
                editor.remove("expiredday");
            }

            editor.commit();

        } else {
            Log.d("PUSH_AUTH_API","PushInboxViewProperties null");
        }
    }

    public void automaticResetBadgeNumber (boolean isEnable){
        // Stored under "reset_badge_number" and committed at once; nothing in this class reads it
        // back.
        editor.putBoolean("reset_badge_number", isEnable);
        editor.commit();
    }



    public void enableBadgeNumber (boolean isEnable){
        // Stored under "enable_badge_number" and committed at once; nothing in this class reads it
        // back.
        editor.putBoolean("enable_badge_number", isEnable);
        editor.commit();

    }


    public void resetBadgeNumber() {
        // The alert list is fetched on the calling thread and the status updates run on a new
        // thread. The launcher badge is removed straight away, without waiting for that thread to
        // finish.
        List<TransactionInfo> list = getAllTransactionsByType(TransactionInfo.TransactionType.PUSH_ALERT);

        unSeenPushAlerts unSeenPushAlerts = new unSeenPushAlerts(list);
        unSeenPushAlerts.start();
        ShortcutBadger.removeCount(myContext);
    }

    /**
     * A non-static inner thread, so it can use the enclosing instance's context. Each instance
     * walks once over the list it was given.
     */
    public class unSeenPushAlerts extends Thread {
        List<TransactionInfo> list = null;

        public unSeenPushAlerts(List<TransactionInfo> list) {
            this.list = list;
        }

        @Override
        public void run() {

            // A null list ends the thread without sending any request.
            if (list != null) {

                for (TransactionInfo push : list) {

                    // Only alerts still in PUSH_ALERT_RECEIVE get a SEEN status request, one call
                    // per alert, and alerts in any other status are skipped.
                    if (push.status == TransactionInfo.TransactionStatus.PUSH_ALERT_RECEIVE) {
                        PushAuthController.getInstance(myContext).respondingPushAlertStatusTask(push.transactionID, PushAlertStatus.SEEN);
                    }

                }
            }
        }

    }


}
