/*
 * Exposes the push-authentication settings and user actions to an app. Display switches, custom
 * dialog resource IDs and notification properties go straight into the private SharedPreferences
 * file named "preferences", through one editor created in the constructor, and each writing method
 * commits its own changes. Listener and custom-view registrations are stored nowhere here; they
 * are handed to the PushAuthController instance obtained with the stored context. The confirm,
 * decline and approve methods first check the transaction's type. They then save a snapshot of its
 * fields to the same preferences and only after that pass its ID to the controller.
 */
package net.teldalix.did.push_auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.push_auth.alert.CustomPushAlertView;
import net.teldalix.did.push_auth.alert.PushAlertViewProperties;
import net.teldalix.did.push_auth.alert.listener.PushAlertOpenListener;
import net.teldalix.did.push_auth.alert.listener.PushAlertReceivedListener;
import net.teldalix.did.push_auth.alert.model.PushAlertStatus;
import net.teldalix.did.push_auth.transaction.CustomPushTransactionView;
import net.teldalix.did.push_auth.transaction.PushTransactionViewProperties;
import net.teldalix.did.push_auth.transaction.listener.PushCorruptedReceiveListener;
import net.teldalix.did.push_auth.transaction.listener.PushTransactionActionListener;
import net.teldalix.did.push_auth.transaction.listener.PushTransactionOpenListener;
import net.teldalix.did.push_auth.transaction.listener.PushTransactionReceivedListener;
import net.teldalix.did.push_auth.transaction.listener.PushTransactionServerResponseListener;

public class PushAuthenticationAPI {

    /**
     * Kept so that every controller lookup below passes the same context to
     * PushAuthController.getInstance.
     */
    private Context myContext;
    private SharedPreferences preferences;
    /**
     * A single editor is reused by every method. Edits stay pending in it until a commit, and each
     * writing method here ends with commit, so its keys are written synchronously before it
     * returns.
     */
    private SharedPreferences.Editor editor;
    AtomicInteger msgId = new AtomicInteger();

    /**
     * Opens the preferences file and creates the shared editor once. The context must be non-null,
     * because getSharedPreferences is called on it immediately.
     */
    public PushAuthenticationAPI(Context context)
    {
        this.myContext = context;
        this.preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        this.editor = preferences.edit();

    }


    /**
     * Each enable method replaces any earlier value stored under its key; calling it twice with
     * different values leaves only the last one.
     */
    public void enablePushTransactionServerResponseAlerts(boolean enable)
    {
        this.editor.putBoolean(PushAuthenticationPreferences.SHOW_PUSH_TRANSACTION_NOTIFICATION_SP,enable);
        this.editor.commit();
    }

    public void enablePushTransactionDefaultDialog(boolean enable)
    {
        this.editor.putBoolean(PushAuthenticationPreferences.SHOW_PUSH_TRANSACTION_DIALOG_SP,enable);
        this.editor.commit();
    }

    public void enablePushAlertDefaultDialog(boolean enable)
    {
        this.editor.putBoolean(PushAuthenticationPreferences.SHOW_PUSH_ALERT_DIALOG_SP,enable);
        this.editor.commit();
    }

    /**
     * Unlike the enable methods, the listener setters write nothing to preferences; the listener
     * object is passed to the controller instance instead.
     */
    public void setPushCorruptedReceivedListener(PushCorruptedReceiveListener pushCorruptedReceiveListener)
    {
        PushAuthController.getInstance(myContext).setReceivePushCorruptedListener(pushCorruptedReceiveListener);
    }
    public void enablePushCorruptedToast(boolean enable)
    {
        this.editor.putBoolean(PushAuthenticationPreferences.SHOW_CORRUPT_PUSH_TOAST,enable);
        this.editor.commit();
    }


    public void setPushTransactionServerResponseListener(PushTransactionServerResponseListener pushTransactionResponseListener)
    {
        PushAuthController.getInstance(myContext).setPushTransactionServerResponseListener(pushTransactionResponseListener);
    }

    public void setPushTransactionReceivedListener(PushTransactionReceivedListener pushTransactionReceivedListener)
    {
        PushAuthController.getInstance(myContext).setReceivePushTransactionListener(pushTransactionReceivedListener);
    }

    public void setPushTransactionActionListener(PushTransactionActionListener pushTransactionActionListener)
    {
        PushAuthController.getInstance(myContext).setPushTransactionActionListener(pushTransactionActionListener);
    }

