/*
 * Handles each incoming push message. It finds the registered account whose keys can decrypt the
 * payload and verify its signature, stores the transaction, and then shows the matching
 * notification. Decryption runs in one of two modes: whole-field RSA when the bundle has no key
 * entry, or an RSA-wrapped AES key that also unlocks an extra field choosing voice, face, alert or
 * plain push handling. For the stored types a notificationThread saves the transaction while
 * onMessageReceived blocks on a fresh CountDownLatch, so the notification appears only after the
 * store attempt ends. Per-message state lives in fields that are reset at the start of each
 * synchronized call.
 */
package net.teldalix.did.playservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.gcm.GcmListenerService;

import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import net.teldalix.did.application.EncryptHelper;
import net.teldalix.did.application.Localization;
import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.account.AccountController;
import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.face_auth.FaceAuthenticationController;
import net.teldalix.did.face_auth.FacePushController;
import me.leolin.shortcutbadger.ShortcutBadger;
import net.teldalix.did.push_auth.PushAuthController;
import net.teldalix.did.push_auth.PushAuthenticationPreferences;
import net.teldalix.did.push_auth.alert.model.PushAlertStatus;
import net.teldalix.did.voice_auth.VoiceAuthenticationController;
import net.teldalix.did.voice_auth.VoicePushController;

public class GCMBroadcastReceiver extends GcmListenerService {

    /************** get the variables for mapping information in the server response *******************/
    private String payload_subject = "s";
    private String payload_message = "m";
    private String payload_transactionId = "t";
    private String payload_targetURL = "u";
    private String payload_signature = "p";
    private String payload_key = "k";
    private String payload_extra = "mc";
    private String payload_badge = "b";
    /******************************************************************/

    static final String TAG = "DIDPush";


    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    NotificationCompat.Builder builder;

    private Context myContext;
    private EncryptHelper encryptServices;
    private Localization localization;
    /**
     * Posts to the main looper; it is used to show the corrupted-transaction toast from the thread
     * handling the message.
     */
    private Handler mHandler;
    /**
     * Set when the transaction ID starts with "I"; it chooses the alert branch only when neither
     * the voice nor the face flag is set.
     */
    private boolean isAlert = false;
    /**
     * Set when the extra field names a voice enrollment or voice authentication request; it is
     * checked before the face and alert flags.
     */
    private boolean isVoiceRegistration = false;
    /**
     * Set when the extra field names one of the three face requests: enrollment, authentication or
     * liveness authentication.
     */
    private boolean isFaceRegistration = false;
    /**
     * Plain text of the extra field, overwritten for every account tried; when the loop breaks on
     * a valid signature it holds the verified account's value.
     */
    private String decryptExtra;
    /**
     * Latch between notificationThread and onMessageReceived, new for each message. run() counts
     * it down once the store attempt ends, and the receiver awaits it before showing the
     * notification.
     */
    private CountDownLatch signal;

    public GCMBroadcastReceiver() {
    }


    /**
     * Called when the server has dropped pending messages; it posts an error notification with no
     * transaction ID and no transaction info.
     */
    @Override
    public void onDeletedMessages() {

        myContext = this;
        PushAuthController.getInstance(myContext).sendPushTransactionNotification("Error",
                "Deleted messages on server ", null, null);
    }

