/*
 * Routes voice events and uploads. The on...Notification methods hand each push event to whichever
 * listener is set. voiceRegistrationTask and voiceAuthenticationTask collect RecordManager's files
 * by index and pass them to one background upload. That upload reads the last push client from
 * shared preferences, builds a signed VoiceRegistration and posts it. On the main thread it turns
 * the numeric reply into a status and a message, then marks the account voice-enabled after a
 * successful registration, or stores the status on an authentication's push record.
 */
package net.teldalix.did.voice_auth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;

import net.teldalix.did.application.ConnectionHelper;
import net.teldalix.did.application.EncryptHelper;
import net.teldalix.did.application.Localization;
import net.teldalix.did.common.account.AccountController;
import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.common.transaction.TransactionInfo.TransactionStatus;
import net.teldalix.did.push_auth.dao.PushDao;
import net.teldalix.did.voice_auth.registration.VoiceRegistration;
import net.teldalix.did.voice_auth.registration.VoiceRegistrationActivity;
import net.teldalix.did.voice_auth.registration.listener.VoiceRegistrationOpenListener;
import net.teldalix.did.voice_auth.registration.listener.VoiceRegistrationReceivedListener;
import net.teldalix.did.voice_auth.registration.listener.VoiceRegistrationRecordingListener;
import net.teldalix.did.voice_auth.transaction.VoiceTransactionActivity;
import net.teldalix.did.voice_auth.transaction.listener.VoiceAuthenticationRecordingListener;
import net.teldalix.did.voice_auth.transaction.listener.VoiceTransactionOpenListener;
import net.teldalix.did.voice_auth.transaction.listener.VoiceTransactionReceivedListener;

/**
 * Singleton for voice registration and voice authentication. It forwards the push events to the
 * listeners, and uploads the recorded utterances, signed and encrypted like a push answer, to the
 * URL of the last push ("targetURL"). The reply is shown on the voice screen ("toast", or "retry"
 * when the user can record again) while ENABLE_RERECODER_DIALOG is set, otherwise as a toast.
 */
public class VoiceAuthenticationController {

    /**
     * Public so VoiceAuthenticationAPI can assign it directly; the other listeners go through
     * setters.
     */
    public VoiceRegistrationOpenListener voiceRegistrationOpenListener;

    private static VoiceAuthenticationController INSTANCE = null;
    private Context myContext;
    private SharedPreferences preferences;
    private ConnectionHelper connection;
    private EncryptHelper encryptHelper;
    private Localization localization;
    private PushDao pushDao;
    private VoiceRegistrationReceivedListener voiceRegistrationReceivedListener;
    private VoiceTransactionOpenListener voiceTransactionOpenListener;
    private VoiceTransactionReceivedListener voiceTransactionReceivedListener;
    private VoiceRegistrationRecordingListener voiceRegistrationRecordingListener;
    private VoiceAuthenticationRecordingListener voiceAuthenticationRecordingListener;

    /**
     * myContext is the context of the first getInstance call and is kept for the life of the
     * process; startActivity and Toast later use it.
     */
    private VoiceAuthenticationController(Context context) {
        myContext = context;
        preferences = myContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        connection = new ConnectionHelper(context);
        encryptHelper = new EncryptHelper(context);
        localization = new Localization(context);
        pushDao = new PushDao(context);
    }