    public void setPushTransactionOpenListener(PushTransactionOpenListener pushTransactioNOpenListener)
    {
        PushAuthController.getInstance(myContext).setPushTransactionOpenListener(pushTransactioNOpenListener);
    }


    /**
     * Stores the five resource IDs as ints under separate keys in one commit, so the whole set is
     * written together. No check is made that the IDs exist or belong to the given layout.
     */
    public void setCustomLayoutPushTransactionDialog(int layoutResourceID,
                                                     int titleResourceID,
                                                     int messageResourceID,
                                                     int confirmButtonResourceID,
                                                     int declineButtonResourceID)
    {
        this.editor.putInt(PushAuthenticationPreferences.CUSTOM_PUSH_VIEW_SP,layoutResourceID);
        this.editor.putInt(PushAuthenticationPreferences.CUSTOM_PUSH_TITLE_SP,titleResourceID);
        this.editor.putInt(PushAuthenticationPreferences.CUSTOM_PUSH_MESSAGE_SP,messageResourceID);
        this.editor.putInt(PushAuthenticationPreferences.CUSTOM_PUSH_CONFIRM_BUTTON_SP,confirmButtonResourceID);
        this.editor.putInt(PushAuthenticationPreferences.CUSTOM_PUSH_DECLINE_BUTTON_SP,declineButtonResourceID);
        this.editor.commit();
    }

    /**
     * A view object cannot be stored in SharedPreferences, so it is passed to the controller
     * rather than saved.
     */
    public void setCustomPushTransactionView(CustomPushTransactionView customPushTransactionView)
    {
        PushAuthController.getInstance(myContext).setCustomPushTransactionView(customPushTransactionView);
    }


    /**
     * Acts only on a non-null TransactionInfo whose type is PUSH_AUTHENTICATION; anything else is
     * logged at debug level and dropped, with nothing stored and no controller call. For example,
     * an info of type PUSH_ALERT logs "Invalid TransactionType" and returns.
     */
    public void confirmPushTransactionAction(TransactionInfo transactionInfo)
    {
        if (transactionInfo!=null)
        {
            if (transactionInfo.type == TransactionInfo.TransactionType.PUSH_AUTHENTICATION)
            {
                // The snapshot is committed before the controller is called with the ID, so these
                // values are already written when the controller runs.
                this.editor.putString(PushAuthenticationPreferences.PUSH_TRANSACTION_SUBJECT_SP,transactionInfo.subject);
                this.editor.putString(PushAuthenticationPreferences.PUSH_TRANSACTION_MESSAGE_SP,transactionInfo.message);
                this.editor.putString(PushAuthenticationPreferences.PUSH_TRANSACTION_ID_SP,transactionInfo.transactionID);
                this.editor.putString(PushAuthenticationPreferences.TARGET_URL_SP,transactionInfo.urlToResponse);
                this.editor.putString(PushAuthenticationPreferences.PUSH_TRANSACTION_CLIENT_NAME_SP,transactionInfo.organizationName);
                // The registration date is stored as a long under its own key; the other five
                // fields are stored as strings.
                this.editor.putLong(PushAuthenticationPreferences.PUSH_TRANSACTION_CLIENT_REGISTRATION_DATE_SP,transactionInfo.registrationDate);
                this.editor.commit();
                PushAuthController.getInstance(myContext).confirmPushTransactionAction(transactionInfo.transactionID);
            }else{
                Log.d(PushAuthenticationPreferences.TAG,"Invalid TransactionType");
            }
        }else{
            Log.d(PushAuthenticationPreferences.TAG,"DIDtransactionInfo is null");
        }
    }

