package net.teldalix.did.push_auth.alert.listener;

/**
 * Notified when a push alert is seen and when it is approved.
 */
public interface PushAlertStatusListener {
    void onSeenPushAlert();
    void onAprovePushAlert();
}
