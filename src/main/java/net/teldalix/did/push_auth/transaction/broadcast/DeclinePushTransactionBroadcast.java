package net.teldalix.did.push_auth.transaction.broadcast;
// SKELETON (issue 8): signatures only until the push work lands

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DeclinePushTransactionBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) { throw new UnsupportedOperationException("SKELETON"); }
}
