package com.mivefen.detectid_otp;
// SKELETON (issue 9): until its work lands

import android.app.Activity;

public class PermissionsActivity extends Activity {
}