    /**
     * Double-checked: the unlocked test skips the lock once the instance exists, and the locked
     * test stops two first callers from each constructing one. Context arguments after the first
     * are ignored.
     */
    public static VoiceAuthenticationController getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (VoiceAuthenticationController.class) {
                if (INSTANCE == null) {
                    INSTANCE = new VoiceAuthenticationController(context);
                }
            }
        }
        return INSTANCE;
    }
    /**
     * Each setter replaces the previous listener; null turns the matching events off.
     */
    public void setVoiceAuthenticationRequestListener(VoiceTransactionReceivedListener voiceTransactionReceivedListener) {
        this.voiceTransactionReceivedListener = voiceTransactionReceivedListener;
    }
    public void setVoiceTransactionOpenListener(VoiceTransactionOpenListener voiceTransactionOpenListener) {
        this.voiceTransactionOpenListener = voiceTransactionOpenListener;
    }
    public void setVoiceRegistrationReceivedListener(VoiceRegistrationReceivedListener voiceRegistrationReceivedListener) {
        this.voiceRegistrationReceivedListener = voiceRegistrationReceivedListener;
    }
    /**
     * Returned as stored, so it is null while none has been assigned.
     */
    public VoiceRegistrationRecordingListener getVoiceRegistrationRecordingListener() {
        return voiceRegistrationRecordingListener;
    }
    public VoiceAuthenticationRecordingListener getVoiceAuthenticationRecordingListener() {
        return voiceAuthenticationRecordingListener;
    }

    /**
     * The listeners are optional. Events that arrive while no listener is set are dropped.
     */
    public void onReceiveVoiceRegistrationNotification() {
        if (voiceRegistrationReceivedListener != null) {
            voiceRegistrationReceivedListener.onVoiceRegistrationReceived();
        }
    }
    public void onReceiveVoiceAuthenticationNotification(TransactionInfo transactionInfo) {
        if (voiceTransactionReceivedListener != null) {
            voiceTransactionReceivedListener.onVoiceTransactionReceivedListener(transactionInfo);
        }
    }
    public void onVoiceRegistrationNotificationOpen() {
        if (voiceRegistrationOpenListener != null) {
            voiceRegistrationOpenListener.onVoiceRegistrationOpen();
        }
    }
    public void onVoiceTransactionNotificationOpen(TransactionInfo transactionInfo) {
        if (voiceTransactionOpenListener != null) {
            voiceTransactionOpenListener.onVoiceTransactionOpen(transactionInfo);
        }
    }

    /**
     * Sends the three registration utterances (RecordManager indexes 0 to 2).
     */
    public void voiceRegistrationTask(String transactionId) {
        // The list holds utterance0, 1 and 2 in that order, which is the order handed to
        // uploadUserVoice. getRecordFile only builds the path, so the files are listed whether
        // they exist or not.
        List<File> utterances = new ArrayList<File>();
        for (int i = 0; i < 3; i++) {
            utterances.add(RecordManager.getInstance(myContext).getRecordFile(i));
        }
        uploadVoiceTask(transactionId, utterances, true);
    }

    /**
     * Sends the authentication utterance (RecordManager index -1).
     */
    public void voiceAuthenticationTask(String transactionId) {
        List<File> utterances = new ArrayList<File>();
        // Only the path is built; it names the file written by the last stopRecording(-1).
        utterances.add(RecordManager.getInstance(myContext).getRecordFile(-1));
        uploadVoiceTask(transactionId, utterances, false);
    }

    /**
     * doInBackground reads the keys, signs and uploads; onPostExecute handles the result on the
     * main thread. The registration flag picks the message texts, which screen is reopened, and
     * whether the account or the push transaction record is updated.
     */
    private void uploadVoiceTask(final String transactionId, final List<File> utterances, final boolean registration) {
        new AsyncTask<Void, Void, Integer>() {
            // Set in doInBackground and read in onPostExecute, to find the account that a
            // successful registration belongs to.
            private long clientDate;

            @Override
            protected Integer doInBackground(Void... params) {
                // A fresh AES key for each upload, placed in the request next to the voice data.
                String AESkey = encryptHelper.generateRandomAESkey();
                String clientName = preferences.getString("push_transaction_client_name", null);
                // 0 when no date is stored; with a client name set, the 0 still becomes part of
                // the account id, as in "Bank-0".
                clientDate = preferences.getLong("push_transaction_client_registration_date", 0);
                Integer result = null;

                // Without a client nothing is sent, and onPostExecute shows nothing.
                if (clientName != null) {
                    // Key files are looked up per account, named from the client name and
                    // registration date joined by a hyphen, e.g. "Bank-42".
                    String accountID = String.format("%s-%s", clientName, clientDate);
                    RSAPublicKey pblDIDKey = encryptHelper.readRSAPublicKeyFromFile(accountID, "DIDPublicKeyFileName");
                    RSAPrivateKey prvDeviceKey = encryptHelper.readRSAPrivateKeyFromFile(accountID, "DevicePrivateKeyFileName");

                    VoiceRegistration voiceRegistration = new VoiceRegistration();
                    voiceRegistration.fingerprint = encryptHelper.getFingerprint();
                    voiceRegistration.transactionId = transactionId;
                    // Both registration and authentication send the decimal string of the
                    // VOICE_AUTHENTICATION type value.
                    voiceRegistration.authenticationFactor = String.valueOf(TransactionInfo.TransactionType.VOICE_AUTHENTICATION.getValue());
                    voiceRegistration.AESkey = AESkey;
                    voiceRegistration.voiceData = utterances;
                    // Signed content is fingerprint + transactionId + authenticationFactor, in
                    // that order, as the server rebuilds it.
                    String voiceContent = voiceRegistration.fingerprint + voiceRegistration.transactionId + voiceRegistration.authenticationFactor;
                    voiceRegistration.signature = encryptHelper.RSASigning(voiceContent, prvDeviceKey);

                    // The server's numeric code. A null here is handled in onPostExecute like the
                    // case with no client.
                    result = connection.uploadUserVoice(voiceRegistration, pblDIDKey);
                }
                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                if (result == null) {
                    return;
                }
                TransactionStatus status = TransactionStatus.getDIDStatus(result);
                String messageResponse = null;
                boolean retry = false;
                // Only failures where a new recording can help set retry: a failed biometric
                // match, invalid utterances or a bad format. Every other status, including ones
                // handed to serverAnswer, gives a plain message. For example, VOICE_BAD_FORMAT on
                // authentication shows VoiceQualityFailed under "retry".
                switch (status) {
                    case BIOMETRIC_AUTHENTICATION_SUCCESS:
                        messageResponse = registration ? localization.VoiceRegistered : localization.VoiceAuthenticated;
                        break;
                    case BIOMETRIC_AUTHENTICATION_FAILED:
                        messageResponse = registration ? localization.VoiceQualityFailed : localization.VoiceAuthenticatedFailed;
                        retry = true;
                        break;
                    case VOICE_INVALID_UTTERANCES:
                    case VOICE_BAD_FORMAT:
                        messageResponse = localization.VoiceQualityFailed;
                        retry = true;
                        break;
                    case IDENTIFIER_NOT_EXIST:
                        messageResponse = registration ? localization.IdentifierNotExistReg : localization.IdentifierNotExistAuth;
                        break;
                    case VOICE_VALIDATION_UNDEFINED:
                        messageResponse = localization.VoiceValidFailed;
                        break;
                    default:
                        messageResponse = localization.serverAnswer(status);
                        break;
                }

                if (registration) {
                    if (status == TransactionStatus.BIOMETRIC_AUTHENTICATION_SUCCESS) {
                        // The account is found by the registration date read in doInBackground.
                        // Only a successful registration sets the voice flag; failures leave it
                        // unchanged.
                        AccountController.getInstance(myContext).setAccountVoiceEnable(
                                AccountController.getInstance(myContext).getAccountByRegistrationDate(clientDate), true);
                    }
                } else {
                    // Authentication stores every status, success or failure, on the push
                    // transaction record.
                    pushDao.updateDIDtransactionInfoStatus(transactionId, status);
                }

                // Nothing is shown only when the chosen text is null.
                if (messageResponse != null) {
                    // Defaults to true when the key is unset, so the voice screen is reopened with
                    // the message unless the flag was stored as false.
                    if (preferences.getBoolean("ENABLE_RERECODER_DIALOG", true)) {
                        Intent intent = new Intent(myContext, registration ? VoiceRegistrationActivity.class : VoiceTransactionActivity.class);
                        // myContext need not be an activity, and starting an activity from a
                        // non-activity context requires NEW_TASK.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The extra's key tells the screen whether a new recording is offered
                        // ("retry") or only a message ("toast"); its value is the message.
                        intent.putExtra(retry ? "retry" : "toast", messageResponse);
                        myContext.startActivity(intent);
                    } else {
                        Toast.makeText(myContext, messageResponse, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.execute();
    }
}
