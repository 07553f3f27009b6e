package net.teldalix.did.face_auth.registration.listener;

/**
 * Notified when a face registration request has arrived.
 */
public interface FaceRegistrationReceivedListener {
    void onFaceRegistrationReceived();
}
