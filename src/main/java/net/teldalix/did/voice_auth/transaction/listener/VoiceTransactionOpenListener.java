package net.teldalix.did.voice_auth.transaction.listener;

import net.teldalix.did.common.transaction.TransactionInfo;

/**
 * Notified when the user opens a voice authentication request.
 */
public interface VoiceTransactionOpenListener {
    void onVoiceTransactionOpen(TransactionInfo transactionInfo);
}
