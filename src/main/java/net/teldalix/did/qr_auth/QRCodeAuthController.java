/*
 * Decrypts and verifies a scanned QR code with the account's key files, stores the result in
 * shared preferences, and then either opens QRCodeTransactionActivity or passes the result to the
 * scan listener. The answer goes through confirmPushTransaction or declinePushTransaction, an
 * optional fingerprint check, and a background post through PushAuthController. The server's
 * response code becomes a toast and is handed to the response listener. The listeners are plain
 * fields on the single instance, so each setter replaces the previous listener and null removes
 * it.
 */
package net.teldalix.did.qr_auth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateKey;

import net.teldalix.did.application.EncryptHelper;
import net.teldalix.did.application.Localization;
import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.touchid.TochIDListener;
import net.teldalix.did.common.touchid.TouchIDController;
import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.common.transaction.TransactionResponse;
import net.teldalix.did.push_auth.PushAuthController;
import net.teldalix.did.qr_auth.listener.QRCodeScanTransactionListener;
import net.teldalix.did.qr_auth.listener.QRCodeTransactionActionListener;
import net.teldalix.did.qr_auth.listener.QRCodeTransactionServerResponseListener;
import net.teldalix.did.qr_auth.transaction.QRCodeTransactionActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton for QR code transactions: it opens a scanned code for the chosen account, hands it to
 * the default dialog or the scan listener, and answers the server as a push transaction is
 * answered, with authentication factor "2".
 */
public class QRCodeAuthController {
    /**
     * Created by the first getInstance call and kept for the life of the process; later calls
     * return it whatever context they pass.
     */
    private static QRCodeAuthController INSTANCE = null;
    /**
     * The first caller's context, used for toasts, for starting activities and for reaching
     * TouchIDController and PushAuthController for as long as the singleton lives.
     */
    private Context myContext;
    private SharedPreferences preferences;
    /**
     * One editor serves the instance's whole lifetime; storeQRCodeTransaction fills and commits
     * it.
     */
    private SharedPreferences.Editor editor;
    private EncryptHelper encryptHelper;
    private Localization localization;
    private QRCodeScanTransactionListener scanTransactionListener;
    private QRCodeTransactionActionListener transactionActionListener;
    private QRCodeTransactionServerResponseListener transactionServerResponseListener;

    private QRCodeAuthController(Context context) {
        myContext = context;
        preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        editor = preferences.edit();
        encryptHelper = new EncryptHelper(context);
        localization = new Localization(context);
    }

