package net.teldalix.did.face_auth.transaction.listener;

import net.teldalix.did.common.transaction.TransactionInfo;

/**
 * Notified when the user opens a face authentication request.
 */
public interface FaceTransactionOpenListener {
    void onFaceTransactionOpen(TransactionInfo transactionInfo);
}
