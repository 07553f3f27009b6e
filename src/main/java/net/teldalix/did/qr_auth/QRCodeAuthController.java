package net.teldalix.did.qr_auth;
// SKELETON (issue 7): signatures only until the QR transaction work lands

import android.content.Context;

import net.teldalix.did.common.account.Account;
import net.teldalix.did.qr_auth.listener.QRCodeScanTransactionListener;
import net.teldalix.did.qr_auth.listener.QRCodeTransactionActionListener;
import net.teldalix.did.qr_auth.listener.QRCodeTransactionServerResponseListener;

public class QRCodeAuthController {
    private static QRCodeAuthController INSTANCE = null;
    private Context myContext;
    private QRCodeScanTransactionListener scanTransactionListener;
    private QRCodeTransactionActionListener transactionActionListener;
    private QRCodeTransactionServerResponseListener transactionServerResponseListener;

    private QRCodeAuthController(Context context) {
        myContext = context;
    }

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
    public void QRAuthenticationProcess(Account account, String data) { throw new UnsupportedOperationException("SKELETON"); }
    public void confirmPushTransaction(String transactionId) { throw new UnsupportedOperationException("SKELETON"); }
    public void declinePushTransaction(String transactionId) { throw new UnsupportedOperationException("SKELETON"); }
}
