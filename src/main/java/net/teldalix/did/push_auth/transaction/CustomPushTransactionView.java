package net.teldalix.did.push_auth.transaction;

/**
 * Shows a push transaction in the integrating app's own view instead of the SDK's dialog.
 */
public interface CustomPushTransactionView {
    void onPushTransactionView(String subject, String message);
}
