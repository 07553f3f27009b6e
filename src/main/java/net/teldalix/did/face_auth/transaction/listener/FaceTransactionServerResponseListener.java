/*
 * Callback interface that receives a face transaction's server response as a single string.
 */
package net.teldalix.did.face_auth.transaction.listener;

public interface FaceTransactionServerResponseListener {
    void onFaceTransactionServerResponse(String serverResponse);
}
