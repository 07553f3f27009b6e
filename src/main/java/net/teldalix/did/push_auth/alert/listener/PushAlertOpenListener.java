package net.teldalix.did.push_auth.alert.listener;

import net.teldalix.did.common.transaction.TransactionInfo;

/**
 * Notified when the user opens a push alert.
 */
public interface PushAlertOpenListener {
    void onPushAlertOpen(TransactionInfo transactionInfo);
}