    /**
     * The outer check avoids locking once the instance exists; the inner check keeps two threads
     * that both saw null from each building an instance.
     */
    public static QRCodeAuthController getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (QRCodeAuthController.class) {
                if (INSTANCE == null) {
                    INSTANCE = new QRCodeAuthController(context);
                }
            }
        }
        return INSTANCE;
    }
    public void setQRCodeTransactionServerResponseListener(QRCodeTransactionServerResponseListener transactionServerResponseListener) {
        this.transactionServerResponseListener = transactionServerResponseListener;
    }
    public void setQRCodeTransactionActionListener(QRCodeTransactionActionListener transactionActionListener) {
        this.transactionActionListener = transactionActionListener;
    }
    public void setQRCodeScanTransactionListener(QRCodeScanTransactionListener scanTransactionListener) {
        this.scanTransactionListener = scanTransactionListener;
    }
    public QRCodeTransactionActionListener getTransactionActionListener() {
        return transactionActionListener;
    }

    /**
     * The QR text is a JSON object with the fields of a push message's new format: "k" is the AES
     * key (hex) RSA-encrypted with this account's device public key; "t", "u", "s", "m" and the
     * offline code "o" are AES-hex; "p" is the server's SHA1withDSA signature (Base64) over the
     * decrypted t + u + s + m + o, checked with the account's DSA key "DIDSignPublicKeyFileName".
     * A code that does not open and verify for this account is refused as corrupted.
     */
    public void QRAuthenticationProcess(Account account, String data) {
        // Key files are kept per account under organizationName-registrationDate, so organization
        // "Org" registered at 42 reads the files of "Org-42".
        String accountID = String.format("%s-%s", account.organizationName, account.registrationDate);
        TransactionInfo transactionInfo = new TransactionInfo();
        // Stays false, so the code is refused below, if the RSA decryption yields no key, a JSON
        // field is missing, the DSA key file is absent or the signature does not match.
        boolean isValidSign = false;
        try {
            JSONObject qrCode = new JSONObject(data);
            RSAPrivateKey prvDeviceKey = encryptHelper.readRSAPrivateKeyFromFile(accountID, "DevicePrivateKeyFileName");
            // The fields can be decrypted only after the AES key is recovered with the account's
            // RSA private key; a null result skips straight to the refusal.
            String AESkey = encryptHelper.RSAdecrypt(qrCode.getString("k"), prvDeviceKey);
            if (AESkey != null) {
                transactionInfo.transactionID = encryptHelper.decryptAESData(qrCode.getString("t"), AESkey);
                transactionInfo.urlToResponse = encryptHelper.decryptAESData(qrCode.getString("u"), AESkey);
                transactionInfo.subject = encryptHelper.decryptAESData(qrCode.getString("s"), AESkey);
                transactionInfo.message = encryptHelper.decryptAESData(qrCode.getString("m"), AESkey);
                transactionInfo.transactionOfflineCode = encryptHelper.decryptAESData(qrCode.getString("o"), AESkey);
                DSAPublicKey pblDIDSignKey = encryptHelper.readDSAPublicKeyFromFile(accountID, "DIDSignPublicKeyFileName");
                // Plain concatenation with no separators, in the order t, u, s, m, o; the signed
                // text has to be built the same way or the check fails.
                String validateContent = transactionInfo.transactionID + transactionInfo.urlToResponse + transactionInfo.subject + transactionInfo.message + transactionInfo.transactionOfflineCode;
                // A missing key short-circuits to false before the signature is checked.
                isValidSign = pblDIDSignKey != null && encryptHelper.DSAValidateSigning(qrCode.getString("p"), validateContent, pblDIDSignKey);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A refused code shows a toast and returns before anything is stored or shown.
        if (!isValidSign) {
            Toast.makeText(myContext, localization.corruptedTransaction, Toast.LENGTH_SHORT).show();
            return;
        }
        // Account data is added only after the signature check, so this method stores only
        // verified codes.
        transactionInfo.organizationName = account.organizationName;
        transactionInfo.registrationDate = account.registrationDate;
        transactionInfo.account = account;
        // The time stamp records when the code was processed and is not taken from the code.
        transactionInfo.timeStamp = System.currentTimeMillis();
        transactionInfo.status = TransactionInfo.TransactionStatus.NOT_SEND;
        // The intent below carries no extras, so the dialog depends on this stored copy, which
        // must be written first.
        storeQRCodeTransaction(transactionInfo);

        // On by default; with it off and no scan listener set, the transaction is stored but
        // nothing is shown.
        if (preferences.getBoolean(QRCodeAuthenticationPreferences.SHOW_QR_TRANSACTION_DIALOG_SP, true)) {
            Intent intent = new Intent(myContext, QRCodeTransactionActivity.class);
            // The kept context may be the Application, which can start an activity only in a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            myContext.startActivity(intent);
        } else if (scanTransactionListener != null) {
            scanTransactionListener.onScanQRCodeTransaction(transactionInfo);
        }
    }

    /**
     * Keeps the transaction in the preferences that the default dialog, the app's PIN check and
     * the answer read. Both account fields are read directly, so a TransactionInfo with a null
     * account throws before anything is committed.
     */
    public void storeQRCodeTransaction(TransactionInfo transactionInfo) {
        // Each call overwrites the previous transaction, so only the last one is kept.
        editor.putString(QRCodeAuthenticationPreferences.QR_TRANSACTION_SUBJECT_SP, transactionInfo.subject);
        editor.putString(QRCodeAuthenticationPreferences.QR_TRANSACTION_MESSAGE_SP, transactionInfo.message);
        editor.putString(QRCodeAuthenticationPreferences.QR_TRANSACTION_ID_SP, transactionInfo.transactionID);
        editor.putString(QRCodeAuthenticationPreferences.TARGET_URL_SP, transactionInfo.urlToResponse);
        editor.putString(QRCodeAuthenticationPreferences.OFFLINE_CODE_SP, transactionInfo.transactionOfflineCode);
        editor.putString(QRCodeAuthenticationPreferences.QR_TRANSACTION_CLIENT_NAME_SP, transactionInfo.account.organizationName);
        editor.putLong(QRCodeAuthenticationPreferences.QR_TRANSACTION_CLIENT_REGISTRATION_DATE_SP, transactionInfo.account.registrationDate);
        // commit is synchronous, so the transaction is stored before it is shown or answered.
        editor.commit();
    }

    /**
     * Sends authorized true for the given id, on the same path that declinePushTransaction uses
     * with false.
     */
    public void confirmPushTransaction(String transactionId) {
        answerTransaction(transactionId, true);
    }

    public void declinePushTransaction(String transactionId) {
        answerTransaction(transactionId, false);
    }

    /**
     * Below API 23 the fingerprint step is skipped even when enabled. A failed fingerprint only
     * shows a toast, and nothing is sent.
     */
    private void answerTransaction(final String transactionId, final boolean authorized) {
        // The fingerprint check runs only when the literal key "qr_fingerp_validate_enable" holds
        // true; it is off by default.
        if (preferences.getBoolean("qr_fingerp_validate_enable", false) && Build.VERSION.SDK_INT >= 23) {
            // The callbacks are registered before the fingerprint activity starts, so the result
            // can reach this transaction's answer.
            TouchIDController.getInstance(myContext).setFingerprintListener(new TochIDListener() {
                @Override
                public void onSuccessFingerprint() {
                    respondingQRTransactionTask(transactionId, authorized);
                }

                @Override
                public void onFailedFingerprint() {
                    Toast.makeText(myContext, localization.transactionNotAutorized, Toast.LENGTH_SHORT).show();
                }
            });
            TouchIDController.getInstance(myContext).startQRFingerprintActivity();
        } else {
            respondingQRTransactionTask(transactionId, authorized);
        }
    }

    /**
     * The network post runs off the UI thread; onPostExecute then runs on the UI thread, where
     * toasts can be shown.
     */
    private void respondingQRTransactionTask(final String transactionId, final boolean authorized) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // The first two arguments are the preference keys, not the values, under which
                // storeQRCodeTransaction wrote the account.
                return PushAuthController.getInstance(myContext).postTransactionAnswer(QRCodeAuthenticationPreferences.QR_TRANSACTION_CLIENT_NAME_SP,
                        QRCodeAuthenticationPreferences.QR_TRANSACTION_CLIENT_REGISTRATION_DATE_SP, transactionId, authorized, "2");
            }

            @Override
            protected void onPostExecute(String result) {
                // Without a reply (no connection, or an error status) nothing is shown.
                if (result == null)
                    return;
                // Stays null when the reply is not JSON or lacks "responseCodeType"; no message
                // then matches, and the listener receives null.
                String serverCode = null;
                try {
                    serverCode = new JSONObject(result).getString("responseCodeType");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String messageResponse = null;
                // Only a success reply depends on the user's choice, showing as authorized or
                // declined; any code not listed leaves messageResponse null.
                if (TransactionResponse.SUCCESS_TRANSACTION.getValue().equals(serverCode))
                    messageResponse = authorized ? localization.authorizedTransaction : localization.declinedTransaction;
                else if (TransactionResponse.PARAMETER_MISSING.getValue().equals(serverCode))
                    messageResponse = localization.parameterMissing;
                else if (TransactionResponse.SERVICE_ERROR.getValue().equals(serverCode))
                    messageResponse = localization.serviceError;
                else if (TransactionResponse.EXPIRED_TRANSACTION.getValue().equals(serverCode))
                    messageResponse = localization.transactionExpired;
                else if (TransactionResponse.TRANSACTION_NOT_AVAILABLE.getValue().equals(serverCode))
                    messageResponse = localization.transactionNotAvailabe;
                else if (TransactionResponse.AUTH_FACTOR_NOT_ENABLED.getValue().equals(serverCode))
                    messageResponse = localization.authFactorNotEnabled;
                else if (TransactionResponse.CLIENT_BLOCKED_BY_ADMIN.getValue().equals(serverCode))
                    messageResponse = localization.clientBlockedByAdmin;
                else if (TransactionResponse.CLIENT_BLOCKED_BY_SYS.getValue().equals(serverCode))
                    messageResponse = localization.clientBlockedBySys;

                // A toast needs both a known code and the response alerts setting, which defaults
                // to on.
                if (messageResponse != null && preferences.getBoolean(QRCodeAuthenticationPreferences.SHOW_QR_TRANSACTION_RESPONSE_ALERTS_SP, true))
                    Toast.makeText(myContext, messageResponse, Toast.LENGTH_SHORT).show();
                // The listener gets the raw code whether or not a toast was shown.
                if (transactionServerResponseListener != null)
                    transactionServerResponseListener.onQRCodeTransactionServerResponse(serverCode);
            }
        }.execute();
    }
}
