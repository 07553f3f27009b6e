package net.teldalix.did.voice_auth;
// SKELETON (issue 9): signatures only until the voice work lands

import android.content.Context;

import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.voice_auth.registration.listener.VoiceRegistrationOpenListener;
import net.teldalix.did.voice_auth.registration.listener.VoiceRegistrationReceivedListener;
import net.teldalix.did.voice_auth.registration.listener.VoiceRegistrationRecordingListener;
import net.teldalix.did.voice_auth.transaction.listener.VoiceAuthenticationRecordingListener;
import net.teldalix.did.voice_auth.transaction.listener.VoiceTransactionOpenListener;
import net.teldalix.did.voice_auth.transaction.listener.VoiceTransactionReceivedListener;

public class VoiceAuthenticationController {

    public VoiceRegistrationOpenListener voiceRegistrationOpenListener;

    private static VoiceAuthenticationController INSTANCE = null;
    private Context myContext;
    private VoiceRegistrationReceivedListener voiceRegistrationReceivedListener;
    private VoiceTransactionOpenListener voiceTransactionOpenListener;
    private VoiceTransactionReceivedListener voiceTransactionReceivedListener;

    private VoiceAuthenticationController(Context context) {
        myContext = context;
    }

    public static VoiceAuthenticationController getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (VoiceAuthenticationController.class) {
                if (INSTANCE == null) {
                    INSTANCE = new VoiceAuthenticationController(context);
                }
            }
        }
        return INSTANCE;
    }
    public void setVoiceAuthenticationRequestListener(VoiceTransactionReceivedListener voiceTransactionReceivedListener) {
        this.voiceTransactionReceivedListener = voiceTransactionReceivedListener;
    }
    public void setVoiceTransactionOpenListener(VoiceTransactionOpenListener voiceTransactionOpenListener) {
        this.voiceTransactionOpenListener = voiceTransactionOpenListener;
    }
    public void setVoiceRegistrationReceivedListener(VoiceRegistrationReceivedListener voiceRegistrationReceivedListener) {
        this.voiceRegistrationReceivedListener = voiceRegistrationReceivedListener;
    }
    public VoiceRegistrationRecordingListener getVoiceRegistrationRecordingListener() { throw new UnsupportedOperationException("SKELETON"); }
    public VoiceAuthenticationRecordingListener getVoiceAuthenticationRecordingListener() { throw new UnsupportedOperationException("SKELETON"); }
    public void onReceiveVoiceRegistrationNotification() { throw new UnsupportedOperationException("SKELETON"); }
    public void onReceiveVoiceAuthenticationNotification(TransactionInfo transactionInfo) { throw new UnsupportedOperationException("SKELETON"); }
    public void onVoiceRegistrationNotificationOpen() { throw new UnsupportedOperationException("SKELETON"); }
    public void onVoiceTransactionNotificationOpen(TransactionInfo transactionInfo) { throw new UnsupportedOperationException("SKELETON"); }
    public void voiceRegistrationTask(String transactionId) { throw new UnsupportedOperationException("SKELETON"); }
    public void voiceAuthenticationTask(String transactionId) { throw new UnsupportedOperationException("SKELETON"); }
}
