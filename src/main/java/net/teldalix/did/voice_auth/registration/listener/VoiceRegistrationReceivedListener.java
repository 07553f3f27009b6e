package net.teldalix.did.voice_auth.registration.listener;

/**
 * Notified when a voice registration request has arrived.
 */
public interface VoiceRegistrationReceivedListener {
    void onVoiceRegistrationReceived();
}
