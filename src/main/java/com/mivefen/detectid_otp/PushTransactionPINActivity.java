package com.mivefen.detectid_otp;
// SKELETON (issue 8): until its work lands

import android.app.Activity;

public class PushTransactionPINActivity extends Activity {
}
