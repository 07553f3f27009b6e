package com.mivefen.detectid_otp;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.mivefen.detectid_otp.accounts.AccountInformationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import didserver.DidServer;
import net.teldalix.did.DetectID;
import net.teldalix.did.application.Localization;
import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.camera.Camera2Preview;
import net.teldalix.did.common.camera.CameraDriver;
import net.teldalix.did.common.camera.CameraListener;
import net.teldalix.did.common.camera.CameraPreview;
import net.teldalix.did.common.registration.agreement.AgreementActivity;
import net.teldalix.did.common.registration.qr.QRCodeDeviceRegistrationActivity;
import net.teldalix.did.qr_auth.transaction.QRCodeScanActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** QR scanning with the (shadow) back camera: registration by QR, and the app's scanner for QR transactions. */
@RunWith(RobolectricTestRunner.class)
public class CameraScanTest {

    private Application app;
    private DidServer server;

    /**
     * The order matters: reset() nulls the SDK's statics and reruns the application's onCreate, so
     * it comes before anything reads the application or the SDK.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        app = RuntimeEnvironment.getApplication();
        server = AppHost.server();
        // Installed in every test before any scan activity is built, so each Camera2Preview the
        // tests look up is driven by CameraDriver.
        CameraDriver.install();
        // Granted here so scan activities open their camera; the permission tests deny it again
        // before they click.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void registrationQRCodeAndPlainUrlRegisterAccounts() throws Exception {
        // Runs the started GCM registration service first, which stores registration_id before the
        // scanned URL is registered.
        AppHost.gcmRegistration();
        String code = server.newCode();
        IntroAccountActivity intro = Robolectric.buildActivity(IntroAccountActivity.class).setup().get();
        intro.findViewById(R.id.buttonAddQR).performClick();
        QRCodeDeviceRegistrationActivity scan = AccountsTest.open(next());
        // The scanned text is JSON whose "u" carries the registration URL, with "l" set to 0. The
        // agreement test sends the same shape with 1 and gets the agreement screen instead.
        show(scan, "{\"u\":\"" + server.registrationUrl("Bank", code) + "\",\"l\":0}");
        AppHost.idle();

        assertTrue(scan.isFinishing());
        assertEquals(new Localization(app).succesDeviceRegister, ShadowToast.getTextOfLatestToast());
        List<DidServer.Answer> answers = server.answers();
        // Code and reply of the newest server answer are compared as one string, so a failure
        // shows both.
        assertEquals(code + " 950", answers.get(answers.size() - 1).code + " " + answers.get(answers.size() - 1).reply);
        Account account = DetectID.sdk(app).getAccounts().get(0);
        assertEquals("Bank 1", account.organizationName + " " + account.registrationMethod);
        // After a successful scan the next activity started is MainActivity.
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());

        // A second path: the SDK's own entry point opens the scan, and a bare URL without the JSON
        // wrapper also registers, adding the account at index 1 after "Bank".
        DetectID.sdk(app).deviceRegistrationByQRCode();
        show(AccountsTest.<Activity>open(next()), server.registrationUrl("Shop", server.newCode()));
        AppHost.idle();
        assertEquals("Shop", DetectID.sdk(app).getAccounts().get(1).organizationName);
    }

    @Test
    public void registrationQRCodeWithAgreementOpensTheAgreement() throws Exception {
        AppHost.gcmRegistration();
        // The agreement URL wraps a normal registration URL.
        String agreementUrl = server.agreementUrl(server.registrationUrl("Bank", server.newCode()));
        DetectID.sdk(app).deviceRegistrationByQRCode();
        QRCodeDeviceRegistrationActivity scan = AccountsTest.open(next());
        show(scan, "{\"u\":\"" + agreementUrl + "\",\"l\":1}");

        // Scanning it starts AgreementActivity with the URL in the "agreementURL" extra and
        // finishes the scan.
        Intent agreement = next();
        assertEquals(AgreementActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals(agreementUrl, agreement.getStringExtra("agreementURL"));
        assertTrue(scan.isFinishing());
        // Even after all background work has run there are no accounts, so scanning the agreement
        // code alone registers nothing.
        AppHost.idle();
        assertEquals(0, DetectID.sdk(app).getAccounts().size());
    }

    @Test
    public void scannerReturnsTheTextOfTheQRCode() throws Exception {
        String code = AppHost.register("Bank");
        // The transaction text is built by the server for the account that register() just
        // created, identified by its code.
        String transaction = server.qrTransaction(code, "Payment", "Pay 10 EUR to Shop");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BarcodeCaptureActivity capture = scanner(main);
        show(capture, transaction);

        assertTrue(capture.isFinishing());
        // The scanner finishes with SUCCESS and puts a Barcode parcelable under "Barcode" whose
        // displayValue is the scanned text.
        assertEquals(CommonStatusCodes.SUCCESS, shadowOf(capture).getResultCode());
        Barcode barcode = shadowOf(capture).getResultIntent().getParcelableExtra("Barcode");
        assertEquals(transaction, barcode.displayValue);
        // Cleared so that next() below sees only what MainActivity starts in answer to the result.
        shadowOf(app).clearNextStartedActivities();
        // Hands the scanner's result to MainActivity as the system would, with the scanner's own
        // intent as the request.
        shadowOf(main).receiveResult(capture.getIntent(), shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals(QRCodeCustomTransactionActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void scannerReturnsNothingWithoutAQRCode() throws Exception {
        AppHost.register("Bank");
        BarcodeCaptureActivity capture = scanner(Robolectric.buildActivity(MainActivity.class).setup().get());
        // null shows a frame with a blank code, so the scanner stays open and sets no result.
        show(capture, null);

        assertFalse(capture.isFinishing());
        assertNull(shadowOf(capture).getResultIntent());
    }

    @Test
    public void sdkScannerOpensTheTransactionOfTheCode() throws Exception {
        String code = AppHost.register("Bank");
        // Cleared so that next() returns the activity started by the SDK call, not one left from
        // the registration.
        shadowOf(app).clearNextStartedActivities();
        DetectID.sdk(app).QR_API.scanQRCodeTransactionCode(DetectID.sdk(app).getAccounts().get(0));
        QRCodeScanActivity scan = AccountsTest.open(next());
        show(scan, server.qrTransaction(code, "Payment", "Pay 10 EUR to Shop"));

        assertTrue(scan.isFinishing());
        assertEquals(QRCodeCustomTransactionActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void cameraGrantAfterTheQRButtonOpensTheScanner() throws Exception {
        // Denied before the clicks so that the QR buttons have to ask for it.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        AppHost.register("Bank");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).getNextStartedActivityForResult(); // the nickname question after the registration
        AccountInformationActivity details = AccountsTest.details(DetectID.sdk(app).getAccounts().get(0));
        // The same flow is checked on the main screen and on the account details. Each round ends
        // by denying the camera again, so the second activity asks as well.
        for (Activity activity : new Activity[] {main, details}) {
            activity.findViewById(R.id.buttonQRCode).performClick();
            assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
            // The test grants the permission and then delivers the answer itself, with the request
            // code the button asked with.
            activity.onRequestPermissionsResult(2, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});

            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            // The scanner is started for a result with request code 9001, compared together with
            // its class in one string.
            assertEquals(BarcodeCaptureActivity.class.getName() + " 9001", started.intent.getComponent().getClassName() + " " + started.requestCode);
            // Drains every remaining start; none may be the SDK's QR registration scan.
            for (Intent other; (other = next()) != null; )
                assertFalse(new ComponentName(app, QRCodeDeviceRegistrationActivity.class).equals(other.getComponent()));
            shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        }
    }

    @Test
    public void withoutTheCameraGrantTheScanOpensNoCameraEvenWithStorageGranted() throws Exception {
        AppHost.gcmRegistration();
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DetectID.sdk(app).deviceRegistrationByQRCode();
        QRCodeDeviceRegistrationActivity scan = AccountsTest.open(next());

        // With the camera denied, granting storage must not make the scan activity build a
        // Camera2Preview.
        assertNull(AccountsTest.find(scan.getWindow().getDecorView(), Camera2Preview.class, null));
    }

    @Test
    public void legacyCameraReadsTheFirstQRCodeOnceAndIsReleased() throws Exception {
        // Collects every value the preview reports, so the test can check how many times it was
        // called.
        final List<String> read = new ArrayList<String>();
        CameraPreview preview = new CameraPreview(app, new CameraListener() {
            @Override
            public void readCameraData(String data) {
                read.add(data);
            }
        });
        // Two codes are shown to the legacy preview, yet only "first" is read: it stops after the
        // first code it reads.
        Camera camera = CameraDriver.showLegacy(preview, null, "first", "second");
        assertEquals(Arrays.asList("first"), read);
        preview.releaseCamera();
        // releaseCamera() must release the camera that showLegacy opened.
        assertTrue(shadowOf(camera).isReleased());
    }

    /** The camera of the scan activity shows a frame with the QR code of text (a blank one when null). */
    private static void show(Activity scan, String text) throws Exception {
        // Finds the Camera2Preview in the scan activity's view tree and hands it the frame for
        // text.
        CameraDriver.show(AccountsTest.find(scan.getWindow().getDecorView(), Camera2Preview.class, null), text);
    }

    /** The app's scanner, as the QR button of MainActivity (one account) opens it. */
    private BarcodeCaptureActivity scanner(MainActivity main) throws Exception {
        main.findViewById(R.id.buttonQRCode).performClick();
        Intent intent;
        // Skips activities started for other reasons until the scanner's request. If none is left,
        // getNextStartedActivityForResult() returns null and the loop fails with a
        // NullPointerException.
        while (!BarcodeCaptureActivity.class.getName().equals((intent = shadowOf(main).getNextStartedActivityForResult().intent).getComponent().getClassName()))
            ;
        // The scanner is asked to autofocus.
        assertTrue(intent.getBooleanExtra("AutoFocus", false));
        return AccountsTest.open(intent);
    }

    private Intent next() {
        // Each call removes and returns the oldest activity start that the application has not yet
        // handed out, or null if there is none.
        return shadowOf(app).getNextStartedActivity();
    }
}
