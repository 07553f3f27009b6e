package com.mivefen.detectid_otp;
// SKELETON (issue 7): until its work lands

import android.app.Activity;

public class QRCodeCustomTransactionActivity extends Activity {
}