    /**
     * Synchronized so that a second message cannot start while one is blocked on the latch,
     * because both would write the same fields.
     */
    @Override
    public synchronized void onMessageReceived(String from, Bundle data) {

        myContext = this;
        mHandler = new Handler(Looper.getMainLooper());
        encryptServices = new EncryptHelper(myContext);
        localization = new Localization(myContext);

        // The same preferences file is committed below and then read for the per-type notification
        // switches.
        preferences = getSharedPreferences("preferences", Context.MODE_PRIVATE);
        editor = preferences.edit();
        // A live service gets the next message too, so nothing of the last one may stay.
        isAlert = false;
        isVoiceRegistration = false;
        isFaceRegistration = false;
        decryptExtra = null;
        // A one-count latch: each branch below that starts a notificationThread awaits it once.
        signal = new CountDownLatch(1);
        // An empty bundle does nothing at all, not even the badge update.
        if (!data.isEmpty()) {
///////////////////////////// receive transaction and try to validate it within accounts /////////////////////////

            String transactionID = data.getString(payload_transactionId);
            String targetURL = data.getString(payload_targetURL);
            String title = data.getString(payload_subject);
            String message = data.getString(payload_message);

            String signature = data.getString(payload_signature);
            String key = data.getString(payload_key);
            String extra = data.getString(payload_extra);

            String badgeNumber = data.getString(payload_badge);


            Account pushAccount = null;
            boolean isValidSign = false;

            // Accounts are tried in list order; the first whose keys both decrypt and verify the
            // payload wins.
            ArrayList<Account> accounts = AccountController.getInstance(myContext).getAccounts();

            TransactionInfo transactionInfo = new TransactionInfo();

            // A missing key entry selects the RSA-only format, where each field is RSA-encrypted
            // to the device key and the extra field is ignored.
            if (key == null) {

                /////////////////// old version transactions if no encrypt key value inside it /////////
                for (Account account : accounts) {

                    // Key files are named after the account; for example, organization "Org" with
                    // registration date 42 gives "Org-42".
                    String filename = String.format("%s-%s", account.organizationName, account.registrationDate);
                    RSAPrivateKey prvDeviceKey = encryptServices.readRSAPrivateKeyFromFile(filename, "DevicePrivateKeyFileName");

                    // A null result from decrypting the transaction ID is taken as a key mismatch,
                    // and the next account is tried.
                    if (encryptServices.RSAdecrypt(transactionID, prvDeviceKey) != null) {
                        String decryptTransactionID = encryptServices.RSAdecrypt(transactionID, prvDeviceKey);
                        String decryptTargetURL = encryptServices.RSAdecrypt(targetURL, prvDeviceKey);
                        String decryptTitle = encryptServices.RSAdecrypt(title, prvDeviceKey);
                        String decryptMessage = encryptServices.RSAdecrypt(message, prvDeviceKey);

                        RSAPublicKey pblDIDKey = encryptServices.readRSAPublicKeyFromFile(filename, "DIDPublicKeyFileName");
                        if (pblDIDKey != null) {
                            // The signature covers the decrypted fields joined with no separator,
                            // in the order ID, URL, title, message; for example "T1", "u", "a",
                            // "b" gives "T1uab".
                            String validateContent = decryptTransactionID + decryptTargetURL +
                                    decryptTitle + decryptMessage;
                            isValidSign = encryptServices.RSAValidateSigning(signature, validateContent, pblDIDKey);
                            if (isValidSign) {
                                // Only a valid signature replaces the received strings with plain
                                // text, so when no account matches they stay as received.
                                transactionID = decryptTransactionID;
                                targetURL = decryptTargetURL;
                                title = decryptTitle;
                                message = decryptMessage;
                                pushAccount = account;
                                break;
                            }
                        }
                    }
                }

            } else {
                /////////////////////// new version checking with the encrypt key value inside transaction ////////////
                for (Account account : accounts) {

                    String filename = String.format("%s-%s", account.organizationName, account.registrationDate);
                    RSAPrivateKey prvDeviceKey = encryptServices.readRSAPrivateKeyFromFile(filename, "DevicePrivateKeyFileName");

                    String decryptKey = encryptServices.RSAdecrypt(key, prvDeviceKey);
                    // The extra field is decrypted before the unwrapped key is checked for null.
                    decryptExtra = encryptServices.decryptAESData(extra, decryptKey);

                    if (decryptKey != null) {
                        String decryptTransactionID = encryptServices.decryptAESData(transactionID, decryptKey);
                        String decryptTargetURL = encryptServices.decryptAESData(targetURL, decryptKey);
                        String decryptTitle = encryptServices.decryptAESData(title, decryptKey);
                        String decryptMessage = encryptServices.decryptAESData(message, decryptKey);

                        RSAPublicKey pblDIDKey = encryptServices.readRSAPublicKeyFromFile(filename, "DIDPublicKeyFileName");
                        if (pblDIDKey != null) {
                            // Here the signature also covers the extra value when it is one of the
                            // five known requests, for example "T1uab" plus
                            // "FACE_ENROLLMENT_REQUEST"; any other extra value is left out and
                            // sets no flag.
                            String validateContent = decryptTransactionID + decryptTargetURL +
                                    decryptTitle + decryptMessage;

                            if (decryptExtra != null) {

                                if (decryptExtra.equals("VOICE_ENROLLMENT_REQUEST")) {
                                    validateContent += decryptExtra;
                                    isVoiceRegistration = true;

                                } else if (decryptExtra.equals("VOICE_AUTHENTICATION_REQUEST")) {
                                    validateContent += decryptExtra;
                                    isVoiceRegistration = true;
                                } else if (decryptExtra.equals("FACE_ENROLLMENT_REQUEST")) {
                                    validateContent += decryptExtra;
                                    isFaceRegistration = true;
                                } else if (decryptExtra.equals("FACE_AUTHENTICATION_REQUEST")) {
                                    validateContent += decryptExtra;
                                    isFaceRegistration = true;
                                } else if (decryptExtra.equals("FACE_LIVENESS_AUTHENTICATION_REQUEST")) {
                                    validateContent += decryptExtra;
                                    isFaceRegistration = true;
                                }
                            }

                            // A failed check lets the loop go on to the next account; isValidSign
                            // stays true only when the loop breaks on a match.
                            isValidSign = encryptServices.RSAValidateSigning(signature, validateContent, pblDIDKey);
                            if (isValidSign) {
                                transactionID = decryptTransactionID;
                                targetURL = decryptTargetURL;
                                title = decryptTitle;
                                message = decryptMessage;
                                pushAccount = account;
                                break;

                            }
                        }
                    }

                }
            }

            /////////////////////////////   Receiving alert trigger
            if (transactionID != null) {
                // An ID beginning with "I" marks a push alert. Its ARRIVED status is reported once
                // the alert is verified and stored, since the report is signed for the account and
                // sent to the URL stored below.
                if (transactionID.startsWith("I")) {
                    isAlert = true;
                }
            }


////////////////////////////////////// prepare the notification to put to the internal queue ////////////////////////////////////////////////

            if (pushAccount != null && isValidSign) {
                // These entries record the latest verified transaction and its account; they are
                // written for every type, enrollment requests included.
                editor.putString(PushAuthenticationPreferences.PUSH_TRANSACTION_SUBJECT_SP, title);
                editor.putString("transaction_message", message);
                editor.putString("transaction_id", transactionID);
                editor.putString("targetURL", targetURL);
                editor.putString("push_transaction_client_name", pushAccount.organizationName);
                editor.putLong("push_transaction_client_registration_date", pushAccount.registrationDate);

                transactionInfo.transactionID = transactionID;
                transactionInfo.subject = title;
                transactionInfo.message = message;
                // The timestamp is the time of receipt on the device, not a value taken from the
                // payload.
                transactionInfo.timeStamp = System.currentTimeMillis();
                transactionInfo.urlToResponse = targetURL;
                transactionInfo.organizationName = pushAccount.organizationName;
                transactionInfo.registrationDate = pushAccount.registrationDate;
                transactionInfo.account = pushAccount;
                // Each stored transaction starts as NOT_SEND; the branches below set its type, and
                // enrollment requests get none.
                transactionInfo.status = TransactionInfo.TransactionStatus.NOT_SEND;

                // commit writes synchronously, so these entries are saved before any handler below
                // reads preferences.
                editor.commit();

                if (isVoiceRegistration) {
                    // Voice enrollment is neither stored nor awaited: the controller is told, and
                    // the notification is shown unless the registration-dialog switch is off (it
                    // defaults to on).
                    if (decryptExtra.equals("VOICE_ENROLLMENT_REQUEST")) {
                        VoiceAuthenticationController.getInstance(myContext).onReceiveVoiceRegistrationNotification();
                        if (preferences.getBoolean("ENABLE_REGISTRATIONDIALOG_NOTIFICATION", true)) {
                            VoicePushController.getInstance(myContext).sendVoiceRegistrationNotification(title, message, transactionID);
                        }

                    } else {
                        // The only other value that sets the voice flag is the authentication
                        // request.
                        transactionInfo.type = TransactionInfo.TransactionType.VOICE_AUTHENTICATION;
                        // The controller learns of the transaction before it is stored; when the
                        // authentication-dialog switch is off, both storing and the notification
                        // are skipped.
                        VoiceAuthenticationController.getInstance(myContext).onReceiveVoiceAuthenticationNotification(transactionInfo);
                        if (preferences.getBoolean("ENABLE_AUTHENTICATIONDIALOG_NOTIFICATION", true)) {

                            notificationThread puttingNotificationToTheQueue = new notificationThread(transactionInfo, myContext);
                            puttingNotificationToTheQueue.start();

                            //////////////////////////  we wait for the notification to be stored before showing the push notification

                            try {
                                Log.d("notificationReceiver","waiting for database storage signal...");
                                // run counts down even after a store exception, so this wait ends
                                // whether or not storage succeeded; an interrupt is only logged,
                                // and the notification is still shown.
                                signal.await();
                            } catch (InterruptedException e) {
                                Log.e("notificationReceiver","Error trying waiting for database storage signal:" + e.getMessage());
                            }

                            VoicePushController.getInstance(myContext).sendVoiceAuthenticationNotification(title, message, transactionID, transactionInfo);
                        }
                    }
                } else if (isFaceRegistration) {
                    // Face enrollment, like voice enrollment, skips storage, but it has no
                    // preference switch.
                    if (decryptExtra.equals("FACE_ENROLLMENT_REQUEST")) {
                        FaceAuthenticationController.getInstance(myContext).onReceivefaceRegistrationNotification();
                        FacePushController.getInstance(myContext).sendFaceRegistrationNotification(title, message, transactionID);
                    } else if (decryptExtra.equals("FACE_AUTHENTICATION_REQUEST")) {

                        transactionInfo.type = TransactionInfo.TransactionType.FACE_AUTENTICATION;

                        notificationThread puttingNotificationToTheQueue = new notificationThread(transactionInfo, myContext);
                        puttingNotificationToTheQueue.start();

                        //////////////////////////  we wait for the notification to be stored before showing the push notification

                        try {
                            Log.d("notificationReceiver","waiting for database storage signal...");
                            signal.await();
                        } catch (InterruptedException e) {
                            Log.e("notificationReceiver","Error trying waiting for database storage signal:" + e.getMessage());
                        }

                        // Unlike the voice path, the face controller is told only after the store
                        // attempt ends.
                        FaceAuthenticationController.getInstance(myContext).onReceivefaceAuthenticationNotification(transactionInfo);

                        FacePushController.getInstance(myContext).sendFaceAuthenticationNotification(title, message, transactionID, transactionInfo);

                    } else if (decryptExtra.equals("FACE_LIVENESS_AUTHENTICATION_REQUEST")) {

                        // Liveness requests follow the face authentication path, with their own
                        // type and their own notification call.
                        transactionInfo.type = TransactionInfo.TransactionType.FACE_LIVENESS_AUTENTICATION;

                        notificationThread puttingNotificationToTheQueue = new notificationThread(transactionInfo, myContext);
                        puttingNotificationToTheQueue.start();

                        //////////////////////////  we wait for the notification to be stored before showing the push notification

                        try {
                            Log.d("notificationReceiver","waiting for database storage signal...");
                            signal.await();
                        } catch (InterruptedException e) {
                            Log.e("notificationReceiver","Error trying waiting for database storage signal:" + e.getMessage());
                        }


                        FaceAuthenticationController.getInstance(myContext).onReceivefaceAuthenticationNotification(transactionInfo);

                        FacePushController.getInstance(myContext).sendFaceLivenessAuthenticationNotification(title, message, transactionID, transactionInfo);
                    }
                } else if (isAlert) {
                    // Push alerts are stored first, then the ARRIVED status is reported, and only
                    // then are the controller and the notification called.
                    transactionInfo.type = TransactionInfo.TransactionType.PUSH_ALERT;

                    notificationThread puttingNotificationToTheQueue = new notificationThread(transactionInfo, myContext);
                    puttingNotificationToTheQueue.start();

                    //////////////////////////  we wait for the notification to be stored before showing the push notification

                    try {
                        Log.d("notificationReceiver","waiting for database storage signal...");
                        signal.await();
                    } catch (InterruptedException e) {
                        Log.e("notificationReceiver","Error trying waiting for database storage signal:" + e.getMessage());
                    }

                    PushAuthController.getInstance(myContext).respondingPushAlertStatusTask(transactionID, PushAlertStatus.ARRIVED);

                    PushAuthController.getInstance(myContext).onReceivePushAlertNotification(transactionInfo);

                    PushAuthController.getInstance(myContext).sendPushAlertNotification(title, message, transactionID, transactionInfo);
                } else {

                    // Anything verified that is not voice, face or alert is handled as a plain
                    // push authentication.
                    transactionInfo.type = TransactionInfo.TransactionType.PUSH_AUTHENTICATION;

                    notificationThread puttingNotificationToTheQueue = new notificationThread(transactionInfo, myContext);
                    puttingNotificationToTheQueue.start();

                    //////////////////////////  we wait for the notification to be stored before showing the push notification

                    try {
                        Log.d("notificationReceiver","waiting for database storage signal...");
                        signal.await();
                    } catch (InterruptedException e) {
                        Log.e("notificationReceiver","Error trying waiting for database storage signal:" + e.getMessage());
                    }

                    PushAuthController.getInstance(myContext).onReceivePushTransactionNotification(transactionInfo);

                    PushAuthController.getInstance(myContext).sendPushTransactionNotification(title, message, transactionID, transactionInfo);
                }
            } else {
                // No account could verify the message; the toast is shown unless the
                // showCorruptedPushToast switch is off (it defaults to on).
                if (preferences.getBoolean("showCorruptedPushToast", true)) {
                    // A Toast needs a Looper thread, so it is posted to the main looper instead of
                    // being shown here.
                    mHandler.post(new DisplayToast(localization.corruptedTransaction));
                }
                PushAuthController.getInstance(myContext).onReceivePushCorruptedNotification();
            }
///////////////// badge number

            boolean enable = preferences.getBoolean("enable_badge_number", false);
            // check if the badge number is received and enable the feature
            if (enable && badgeNumber != null && !badgeNumber.isEmpty()) {
                Log.e("notificationReceiver","Reading badge number...");
                // parseInt needs a decimal integer string; anything else throws
                // NumberFormatException out of onMessageReceived.
                ShortcutBadger.applyCount(myContext, Integer.parseInt(badgeNumber));
            }

        }
    }

