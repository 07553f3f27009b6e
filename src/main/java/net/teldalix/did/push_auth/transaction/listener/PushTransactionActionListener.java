package net.teldalix.did.push_auth.transaction.listener;

import net.teldalix.did.common.transaction.TransactionInfo;

/**
 * Takes over the user's confirm or decline of a push transaction; without one, the SDK answers the server itself.
 */
public interface PushTransactionActionListener {
    void onConfirmTransaction(TransactionInfo transactionInfo);
    void onDeclineTransaction(TransactionInfo transactionInfo);
}
