package com.mivefen.detectid_otp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Parcel;

import com.zaldedor.sdk.library.UCResult;
import com.zaldedor.sdk.library.UserControlException;
import com.zaldedor.sdk.ui.FPhiUserControlAndroid;
import com.zaldedor.sdk.ui.FPhiUserControlPermission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import didserver.DidServer;
import net.teldalix.did.DetectID;
import net.teldalix.did.application.Localization;
import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.face_auth.registration.FaceRegistrationActivity;
import net.teldalix.did.face_auth.transaction.FaceAuthenticationActivity;
import net.teldalix.did.face_auth.transaction.FaceAuthenticationLivenessActivity;
import net.teldalix.did.push_auth.PushAuthController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Face registration and authentication as the user goes through them: the server's push, the
 * notification, the capture on the (shadow) front camera fed with frames, the server's answer.
 * Native graphics: the capture turns its frames into images (JPEG, crop, rotation).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceTest {
    /**
     * Size of every synthetic preview frame in pixels.
     */
    private static final int WIDTH = 640, HEIGHT = 480;
    /**
     * Built once and shared. PICTURE and BLINK have the same face luma (200 over 120) and differ
     * only in closed eyes. OTHER_PICTURE swaps the brightness (110 over 210), and NO_FACE is
     * background only.
     */
    private static final byte[] PICTURE = face(200, 120, false), BLINK = face(200, 120, true),
            OTHER_PICTURE = face(110, 210, false), NO_FACE = face(0, 0, false);

    private Application app;
    private Localization texts;
    private DidServer server;
    private String code;
    /**
     * The answer capture() gives to the camera-permission activity; a test sets it to denied
     * before capturing.
     */
    private int cameraAnswer = PackageManager.PERMISSION_GRANTED;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        app = RuntimeEnvironment.getApplication();
        texts = new Localization(app);
        server = AppHost.server();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // A front camera with id 0 and orientation 270 is registered with the shadow camera, so
        // that the capture finds a front camera to open.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        // Registered last, after the camera is set up; code identifies this account in every
        // request the tests ask the server to build.
        code = AppHost.register("Bank");
    }

    @Test
    public void registrationKeepsTheTemplateAndTheAccountShowsFace() throws Exception {
        ShadowAlertDialog shown = enrol();

        DidServer.Answer answer = AppHost.lastAnswer();
        // Checks the kind of request, the server's reply and the FACETEMPLATES field in one
        // string.
        assertEquals("face-registration 1020 1", answer.kind + " " + answer.reply + " " + answer.fields.get("FACETEMPLATES"));
        assertEquals(texts.faceRegistered, shown.getMessage().toString());
        // The account details list face authentication among the services once the template is
        // kept.
        String services = AccountsTest.text(AccountsTest.details(DetectID.sdk(app).getAccounts().get(0)), R.id.TextServices);
        assertTrue(services, services.contains(app.getString(R.string.face_authentication)));
    }

    @Test
    public void authenticationIsAnsweredByTheEnrolledPicture() throws Exception {
        // Before any enrolment the server answers 1011 and the dialog shows
        // IdentifierNotExistAuthFace, whose text must not mention voice.
        AppHost.receive(server.faceAuthenticationRequest(code, false));
        capture(tap(FaceAuthenticationActivity.class), PICTURE, PICTURE, PICTURE);
        assertEquals("face-authentication 1011", AppHost.lastAnswer().kind + " " + AppHost.lastAnswer().reply);
        String message = dialogOf(FaceAuthenticationActivity.class).getMessage().toString();
        assertEquals(texts.IdentifierNotExistAuthFace, message);
        assertFalse(message, message.contains("voice"));

        // After enrolment the same picture gets 1020, the success text and a
        // BIOMETRIC_AUTHENTICATION_SUCCESS status on the last face transaction.
        enrol();
        AppHost.receive(server.faceAuthenticationRequest(code, false));
        capture(tap(FaceAuthenticationActivity.class), PICTURE, PICTURE, PICTURE);
        assertEquals("face-authentication 1020", AppHost.lastAnswer().kind + " " + AppHost.lastAnswer().reply);
        assertEquals(texts.faceAuthenticated, dialogOf(FaceAuthenticationActivity.class).getMessage().toString());
        assertEquals(TransactionInfo.TransactionStatus.BIOMETRIC_AUTHENTICATION_SUCCESS,
                PushAuthController.getInstance(app).getLastDIDtransactionInfo(TransactionInfo.TransactionType.FACE_AUTENTICATION).status);

        AppHost.receive(server.faceAuthenticationRequest(code, false));
        // A differently lit face is refused with 1010 and the failure text.
        capture(tap(FaceAuthenticationActivity.class), OTHER_PICTURE, OTHER_PICTURE, OTHER_PICTURE);
        assertEquals("face-authentication 1010", AppHost.lastAnswer().kind + " " + AppHost.lastAnswer().reply);
        assertEquals(texts.faceAuthenticatedFailed, dialogOf(FaceAuthenticationActivity.class).getMessage().toString());
    }

    @Test
    public void livenessIsSentForAMovingFaceAndRefusedForAStillPhoto() throws Exception {
        enrol();
        AppHost.receive(server.faceAuthenticationRequest(code, true));
        // Open, closed, open eyes: the liveness request is sent and answered with
        // authenticationFactor 5.
        capture(tap(FaceAuthenticationLivenessActivity.class), PICTURE, BLINK, PICTURE);
        assertEquals("face-liveness-authentication 1020 5", AppHost.lastAnswer().kind + " " + AppHost.lastAnswer().reply + " " + AppHost.lastAnswer().fields.get("authenticationFactor"));
        assertEquals(texts.faceAuthenticated, dialogOf(FaceAuthenticationLivenessActivity.class).getMessage().toString());

        // Three still frames give the retry dialog instead, and the server's answer count stays at
        // this size, so nothing was sent.
        int sent = server.answers().size();
        AppHost.receive(server.faceAuthenticationRequest(code, true));
        capture(tap(FaceAuthenticationLivenessActivity.class), PICTURE, PICTURE, PICTURE);
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(texts.faceLivenessUnsuccess, shadowOf(retry).getMessage().toString());
        assertEquals(texts.retry, retry.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals(sent, server.answers().size());
    }

    @Test
    public void aCaptureThatFindsNoFaceTimesOutWithARetryDialog() throws Exception {
        AppHost.receive(server.faceRegistrationRequest(code));
        // Two empty frames leave the capture running, so capture() advances the clock a minute
        // until it times out.
        capture(tap(FaceRegistrationActivity.class), NO_FACE, NO_FACE);

        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(texts.faceregisteredTitle + ": " + texts.faceTimeOutError, shadowOf(retry).getTitle() + ": " + shadowOf(retry).getMessage());
        // The retry button starts a new capture activity.
        retry.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        started(FPhiUserControlAndroid.class);
    }

    @Test
    public void aDeniedCameraIsReportedAsSuch() throws Exception {
        // Set before capture() runs, so the permission activity gets a denial.
        cameraAnswer = PackageManager.PERMISSION_DENIED;
        AppHost.receive(server.faceRegistrationRequest(code));
        capture(tap(FaceRegistrationActivity.class));

        assertEquals(texts.faceCameraPermissionError, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aCaptureErrorKeepsItsMessageWhenItsResultIsDelivered() {
        // The capture's result carries its error inside a UCResult extra.
        Intent result = new Intent().putExtra("result", new UCResult(new UserControlException(app.getString(R.string.fphiuc_error_extractor_configuration))));
        // The system hands an activity's result over as a parcel.
        Parcel parcel = Parcel.obtain();
        // The intent is written, rewound to position 0 and read back; without the rewind the read
        // would start at the end of the data.
        result.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        // The message must survive the round trip through the parcel.
        UCResult read = delivered.getParcelableExtra("result");
        assertEquals(app.getString(R.string.fphiuc_error_extractor_configuration), read.getException().getMessage());
    }

    /** The face registration as the user goes through it; returns the dialog with the answer. */
    private ShadowAlertDialog enrol() throws Exception {
        AppHost.receive(server.faceRegistrationRequest(code));
        capture(tap(FaceRegistrationActivity.class), PICTURE, PICTURE, PICTURE);
        return dialogOf(FaceRegistrationActivity.class);
    }

    /** The user taps the newest notification (auto-cancel: the others go with it). */
    private <T extends Activity> T tap(Class<T> type) {
        // Only the last notification posted is used; cancelAll() then removes all of them, as an
        // auto-cancel tap would.
        NotificationManager manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        Intent intent = shadowOf(notifications.get(notifications.size() - 1).contentIntent).getSavedIntent();
        manager.cancelAll();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built from the notification's saved intent and must be of the expected
        // type.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The capture that the face activity started: the user answers for the camera, the front camera
     * shows the frames, then (if the capture is still on) the user waits until it gives up; its
     * result goes back to the face activity.
     */
    private void capture(Activity face, byte[]... frames) {
        // The request is kept so the capture's result can be sent back to the face activity at the
        // end.
        Intent request = started(FPhiUserControlAndroid.class);
        ActivityController<FPhiUserControlAndroid> capture = Robolectric.buildActivity(FPhiUserControlAndroid.class, request).setup();
        ShadowActivity host = shadowOf(capture.get());

        // The capture itself starts a permission activity; it is answered with request code 2000
        // and cameraAnswer.
        Intent asked = started(FPhiUserControlPermission.class);
        FPhiUserControlPermission permission = Robolectric.buildActivity(FPhiUserControlPermission.class, asked).setup().get();
        permission.onRequestPermissionsResult(2000, new String[] {Manifest.permission.CAMERA}, new int[] {cameraAnswer});
        // The capture is paused and stopped, receives the permission result, then restarts and
        // resumes, as it would after an activity on top of it returns.
        capture.pause().stop();
        host.receiveResult(asked, shadowOf(permission).getResultCode(), shadowOf(permission).getResultIntent());
        capture.restart().resume();

        // The capture's private camera field is read by reflection so that frames can be pushed
        // through its preview callback.
        Camera camera = ReflectionHelpers.getField(capture.get(), "camera");
        for (byte[] frame : frames)
            shadowOf(camera).invokePreviewCallback(frame);
        // If the frames did not end the capture, for example when no face was found, the main
        // looper's clock is moved on one minute so the capture gives up.
        if (!capture.get().isFinishing())
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // The capture's result goes to the face activity under its original request, then
        // background work runs.
        shadowOf(face).receiveResult(request, host.getResultCode(), host.getResultIntent());
        AppHost.idle();
    }

    /** The next activity started of this type (others started meanwhile are passed over). */
    private Intent started(Class<?> type) {
        Intent intent;
        // Starts with no component or of another class are dropped. If the queue runs out, intent
        // is null and assertNotNull fails with the class name.
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent != null && (intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName())));
        assertNotNull(type.getName(), intent);
        return intent;
    }

    /** The face activity relaunched with the server's answer, and the dialog it shows. */
    private ShadowAlertDialog dialogOf(Class<? extends Activity> type) {
        // The face activity is built again from its next start, which carries the server's answer,
        // and the newest dialog is what it showed.
        Robolectric.buildActivity(type, started(type)).setup();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * An NV21 frame: a dark background and a face whose upper half has luma top and lower half
     * bottom (0 and 0: no face), with two eyes that are dark when closed.
     */
    private static byte[] face(int top, int bottom, boolean eyesClosed) {
        // 640 * 480 * 3 / 2 = 460800 bytes: 307200 luma bytes, one per pixel, followed by 153600
        // interleaved chroma bytes.
        byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
        // Fills everything with dark luma 30; the next line overwrites the chroma part.
        Arrays.fill(frame, (byte) 30);
        // A chroma of 128 means no color, so the frame is gray.
        Arrays.fill(frame, WIDTH * HEIGHT, frame.length, (byte) 128);
        // top == 0 gives a frame without a face; NO_FACE passes 0 for both values.
        if (top == 0)
            return frame;
        // The face is the rectangle of rows 120 to 399 and columns 220 to 419, 280 by 200 pixels.
        // Rows below 260 are the upper half, 140 rows each way.
        for (int y = 120; y < 400; y++) {
            for (int x = 220; x < 420; x++) {
                // The eyes are rows 190 to 219 in columns 250 to 299 and 340 to 389, two patches
                // of 50 by 30 in the upper half.
                boolean eye = y >= 190 && y < 220 && (x >= 250 && x < 300 || x >= 340 && x < 390);
                // Luma byte of pixel (x, y) is at y * WIDTH + x. For example, (300, 150) lands at
                // 96300 and gets top, while (260, 200) is an eye and gets 60 when closed. A value
                // such as 200 is stored as byte -56, the same bits.
                frame[y * WIDTH + x] = (byte) (eye && eyesClosed ? 60 : y < 260 ? top : bottom);
            }
        }
        return frame;
    }
}
