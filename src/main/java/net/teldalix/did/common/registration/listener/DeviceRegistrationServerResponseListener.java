package net.teldalix.did.common.registration.listener;

/**
 * Receives the server's response code to a device registration, on the main thread; the code may be null.
 */
public interface DeviceRegistrationServerResponseListener {
    void onRegistrationServerResponse(String responseCodeType);
}
