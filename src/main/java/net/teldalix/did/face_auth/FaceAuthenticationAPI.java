/*
 * Gives an app one entry object for face registration and face transactions. The listener setters
 * hand each callback straight to a FaceAuthenticationController, while the alert switches and the
 * icon id go to the app-private "preferences" store. A Context is needed at construction, because
 * both the store and the controller come from it before any setter can run.
 */
package net.teldalix.did.face_auth;

import android.content.Context;
import android.content.SharedPreferences;

import net.teldalix.did.face_auth.registration.listener.FaceRegistrationOpenListener;
import net.teldalix.did.face_auth.registration.listener.FaceRegistrationReceivedListener;
import net.teldalix.did.face_auth.registration.listener.FaceRegistrationServerResponseListener;
import net.teldalix.did.face_auth.transaction.listener.FaceTransactionOpenListener;
import net.teldalix.did.face_auth.transaction.listener.FaceTransactionReceivedListener;
import net.teldalix.did.face_auth.transaction.listener.FaceTransactionServerResponseListener;

public class FaceAuthenticationAPI {


    private Context myContext;

    /**
     * This single editor serves every write from this instance, and each write commits at once, so
     * the value is persisted before the method returns.
     */
    private SharedPreferences.Editor editor;

    private SharedPreferences preferences;

    private FaceAuthenticationController faceController;

    public FaceAuthenticationAPI(Context context) {

        this.myContext = context;

        this.preferences = this.myContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        this.editor = this.preferences.edit();

        // Every listener setter in this class forwards to this controller.
        faceController = FaceAuthenticationController.getInstance(this.myContext);
    }

    public void setFaceRegistrationServerResponseListener(FaceRegistrationServerResponseListener faceRegistrationServerResponseListener) {
        faceController.setFaceRegistrationServerResponseListener(faceRegistrationServerResponseListener);
    }

    public void setFaceTransactionServerResponseListener(FaceTransactionServerResponseListener faceTransactionServerResponseListener) {
        faceController.setFaceTransactionServerResponseListener(faceTransactionServerResponseListener);
    }

    public void setFaceRegistrationReceivedListener(FaceRegistrationReceivedListener faceRegistrationReceivedListener) {
        faceController.setfaceRegistrationReceivedListener(faceRegistrationReceivedListener);
    }

    /**
     * The controller method that receives this listener is named
     * setfaceAuthenticationRequestListener, not a transaction-named setter.
     */
    public void setFaceTransactionReceivedListener(FaceTransactionReceivedListener faceAuthenticationReceivedListener) {
        faceController.setfaceAuthenticationRequestListener(faceAuthenticationReceivedListener);
    }

    public void enableFaceRegistrationServerResponseAlerts(boolean value) {
        this.editor.putBoolean(FaceAuthPref.ENABLE_FACE_REGISTRATION_RESPONSE_ALERT, value);
        // commit writes synchronously on the calling thread, and its boolean result is not checked
        // here.
        this.editor.commit();
    }

    public void enableFaceTransactionServerResponseAlerts(boolean value) {
        // The flag is stored under the key string "FACE_ENABLE_AUTHENTICATION_NOTIFICATION".
        this.editor.putBoolean(FaceAuthPref.ENABLE_FACE_AUTHENTICATION_RESPONSE_ALERT, value);
        this.editor.commit();
    }

    private void setFaceNotificationIcon(int id) {
        // The resource id is stored as an int, so readers must use getInt with this same key.
        this.editor.putInt(FaceAuthPref.PUSH_ICON_NOTIFICATION_SP, id);
        this.editor.commit();
    }

    public void setFaceRegistrationOpenListener(FaceRegistrationOpenListener faceRegistrationOpenListener) {
        faceController.setFaceRegistrationOpenListener(faceRegistrationOpenListener);
    }

    public void setFaceTransactionOpenListener(FaceTransactionOpenListener faceTransactionOpenListener) {
        faceController.setFaceTransactionOpenListener(faceTransactionOpenListener);
    }

}
