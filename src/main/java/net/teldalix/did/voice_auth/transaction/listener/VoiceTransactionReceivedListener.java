package net.teldalix.did.voice_auth.transaction.listener;

import net.teldalix.did.common.transaction.TransactionInfo;

/**
 * Notified when a voice authentication request has arrived.
 */
public interface VoiceTransactionReceivedListener {
    void onVoiceTransactionReceivedListener(TransactionInfo transactionInfo);
}
