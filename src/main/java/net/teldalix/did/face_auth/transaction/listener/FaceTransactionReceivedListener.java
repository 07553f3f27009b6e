package net.teldalix.did.face_auth.transaction.listener;

import net.teldalix.did.common.transaction.TransactionInfo;

/**
 * Notified when a face authentication request has arrived.
 */
public interface FaceTransactionReceivedListener {
    void onFaceTransactionReceived(TransactionInfo transactionInfo);
}
