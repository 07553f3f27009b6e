package net.teldalix.did.voice_auth.registration.listener;

/**
 * Notified when the voice registration utterances have been recorded, before they are sent.
 */
public interface VoiceRegistrationRecordingListener {
    void onVoiceRegistrationFinishRecording();
}
