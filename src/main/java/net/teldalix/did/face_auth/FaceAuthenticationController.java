/*
 * Keeps one controller per process, built from the first context it gets. Registration and
 * authentication share one path: a task runs uploadFace off the main thread. uploadFace reads the
 * account stored with the push transaction in shared preferences, loads that account's keys, signs
 * the request and uploads the template. onPostExecute then maps the returned code to a
 * TransactionStatus, updates local state, may relaunch an activity with a localized message, and
 * passes the raw code to the response listener. The setters each replace one stored listener, and
 * the notify methods only forward.
 */
package net.teldalix.did.face_auth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import net.teldalix.did.application.ConnectionHelper;
import net.teldalix.did.application.EncryptHelper;
import net.teldalix.did.application.Localization;
import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.account.AccountController;
import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.common.transaction.TransactionInfo.TransactionStatus;
import net.teldalix.did.common.transaction.TransactionInfo.TransactionType;
import net.teldalix.did.face_auth.registration.FaceRegistration;
import net.teldalix.did.face_auth.registration.FaceRegistrationActivity;
import net.teldalix.did.face_auth.registration.listener.FaceRegistrationOpenListener;
import net.teldalix.did.face_auth.registration.listener.FaceRegistrationReceivedListener;
import net.teldalix.did.face_auth.registration.listener.FaceRegistrationServerResponseListener;
import net.teldalix.did.face_auth.transaction.FaceAuthenticationActivity;
import net.teldalix.did.face_auth.transaction.FaceAuthenticationLivenessActivity;
import net.teldalix.did.face_auth.transaction.listener.FaceTransactionOpenListener;
import net.teldalix.did.face_auth.transaction.listener.FaceTransactionReceivedListener;
import net.teldalix.did.face_auth.transaction.listener.FaceTransactionServerResponseListener;
import net.teldalix.did.push_auth.dao.PushDao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;

/**
 * Singleton for face registration and face authentication. It forwards the push and open events
 * to the listeners, sends the captured template to the server and shows the answer by relaunching
 * the face activity with a "toast" or "retry" message.
 */
public class FaceAuthenticationController {
    /**
     * Created lazily by getInstance. Later calls return it whatever context they pass.
     */
    private static FaceAuthenticationController INSTANCE = null;
    private Context myContext;
    private SharedPreferences preferences;
    private ConnectionHelper connection;
    private EncryptHelper encryptHelper;
    private Localization localization;
    private PushDao pushDao;
    private FaceTransactionOpenListener faceTransactionOpenListener;
    private FaceRegistrationOpenListener faceRegistrationOpenListener;
    private FaceTransactionReceivedListener faceTransactionReceivedListener;
    private FaceRegistrationReceivedListener faceRegistrationReceivedListener;
    private FaceTransactionServerResponseListener faceTransactionServerResponseListener;
    private FaceRegistrationServerResponseListener faceRegistrationServerResponseListener;

    private FaceAuthenticationController(Context context) {
        myContext = context;
        // The same file that uploadFace and the registration task read the stored transaction's
        // account from.
        preferences = myContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        connection = new ConnectionHelper(context);
        encryptHelper = new EncryptHelper(myContext);
        localization = new Localization(myContext);
        pushDao = new PushDao(context);
    }

    public static FaceAuthenticationController getInstance(Context context) {
        // The outer test skips the lock once the instance exists. The inner test stops two threads
        // that passed the first check from each building one.
        if (INSTANCE == null) {
            synchronized (FaceAuthenticationController.class) {
                if (INSTANCE == null) {
                    // The first context passed is kept and used for every later preference read,
                    // file and activity start.
                    INSTANCE = new FaceAuthenticationController(context);
                }
            }
        }
        return INSTANCE;
    }
    public void setFaceRegistrationServerResponseListener(FaceRegistrationServerResponseListener faceRegistrationServerResponseListener) {
        this.faceRegistrationServerResponseListener = faceRegistrationServerResponseListener;
    }
    public void setFaceTransactionServerResponseListener(FaceTransactionServerResponseListener faceTransactionServerResponseListener) {
        this.faceTransactionServerResponseListener = faceTransactionServerResponseListener;
    }
    public void setfaceRegistrationReceivedListener(FaceRegistrationReceivedListener faceRegistrationReceivedListener) {
        this.faceRegistrationReceivedListener = faceRegistrationReceivedListener;
    }
    public void setfaceAuthenticationRequestListener(FaceTransactionReceivedListener faceTransactionReceivedListener) {
        this.faceTransactionReceivedListener = faceTransactionReceivedListener;
    }
    public void setFaceRegistrationOpenListener(FaceRegistrationOpenListener faceRegistrationOpenListener) {
        this.faceRegistrationOpenListener = faceRegistrationOpenListener;
    }
    public void setFaceTransactionOpenListener(FaceTransactionOpenListener faceTransactionOpenListener) {
        this.faceTransactionOpenListener = faceTransactionOpenListener;
    }

