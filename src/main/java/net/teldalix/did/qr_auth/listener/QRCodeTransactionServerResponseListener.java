package net.teldalix.did.qr_auth.listener;

/**
 * Receives the server's response code to a QR code transaction answer.
 */
public interface QRCodeTransactionServerResponseListener {
    void onQRCodeTransactionServerResponse(String responseCode);
}
