/*
 * Compares the MD5 of the typed PIN with the one stored in the "preferences" file under the
 * pinAccountId extra. On a match it parses the QR_TRANSACTION JSON, declines or confirms through
 * QR_API, and finishes; a mismatch shows a toast and keeps the screen open. Cancel closes without
 * answering.
 */
package com.mivefen.detectid_otp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mivefen.detectid_otp.utils.EncryptHelper;

import net.teldalix.did.DetectID;
import net.teldalix.did.common.transaction.TransactionInfo;

/**
 * Asks the account's PIN (stored as MD5 under extra pinAccountId) before a QR code transaction
 * (extra QR_TRANSACTION) is confirmed, or declined when extra "decline" is true. It answers
 * through the SDK directly: the action listener would lead back here.
 */
public class QRCodeTransactionPINActivity extends Activity {

    private EditText inputPIN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_activity);
        inputPIN = (EditText) findViewById(R.id.inputPIN);

        findViewById(R.id.buttonPINOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference file name is written literally and must match the file the PIN
                // hash was saved in. It is read at click time, so a PIN changed meanwhile is
                // honoured.
                String actualPass = getSharedPreferences("preferences", Context.MODE_PRIVATE).getString(getIntent().getStringExtra("pinAccountId"), null);
                // The computed hash is on the left: a missing entry gives null and counts as a
                // wrong PIN rather than throwing.
                if (!EncryptHelper.getHashMD5(inputPIN.getText().toString()).equals(actualPass)) {
                    Toast.makeText(QRCodeTransactionPINActivity.this, getString(R.string.error_password_message), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The transaction is parsed only after the PIN passes, so a wrong PIN never
                // touches the extra.
                TransactionInfo transactionInfo = new Gson().fromJson(getIntent().getStringExtra(MainActivity.QR_TRANSACTION_INTENT), TransactionInfo.class);
                // "decline" defaults to false, so an intent without it confirms.
                if (getIntent().getBooleanExtra("decline", false))
                    DetectID.sdk(QRCodeTransactionPINActivity.this).QR_API.declineQRCodeTransactionAction(transactionInfo);
                else
                    DetectID.sdk(QRCodeTransactionPINActivity.this).QR_API.confirmQRCodeTransactionAction(transactionInfo);
                finish();
            }
        });
        findViewById(R.id.buttonPINCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
