package net.teldalix.did.voice_auth.registration.listener;

/**
 * Notified when the user opens a voice registration request.
 */
public interface VoiceRegistrationOpenListener {
    void onVoiceRegistrationOpen();
}
