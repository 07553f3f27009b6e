package com.mivefen.detectid_otp;
// SKELETON (issue 5): until its work lands

import android.app.Activity;

public class UsernameDialogActivity extends Activity {
}
