package net.teldalix.did.push_auth.transaction.listener;

import net.teldalix.did.common.transaction.TransactionInfo;

/**
 * Notified when a push transaction has arrived and been stored.
 */
public interface PushTransactionReceivedListener {
    void onPushTransactionReceived(TransactionInfo transactionInfo);
}
