package net.teldalix.did.face_auth.registration.listener;

/**
 * Receives the server's response code to a face registration.
 */
public interface FaceRegistrationServerResponseListener {
    void onFaceRegistrationServerResponse(String serverResponse);
}
