package net.teldalix.did.voice_auth.transaction.listener;

/**
 * Notified when the voice authentication utterance has been recorded, before it is sent.
 */
public interface VoiceAuthenticationRecordingListener {
    void onVoiceAuthenticationFinishRecording();
}
