package net.teldalix.did.push_auth.alert;

/**
 * Shows a push alert in the integrating app's own view instead of the SDK's dialog.
 */
public interface CustomPushAlertView {
    void onPushAlertView(String subject, String message);
}
