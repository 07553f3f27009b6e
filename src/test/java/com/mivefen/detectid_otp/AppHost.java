package com.mivefen.detectid_otp;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;

import didserver.DidServer;
import net.teldalix.did.DetectID;
import net.teldalix.did.playservice.GCMRegistrationIntentServices;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in the tests: the server stand-in, fresh SDK state per test, the looper and
 * background work, and the registration of an account as the app does it.
 */
public final class AppHost {

    /** Classes whose static references (singletons, remembered activities) outlive a test. */
    private static final String[] STATICS = {
            "net.teldalix.did.DetectID",
            "net.teldalix.did.push_auth.PushAuthController",
            "net.teldalix.did.common.registration.RegistrationController",
            "net.teldalix.did.common.registration.agreement.AgreementBroadcast",
            "net.teldalix.did.common.account.AccountController",
            "net.teldalix.did.common.touchid.TouchIDController",
            "net.teldalix.did.otp_auth.TokenController",
            "net.teldalix.did.otp_auth.ocra.OcraController",
            "net.teldalix.did.playservice.GCMController",
            "net.teldalix.did.application.pinning.HttpsConnectionManager",
            "net.teldalix.did.application.db.DetectIDDBHelper$DBHelper",
            "net.teldalix.did.application.DeviceRecognition",
            "net.teldalix.did.application.ForegroundActivityAnalyzer",
            "net.teldalix.did.face_auth.FacePushController",
            "net.teldalix.did.face_auth.FaceAuthenticationController",
            "net.teldalix.did.voice_auth.VoicePushController",
            "net.teldalix.did.voice_auth.VoiceAuthenticationController",
            "net.teldalix.did.voice_auth.RecordManager",
            "net.teldalix.did.qr_auth.QRCodeAuthController",
            "com.zaldedor.sdk.library.Singleton",
            "com.zaldedor.sdk.ui.FPhiUserControlBase",
            "com.mivefen.detectid_otp.DIDApplication",
            "com.mivefen.detectid_otp.MainActivity",
            "com.mivefen.detectid_otp.IntroAccountActivity",
    };

    private static DidServer server;
    private static PausedExecutorService background;

    private AppHost() {
    }

    /** The server stand-in, one per JVM, with the app's OTP seed key. */
    public static DidServer server() throws Exception {
        if (server == null)
            server = DidServer.start(RuntimeEnvironment.getApplication().getString(R.string.otp_seed_key));
        return server;
    }

    /**
     * Call in @Before. Robolectric makes a new Application for each test but keeps static fields, so
     * the app's onCreate has just run against the last test's singletons: this nulls them, holds
     * AsyncTasks for idle(), and runs onCreate again on fresh ones.
     */
    public static void reset() throws Exception {
        for (String name : STATICS) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** Runs the main looper and the AsyncTasks they start, until nothing is left. */
    public static void idle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        main.idle();
        while (background != null && background.runAll() > 0)
            main.idle();
    }

    /**
     * Registers a new account of org with the server, as the app does: the GCM registration service
     * that the app started is run (the host's part), then DetectID registers the URL. Returns the code.
     */
    public static String register(String org) throws Exception {
        gcmRegistration();
        String code = server().newCode();
        DetectID.sdk(RuntimeEnvironment.getApplication()).deviceRegistrationByCode(server().registrationUrl(org, code));
        idle();
        return code;
    }

    /** Runs the GCM registration service that the app started (the host's part): it stores registration_id. */
    public static void gcmRegistration() {
        Application app = RuntimeEnvironment.getApplication();
        idle();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (GCMRegistrationIntentServices.class.getName().equals(started.getComponent().getClassName()))
                Robolectric.buildIntentService(GCMRegistrationIntentServices.class, started).create().handleIntent();
        }
        idle();
    }

    /** GCM's part: the app's listener service gets the server's data message. */
    public static void receive(Map<String, String> message) {
        Robolectric.buildService(GCMBroadcast.class).create().get().onMessageReceived(DIDApplication.PROJECT_ID, bundle(message));
        idle();
    }

    /** The last request that the server stand-in decrypted. */
    public static DidServer.Answer lastAnswer() throws Exception {
        List<DidServer.Answer> answers = server().answers();
        return answers.get(answers.size() - 1);
    }

    /** A GCM data message as the Bundle that GcmListenerService.onMessageReceived gets. */
    public static Bundle bundle(Map<String, String> message) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : message.entrySet())
            bundle.putString(entry.getKey(), entry.getValue());
        return bundle;
    }
}
