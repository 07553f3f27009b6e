/*
 * Reuses the plain PIN layout and hashes the typed PIN with EncryptHelper.getHashMD5, comparing it
 * with the hash stored in DIDApplication.PREFERENCES under the account id from the intent. Only a
 * match answers the push transaction held in the static DIDApplication.transactionInfoPush, so
 * that field must be set before this screen starts. Cancel closes without answering.
 */
package com.mivefen.detectid_otp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mivefen.detectid_otp.utils.EncryptHelper;

import net.teldalix.did.DetectID;

/**
 * Asks the PIN of the account "pinAccountId" before a push transaction is answered. The right PIN
 * confirms ("authorized" true) or declines DIDApplication.transactionInfoPush through the SDK; a
 * wrong one answers nothing.
 */
public class PushTransactionPINActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_activity);
        setTitle(R.string.dialog_password_title);

        final Context myContext = this;
        // Without the extra, "authorized" defaults to false, so a correct PIN declines the
        // transaction.
        final boolean authorized = getIntent().getBooleanExtra("authorized", false);
        final String pinAccountId = getIntent().getStringExtra("pinAccountId");
        final EditText inputPIN = (EditText) findViewById(R.id.inputPIN);

        findViewById(R.id.buttonPINOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = getSharedPreferences(DIDApplication.PREFERENCES, Context.MODE_PRIVATE);
                String hashPass = EncryptHelper.getHashMD5(inputPIN.getText().toString());

                // The computed hash is on the left, so an account with no stored PIN (null) counts
                // as a wrong PIN instead of throwing.
                if (!hashPass.equals(prefs.getString(pinAccountId, null))) {
                    Toast.makeText(myContext, getString(R.string.error_password_message), Toast.LENGTH_SHORT).show();
                } else {
                    if (authorized) {
                        DetectID.sdk(myContext).PUSH_API.confirmPushTransactionAction(DIDApplication.transactionInfoPush);
                    } else {
                        DetectID.sdk(myContext).PUSH_API.declinePushTransactionAction(DIDApplication.transactionInfoPush);
                    }
                    // The screen finishes only after an answer; a wrong PIN leaves it open for
                    // another attempt.
                    finish();
                }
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
