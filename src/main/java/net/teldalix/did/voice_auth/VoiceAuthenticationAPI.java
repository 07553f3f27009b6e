/*
 * Gives the app one object for voice features. Listeners go to the VoiceAuthenticationController
 * singleton, and the two default-dialog switches go into the "preferences" shared preferences,
 * which the voice screens and the controller read. Every instance shares the one controller, so a
 * listener set through any instance applies to the whole process.
 */
package net.teldalix.did.voice_auth;

import android.content.Context;
import android.content.SharedPreferences;

import net.teldalix.did.voice_auth.registration.listener.VoiceRegistrationOpenListener;
import net.teldalix.did.voice_auth.registration.listener.VoiceRegistrationReceivedListener;
import net.teldalix.did.voice_auth.transaction.listener.VoiceTransactionOpenListener;
import net.teldalix.did.voice_auth.transaction.listener.VoiceTransactionReceivedListener;

public class VoiceAuthenticationAPI {

    private Context myContext;

    private SharedPreferences.Editor editor;

    private SharedPreferences preferences;

    private VoiceAuthenticationController voiceController;

    /**
     * The controller is built on the first call in the process with that call's context; later
     * instances reuse it and their context is not passed on.
     */
    public VoiceAuthenticationAPI(Context context) {
        this.myContext = context;
        this.preferences = this.myContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        this.editor = this.preferences.edit();
        voiceController = VoiceAuthenticationController.getInstance(this.myContext);
    }

    public void setVoiceTransactionReceivedListener(VoiceTransactionReceivedListener voiceTransactionReceivedListener) {
        // There is one listener per process: a later call replaces the earlier one, and null turns
        // the events off.
        voiceController.setVoiceAuthenticationRequestListener(voiceTransactionReceivedListener);
    }

    public void setVoiceTransactionOpenListener(VoiceTransactionOpenListener voiceTransactionOpenListener) {
        voiceController.setVoiceTransactionOpenListener(voiceTransactionOpenListener);
    }

    public void setVoiceRegistrationOpenListener(VoiceRegistrationOpenListener voiceRegistrationOpenListener) {
        // Written straight into the controller's public field; null clears it, and registration
        // open events are then dropped.
        voiceController.voiceRegistrationOpenListener = voiceRegistrationOpenListener;
    }

    public void setVoiceRegistrationReceivedListener(VoiceRegistrationReceivedListener voiceRegistrationReceivedListener) {
        voiceController.setVoiceRegistrationReceivedListener(voiceRegistrationReceivedListener);
    }

    /**
     * Read by VoiceTransactionActivity: with false, opening a voice authentication request shows
     * no recording screen.
     */
    public void enableVoiceTransactionDefaultDialog(boolean value) {
        this.editor.putBoolean("show_voice_authentication_dialog", value);
        // commit writes synchronously, so a screen opened right after this call already reads the
        // new value.
        this.editor.commit();
    }

    /**
     * Read by VoiceRegistrationActivity: with false, opening a voice registration request shows no
     * recording screen.
     */
    public void enableVoiceRegistrationDefaultDialog(boolean value) {
        this.editor.putBoolean("show_voice_registration_dialog", value);
        this.editor.commit();
    }
}
