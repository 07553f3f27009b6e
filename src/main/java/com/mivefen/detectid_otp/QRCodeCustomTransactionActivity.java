/*
 * Rebuilds the TransactionInfo from the JSON in the QR_TRANSACTION extra and fills the title,
 * message and offline-code texts from it. Both buttons go through one listener that tells them
 * apart by view id. When the QR controller holds an action listener the answer goes to it;
 * otherwise QR_API confirms or declines directly. The screen closes after either button.
 */
package com.mivefen.detectid_otp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import net.teldalix.did.DetectID;
import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.qr_auth.QRCodeAuthController;
import net.teldalix.did.qr_auth.listener.QRCodeTransactionActionListener;

/**
 * Shows a scanned QR code transaction (extra QR_TRANSACTION) and hands the user's confirm or
 * decline to the SDK's action listener (MainActivity's PIN and fingerprint routing), or straight
 * to the SDK when none is set.
 */
public class QRCodeCustomTransactionActivity extends Activity {

    private TransactionInfo transactionInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_transaction_activity);

        // Gson returns null for a null string, so a missing extra makes the field reads below
        // throw; the extra must hold TransactionInfo JSON.
        transactionInfo = new Gson().fromJson(getIntent().getStringExtra(MainActivity.QR_TRANSACTION_INTENT), TransactionInfo.class);
        ((TextView) findViewById(R.id.qrTitleText)).setText(transactionInfo.subject);
        ((TextView) findViewById(R.id.qrMessageText)).setText(transactionInfo.message);
        ((TextView) findViewById(R.id.qrOfflineCodeText)).setText(transactionInfo.transactionOfflineCode);

        View.OnClickListener answerListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any view other than the confirm button counts as a decline, which is what lets
                // both buttons share this listener.
                boolean confirm = v.getId() == R.id.buttonConfirmQR;
                // The listener is looked up on each click rather than cached, so one set after the
                // screen opened is still used.
                QRCodeTransactionActionListener actionListener = QRCodeAuthController.getInstance(QRCodeCustomTransactionActivity.this).getTransactionActionListener();
                // When a listener is present, this screen does not call QR_API itself; the
                // listener decides how the answer is carried out.
                if (actionListener != null) {
                    if (confirm)
                        actionListener.onConfirmQRCodeTransaction(transactionInfo);
                    else
                        actionListener.onDeclineQRCodeTransaction(transactionInfo);
                } else if (confirm) {
                    DetectID.sdk(QRCodeCustomTransactionActivity.this).QR_API.confirmQRCodeTransactionAction(transactionInfo);
                } else {
                    DetectID.sdk(QRCodeCustomTransactionActivity.this).QR_API.declineQRCodeTransactionAction(transactionInfo);
                }
                // Both branches end here, so the screen never stays open after an answer has been
                // handed on.
                finish();
            }
        };
        findViewById(R.id.buttonConfirmQR).setOnClickListener(answerListener);
        findViewById(R.id.buttonDeclineQR).setOnClickListener(answerListener);
    }
}
