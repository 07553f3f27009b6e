package net.teldalix.did.push_auth.transaction.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.teldalix.did.push_auth.PushAuthController;

/**
 * The push notification's Confirm action: does what the transaction screen's confirm button does.
 */
public class ConfirmPushTransactionBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PushAuthController.getInstance(context).pushTransactionAction(intent.getStringExtra("jsonobject"), true);
    }
}
