package net.teldalix.did.common.camera;

/**
 * Receives the text of the first QR code that a camera preview decodes, on the main thread.
 */
public interface CameraListener {
    void readCameraData(String data);
}
