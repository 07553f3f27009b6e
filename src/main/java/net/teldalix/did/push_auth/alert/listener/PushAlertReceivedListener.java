package net.teldalix.did.push_auth.alert.listener;

import net.teldalix.did.common.transaction.TransactionInfo;

/**
 * Notified when a push alert has arrived and been stored.
 */
public interface PushAlertReceivedListener {
    void onPushAlertReceived(TransactionInfo transactionInfo);
}
