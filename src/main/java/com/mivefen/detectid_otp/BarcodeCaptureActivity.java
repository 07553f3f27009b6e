package com.mivefen.detectid_otp;
// SKELETON (issue 6): until its work lands

import android.app.Activity;

public class BarcodeCaptureActivity extends Activity {
}