    /**
     * Uses the same checks and the same snapshot keys as the confirm method; only the final
     * controller call differs, so a later confirm or decline overwrites this snapshot.
     */
    public void declinePushTransactionAction(TransactionInfo transactionInfo)
    {
        if (transactionInfo!=null)
        {
            if (transactionInfo.type == TransactionInfo.TransactionType.PUSH_AUTHENTICATION)
            {
                this.editor.putString(PushAuthenticationPreferences.PUSH_TRANSACTION_SUBJECT_SP,transactionInfo.subject);
                this.editor.putString(PushAuthenticationPreferences.PUSH_TRANSACTION_MESSAGE_SP,transactionInfo.message);
                this.editor.putString(PushAuthenticationPreferences.PUSH_TRANSACTION_ID_SP,transactionInfo.transactionID);
                this.editor.putString(PushAuthenticationPreferences.TARGET_URL_SP,transactionInfo.urlToResponse);
                this.editor.putString(PushAuthenticationPreferences.PUSH_TRANSACTION_CLIENT_NAME_SP,transactionInfo.organizationName);
                this.editor.putLong(PushAuthenticationPreferences.PUSH_TRANSACTION_CLIENT_REGISTRATION_DATE_SP,transactionInfo.registrationDate);
                this.editor.commit();
                PushAuthController.getInstance(myContext).declinePushTransactionAction(transactionInfo.transactionID);
            }else{
                Log.d(PushAuthenticationPreferences.TAG,"Invalid TransactionType");
            }
        }else{
            Log.d(PushAuthenticationPreferences.TAG,"DIDtransactionInfo is null");
        }
    }


    /**
     * Alert counterpart of the confirm method. It accepts only the PUSH_ALERT type and reports the
     * APPROVED status to the controller for the given transaction ID.
     */
    public void approvePushAlertAction(TransactionInfo transactionInfo)
    {
        if (transactionInfo!=null)
        {
            if (transactionInfo.type == TransactionInfo.TransactionType.PUSH_ALERT)
            {
                // These are the same keys the push-transaction methods write, so an alert approval
                // replaces any stored transaction snapshot.
                this.editor.putString(PushAuthenticationPreferences.PUSH_TRANSACTION_SUBJECT_SP,transactionInfo.subject);
                this.editor.putString(PushAuthenticationPreferences.PUSH_TRANSACTION_MESSAGE_SP,transactionInfo.message);
                this.editor.putString(PushAuthenticationPreferences.PUSH_TRANSACTION_ID_SP,transactionInfo.transactionID);
                this.editor.putString(PushAuthenticationPreferences.TARGET_URL_SP,transactionInfo.urlToResponse);
                this.editor.putString(PushAuthenticationPreferences.PUSH_TRANSACTION_CLIENT_NAME_SP,transactionInfo.organizationName);
                this.editor.putLong(PushAuthenticationPreferences.PUSH_TRANSACTION_CLIENT_REGISTRATION_DATE_SP,transactionInfo.registrationDate);
                this.editor.commit();
                PushAuthController.getInstance(myContext).respondingPushAlertStatusTask(transactionInfo.transactionID, PushAlertStatus.APPROVED);
            }else{
                Log.d(PushAuthenticationPreferences.TAG,"Invalid TransactionType");
            }
        }else{
            Log.d(PushAuthenticationPreferences.TAG,"DIDtransactionInfo is null");
        }
    }



    public void setPushAlertOpenListener(PushAlertOpenListener pushAlertOpenListener)
    {
        PushAuthController.getInstance(myContext).setPushAlertOpenListener(pushAlertOpenListener);
    }


    public void setPushAlertReceivedListener(PushAlertReceivedListener pushAlertReceivedListener)
    {
        PushAuthController.getInstance(myContext).setReceivePushAlertListener(pushAlertReceivedListener);
    }

    public void setCustomPushAlertView(CustomPushAlertView customPushAlertView)
    {
        PushAuthController.getInstance(myContext).setCustomPushAlertView(customPushAlertView);
    }

    /**
     * Takes only an approve button ID, unlike the transaction dialog. The four IDs are committed
     * together.
     */
    public void setCustomLayoutPushAlertDialog(int layoutResourceID,
                                               int titleResourceID,
                                               int messageResourceID,
                                               int approveButtonResourceID)
    {
        this.editor.putInt(PushAuthenticationPreferences.CUSTOM_PUSH_ALERT_VIEW_SP,layoutResourceID);
        this.editor.putInt(PushAuthenticationPreferences.CUSTOM_PUSH_ALERT_TITLE_SP,titleResourceID);
        this.editor.putInt(PushAuthenticationPreferences.CUSTOM_PUSH_ALERT_MESSAGE_SP,messageResourceID);
        this.editor.putInt(PushAuthenticationPreferences.CUSTOM_PUSH_ALERT_APPROVE_BUTTON_SP,approveButtonResourceID);
        this.editor.commit();
    }

