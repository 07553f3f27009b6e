package net.teldalix.did.push_auth.transaction.listener;

import net.teldalix.did.common.transaction.TransactionInfo;

/**
 * Notified when the user opens a push transaction.
 */
public interface PushTransactionOpenListener {
    void onPushTransactionOpen(TransactionInfo transactionInfo);
}
