package com.mivefen.detectid_otp;
// SKELETON (issue 4): until its work lands

import android.app.Activity;

public class PINActivity extends Activity {
}
