/*
 * Chooses the account when the screen is created, prefills its current username, and on accept
 * saves the trimmed text through the SDK and returns RESULT_OK. There is no cancel button; leaving
 * with back returns the activity's default RESULT_CANCELED.
 */
package com.mivefen.detectid_otp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;

import net.teldalix.did.DetectID;
import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.account.AccountController;

/**
 * Asks for the nickname of an account: the one registered at "clientRegistrationDate", or without
 * that extra the newest account (just registered), which is the last in the list.
 */
public class UsernameDialogActivity extends Activity {

    private EditText inputUsername;
    private Account account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.username_dialog_activity);

        inputUsername = (EditText) findViewById(R.id.inputUsername);
        LinearLayout acceptButton = (LinearLayout) findViewById(R.id.buttonAcceptUsername);

        Bundle extras = getIntent().getExtras();
        // containsKey is tested instead of a default value, so any registration date, zero
        // included, is looked up.
        if (extras != null && extras.containsKey("clientRegistrationDate")) {
            account = AccountController.getInstance(this).getAccountByRegistrationDate(extras.getLong("clientRegistrationDate"));
        } else {
            ArrayList<Account> accounts = DetectID.sdk(this).getAccounts();
            // With no accounts, size() - 1 is -1 and get throws, so this path needs at least one
            // registered account.
            account = accounts.get(accounts.size() - 1);
        }
        inputUsername.setText(account.username);

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means a name of only spaces is saved as an empty string.
                DetectID.sdk(UsernameDialogActivity.this).setAccountUsername(account, inputUsername.getText().toString().trim());
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
