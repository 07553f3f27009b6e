package net.teldalix.did.push_auth.transaction.listener;

/**
 * Receives the server's response code to a push transaction answer.
 */
public interface PushTransactionServerResponseListener {
    void onPushTransactionServerResponse(String responseCode);
}