    /**
     * The listeners are optional. Events that arrive while no listener is set are dropped.
     */
    public void onReceivefaceRegistrationNotification() {
        if (faceRegistrationReceivedListener != null) {
            faceRegistrationReceivedListener.onFaceRegistrationReceived();
        }
    }
    public void onReceivefaceAuthenticationNotification(TransactionInfo transactionInfo) {
        if (faceTransactionReceivedListener != null) {
            faceTransactionReceivedListener.onFaceTransactionReceived(transactionInfo);
        }
    }
    public void onfaceRegistrationOpen() {
        if (faceRegistrationOpenListener != null) {
            faceRegistrationOpenListener.onFaceRegistrationOpen();
        }
    }
    public void onfaceTransactionOpenListener(TransactionInfo transactionInfo) {
        if (faceTransactionOpenListener != null) {
            faceTransactionOpenListener.onFaceTransactionOpen(transactionInfo);
        }
    }

    /**
     * Sends the template off the main thread. On success the account of the stored transaction is
     * marked as face enabled. A quality failure relaunches the registration with a "retry" message
     * (when that dialog is enabled), any other known answer with a "toast" message.
     */
    public void faceRegistrationTask(final String transactionId, final byte[] template) {
        // doInBackground runs on a worker thread and onPostExecute runs on the main thread, so
        // alerts and listener calls happen there.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                // Registration is sent with the FACE_AUTENTICATION factor, the same factor a
                // non-liveness authentication uses.
                return uploadFace(transactionId, template, TransactionType.FACE_AUTENTICATION);
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // Null means no account name was stored. In that case nothing is shown and no
                // listener is told.
                if (result != null) {
                    TransactionStatus status = TransactionStatus.getDIDStatus(result);
                    if (status == TransactionStatus.BIOMETRIC_AUTHENTICATION_SUCCESS) {
                        AccountController accountController = AccountController.getInstance(myContext);
                        // The account is found by the registration date stored with the
                        // transaction. With no date stored, the lookup uses 0.
                        Account account = accountController.getAccountByRegistrationDate(preferences.getLong("push_transaction_client_registration_date", 0));
                        if (account != null) {
                            accountController.setAccountFaceEnable(account, true);
                        }
                    }
                    // Both preferences default to true when never set. A failed quality check
                    // therefore uses the "retry" extra unless the retry dialog was turned off, and
                    // then the same message goes out as a "toast".
                    boolean retry = status == TransactionStatus.BIOMETRIC_AUTHENTICATION_FAILED
                            && preferences.getBoolean(FaceAuthPref.ENABLE_FACE_RETRY_REGISTRATION_DIALOG, true);
                    if (preferences.getBoolean(FaceAuthPref.ENABLE_FACE_REGISTRATION_RESPONSE_ALERT, true)) {
                        showServerResponse(FaceRegistrationActivity.class, retry ? "retry" : "toast", responseMessage(status, true));
                    }
                    if (faceRegistrationServerResponseListener != null) {
                        // The listener gets the raw code as text (e.g. 7 gives "7"), not the
                        // mapped status.
                        faceRegistrationServerResponseListener.onFaceRegistrationServerResponse(String.valueOf(result));
                    }
                }
            }
        }.execute();
    }

    /**
     * Sends the template off the main thread as a face (or face liveness) authentication, stores
     * the answer as the transaction's status and shows it in the activity that captured it.
     */
    public void faceAuthenticationTask(final String transactionId, final byte[] template, final boolean liveness) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                return uploadFace(transactionId, template, liveness ? TransactionType.FACE_LIVENESS_AUTENTICATION : TransactionType.FACE_AUTENTICATION);
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                if (result != null) {
                    TransactionStatus status = TransactionStatus.getDIDStatus(result);
                    // The status is stored before any alert or listener call, so a listener that
                    // reads the transaction sees the new status.
                    pushDao.updateDIDtransactionInfoStatus(transactionId, status);
                    if (preferences.getBoolean(FaceAuthPref.ENABLE_FACE_AUTHENTICATION_RESPONSE_ALERT, true)) {
                        // The activity relaunched is the kind that captured the template: the
                        // liveness one when liveness is true.
                        showServerResponse(liveness ? FaceAuthenticationLivenessActivity.class : FaceAuthenticationActivity.class, "toast", responseMessage(status, false));
                    }
                    if (faceTransactionServerResponseListener != null) {
                        faceTransactionServerResponseListener.onFaceTransactionServerResponse(String.valueOf(result));
                    }
                }
            }
        }.execute();
    }

    /**
     * Builds and sends the signed request of the account stored with the transaction; the template
     * travels as a file. Returns the server's code, or null when no account is stored (nothing is
     * sent).
     */
    private Integer uploadFace(String transactionId, byte[] template, TransactionType factor) {
        String clientName = preferences.getString("push_transaction_client_name", null);
        long clientDate = preferences.getLong("push_transaction_client_registration_date", 0);
        // Only the name is checked. A missing date just reads as 0 and the upload goes ahead.
        if (clientName == null) {
            return null;
        }
        // The key files are found by this id, e.g. name "client" and date 42 give "client-42".
        String accountID = String.format("%s-%s", clientName, clientDate);
        RSAPublicKey pblDIDKey = encryptHelper.readRSAPublicKeyFromFile(accountID, "DIDPublicKeyFileName");
        RSAPrivateKey prvDeviceKey = encryptHelper.readRSAPrivateKeyFromFile(accountID, "DevicePrivateKeyFileName");

        FaceRegistration registration = new FaceRegistration();
        // A new random AES key is made for each request and handed over with the registration.
        registration.AESkey = encryptHelper.generateRandomAESkey();
        registration.fingerprint = encryptHelper.getFingerprint();
        registration.transactionId = transactionId;
        registration.authenticationFactor = String.valueOf(factor.getValue());
        // Signed content is fingerprint + transactionId + authenticationFactor, in that order.
        registration.signature = encryptHelper.RSASigning(registration.fingerprint + registration.transactionId + registration.authenticationFactor, prvDeviceKey);
        registration.faceData = new ArrayList<File>();
        // The template goes into a fixed cache file because the registration carries files, not
        // byte arrays.
        File faceFile = new File(myContext.getCacheDir(), "face_template");
        try {
            FileOutputStream out = new FileOutputStream(faceFile);
            out.write(template);
            out.close();
            registration.faceData.add(faceFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int result = connection.uploadUserFace(registration, pblDIDKey);
        // The file is deleted once the upload call returns, whatever code came back.
        faceFile.delete();
        return result;
    }

    private void showServerResponse(Class<?> activity, String extra, String message) {
        // When message is null, no activity is started.
        if (message != null) {
            Intent intent = new Intent(myContext, activity);
            intent.putExtra(extra, message);
            // NEW_TASK is required because the stored context need not be an activity, and
            // starting an activity from such a context needs this flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            myContext.startActivity(intent);
        }
    }

    /**
     * The three statuses with their own strings get registration or authentication wording, and
     * every other status falls back to Localization.serverAnswer.
     */
    private String responseMessage(TransactionStatus status, boolean registration) {
        switch (status) {
            case BIOMETRIC_AUTHENTICATION_SUCCESS:
                return registration ? localization.faceRegistered : localization.faceAuthenticated;
            case BIOMETRIC_AUTHENTICATION_FAILED:
                return registration ? localization.faceQualityFailed : localization.faceAuthenticatedFailed;
            case IDENTIFIER_NOT_EXIST:
                return registration ? localization.IdentifierNotExistRegFace : localization.IdentifierNotExistAuthFace;
            default:
                return localization.serverAnswer(status);
        }
    }
}
