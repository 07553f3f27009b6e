package com.mivefen.detectid_otp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import net.teldalix.did.DetectID;

/**
 * The launcher: shows the accounts when there are any, else the screen that adds the first one.
 */
public class SplashScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Class<?> next = DetectID.sdk(this).existAccounts() ? MainActivity.class : IntroAccountActivity.class;
        startActivity(new Intent(this, next));
        finish();
    }
}