    /**
     * Called when an upstream send fails; the error text goes into an error notification with no
     * transaction attached.
     */
    @Override
    public void onSendError(String msgId, String error) {
        myContext = this;
        PushAuthController.getInstance(myContext).sendPushTransactionNotification("Error",
                "Send error: " + error, null, null);
    }

    /**
     * Runnable that shows one short toast; it reads myContext when it runs on the main thread.
     */
    private class DisplayToast implements Runnable {
        String mText;

        public DisplayToast(String text) {
            mText = text;
        }

        public void run() {
            Toast.makeText(myContext, mText, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores one transaction away from the receiving thread and then releases the waiting
     * receiver.
     */
    public class notificationThread extends Thread {

        TransactionInfo transactionInfo;
        Context context;

        private notificationThread(TransactionInfo transactionInfo , Context context) {
            this.transactionInfo = transactionInfo;
            this.context = context;
        }




        /**
         * Reads the signal field when it finishes instead of keeping its own copy; this is still
         * the current message's latch, because the synchronized receiver waits here before any new
         * latch can be made.
         */
        public void run() {
            try {
                PushAuthController.getInstance(context).storeSecuredNotification(transactionInfo);
            } catch (Exception e) {
                Log.e("notificationReceiver", "Exception notifcationReceiver" + e);
            }
            // This sits outside the try, so the latch is released even when storing throws an
            // Exception.
            signal.countDown();
        }
    }
}