    /**
     * These keys are literal strings rather than constants from PushAuthenticationPreferences, so
     * any reader must use exactly "pushsecurity_title" and "pushsecurity_message".
     */
    public void setTransactionPushSecurityText(String title, String message){
        this.editor.putString("pushsecurity_title",title);
        this.editor.putString("pushsecurity_message",message);
        this.editor.commit();
    }

    /**
     * This is also a literal key, "enableTransactionPushSecurity", which is not defined among the
     * shared constants.
     */
    public void enableTransactionPushSecurity(boolean enable){
        this.editor.putBoolean("enableTransactionPushSecurity",enable);
        this.editor.commit();
    }
    /**
     * A null properties object is only logged, and no key changes.
     */
    public void setPushAlertViewProperties(PushAlertViewProperties pushViewAlertProperties)
    {
        if (pushViewAlertProperties!=null)
        {
            // notificationIcon is nullable. Null removes the stored icon, so an earlier value does
            // not stay in effect.
            if(pushViewAlertProperties.notificationIcon!=null)
                this.editor.putInt(PushAuthenticationPreferences.PUSH_ALERT_ICON_NOTIFICATION_SP,pushViewAlertProperties.notificationIcon);
            else
                this.editor.remove(PushAuthenticationPreferences.PUSH_ALERT_ICON_NOTIFICATION_SP);

            // Written without a null check; in SharedPreferences, putString with a null value acts
            // like removing the key.
            this.editor.putString(PushAuthenticationPreferences.CUSTOM_PUSH_ALERT_APPROVE_BUTTON_TEXT_SP,pushViewAlertProperties.approveAlertButtonText);

            this.editor.commit();
        }else{
            Log.d(PushAuthenticationPreferences.TAG,"PushViewAlertProperties null");
        }
    }


    /**
     * Each field either writes its key or removes it; button texts follow the same putString null
     * rule. After a non-null call, the stored icons, texts and quick-action flag therefore match
     * exactly this object's values.
     */
    public void setPushTransactionViewProperties(PushTransactionViewProperties pushViewTransactionProperties)
    {
        if (pushViewTransactionProperties!=null)
        {
            if(pushViewTransactionProperties.notificationIcon!=null)
                this.editor.putInt(PushAuthenticationPreferences.PUSH_ICON_NOTIFICATION_SP,pushViewTransactionProperties.notificationIcon);
            else
                this.editor.remove(PushAuthenticationPreferences.PUSH_ICON_NOTIFICATION_SP);

            this.editor.putString(PushAuthenticationPreferences.CONFIRM_BUTTON_TEXT_SP,pushViewTransactionProperties.confirmTransactionButtonText);
            this.editor.putString(PushAuthenticationPreferences.DECLINE_BUTTON_TEXT_SP,pushViewTransactionProperties.declineTransactionButtonText);

            if (pushViewTransactionProperties.confirmTransactionDrawableIcon != null)
                this.editor.putInt(PushAuthenticationPreferences.PUSH_CONFIRM_ICON_NOTIFICATION_SP,pushViewTransactionProperties.confirmTransactionDrawableIcon);
            else
                this.editor.remove(PushAuthenticationPreferences.PUSH_CONFIRM_ICON_NOTIFICATION_SP);

            if (pushViewTransactionProperties.declineTransactionDrawableIcon != null)
                this.editor.putInt(PushAuthenticationPreferences.PUSH_DECLINE_ICON_NOTIFICATION_SP,pushViewTransactionProperties.declineTransactionDrawableIcon);
            else
                this.editor.remove(PushAuthenticationPreferences.PUSH_DECLINE_ICON_NOTIFICATION_SP);

            // This is a Boolean object. Null removes the key instead of storing false, which
            // leaves any reader to apply its own default.
            if (pushViewTransactionProperties.enableTransactionQuickActions != null)
                this.editor.putBoolean(PushAuthenticationPreferences.ENABLE_PUSH_COMPAT_BUTTON_ACTION_SP,pushViewTransactionProperties.enableTransactionQuickActions);
            else
                this.editor.remove(PushAuthenticationPreferences.ENABLE_PUSH_COMPAT_BUTTON_ACTION_SP);

            // All five entries are written in this single commit.
            this.editor.commit();
        }else{
            Log.d(PushAuthenticationPreferences.TAG,"PushViewTransactionProperties null");
        }
    }
}
