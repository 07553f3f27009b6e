package net.teldalix.did.push_auth.transaction;
// SKELETON (issue 8): signatures only until the push work lands

import android.app.Activity;

public class PushTransactionActivity extends Activity {
}
