package com.mivefen.detectid_otp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * Asks for the PIN of an account. OK returns RESULT_OK with the PIN as typed in the extra
 * "textPIN"; the caller checks it. Cancel returns RESULT_CANCELED.
 */
public class PINActivity extends Activity {

    private EditText inputPIN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_activity);
        setTitle(R.string.dialog_password_title);

        inputPIN = (EditText) findViewById(R.id.inputPIN);

        findViewById(R.id.buttonPINOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("textPIN", inputPIN.getText().toString());
                setResult(RESULT_OK, data);
                finish();
            }
        });

        findViewById(R.id.buttonPINCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
