package net.teldalix.did.face_auth.registration.listener;

/**
 * Notified when the user opens a face registration request.
 */
public interface FaceRegistrationOpenListener {
    void onFaceRegistrationOpen();
}
