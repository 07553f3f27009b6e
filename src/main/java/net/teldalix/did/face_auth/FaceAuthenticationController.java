package net.teldalix.did.face_auth;
// SKELETON (issue 10): signatures only until the face work lands

import android.content.Context;

import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.face_auth.registration.listener.FaceRegistrationOpenListener;
import net.teldalix.did.face_auth.registration.listener.FaceRegistrationReceivedListener;
import net.teldalix.did.face_auth.registration.listener.FaceRegistrationServerResponseListener;
import net.teldalix.did.face_auth.transaction.listener.FaceTransactionOpenListener;
import net.teldalix.did.face_auth.transaction.listener.FaceTransactionReceivedListener;
import net.teldalix.did.face_auth.transaction.listener.FaceTransactionServerResponseListener;

public class FaceAuthenticationController {
    private static FaceAuthenticationController INSTANCE = null;
    private Context myContext;
    private FaceTransactionOpenListener faceTransactionOpenListener;
    private FaceRegistrationOpenListener faceRegistrationOpenListener;
    private FaceTransactionReceivedListener faceTransactionReceivedListener;
    private FaceRegistrationReceivedListener faceRegistrationReceivedListener;
    private FaceTransactionServerResponseListener faceTransactionServerResponseListener;
    private FaceRegistrationServerResponseListener faceRegistrationServerResponseListener;

    private FaceAuthenticationController(Context context) {
        myContext = context;
    }

    public static FaceAuthenticationController getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (FaceAuthenticationController.class) {
                if (INSTANCE == null) {
                    INSTANCE = new FaceAuthenticationController(context);
                }
            }
        }
        return INSTANCE;
    }
    public void setFaceRegistrationServerResponseListener(FaceRegistrationServerResponseListener faceRegistrationServerResponseListener) {
        this.faceRegistrationServerResponseListener = faceRegistrationServerResponseListener;
    }
    public void setFaceTransactionServerResponseListener(FaceTransactionServerResponseListener faceTransactionServerResponseListener) {
        this.faceTransactionServerResponseListener = faceTransactionServerResponseListener;
    }
    public void setfaceRegistrationReceivedListener(FaceRegistrationReceivedListener faceRegistrationReceivedListener) {
        this.faceRegistrationReceivedListener = faceRegistrationReceivedListener;
    }
    public void setfaceAuthenticationRequestListener(FaceTransactionReceivedListener faceTransactionReceivedListener) {
        this.faceTransactionReceivedListener = faceTransactionReceivedListener;
    }
    public void setFaceRegistrationOpenListener(FaceRegistrationOpenListener faceRegistrationOpenListener) {
        this.faceRegistrationOpenListener = faceRegistrationOpenListener;
    }
    public void setFaceTransactionOpenListener(FaceTransactionOpenListener faceTransactionOpenListener) {
        this.faceTransactionOpenListener = faceTransactionOpenListener;
    }
    public void onReceivefaceRegistrationNotification() { throw new UnsupportedOperationException("SKELETON"); }
    public void onReceivefaceAuthenticationNotification(TransactionInfo transactionInfo) { throw new UnsupportedOperationException("SKELETON"); }
    public void onfaceRegistrationOpen() { throw new UnsupportedOperationException("SKELETON"); }
    public void onfaceTransactionOpenListener(TransactionInfo transactionInfo) { throw new UnsupportedOperationException("SKELETON"); }
    public void faceRegistrationTask(String transactionId, byte[] template) { throw new UnsupportedOperationException("SKELETON"); }
    public void faceAuthenticationTask(String transactionId, byte[] template, boolean liveness) { throw new UnsupportedOperationException("SKELETON"); }
}
