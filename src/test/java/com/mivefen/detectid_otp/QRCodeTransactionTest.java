/*
 * Runs QR transactions generated by the DidServer through the app in two ways. Either they are
 * scanned from the home screen, with the scanner's result faked as a Barcode holding the server's
 * text, or they are handed straight to QRCodeAuthController. Each test then presses a button on
 * the screen showing the transaction, going through a PIN or fingerprint step where one is set. It
 * checks the server's last recorded answer with assertAnswer, along with the toast shown. setUp
 * registers one account, grants the camera permission and clears the activities the registration
 * started.
 */
package com.mivefen.detectid_otp;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.mivefen.detectid_otp.utils.EncryptHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import didserver.DidServer;
import net.teldalix.did.DetectID;
import net.teldalix.did.application.Localization;
import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.touchid.TouchIDAuthenticationActivity;
import net.teldalix.did.common.touchid.TouchIDTransactionViewProperties;
import net.teldalix.did.qr_auth.QRCodeAuthController;
import net.teldalix.did.qr_auth.transaction.QRCodeTransactionActivity;
import net.teldalix.did.qr_auth.transaction.QRCodeTransactionViewProperties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * QR code transactions made by the server stand-in, scanned from the app's home screen, shown,
 * answered and recorded by the server.
 */
@RunWith(RobolectricTestRunner.class)
public class QRCodeTransactionTest {

    private Application app;
    private DidServer server;
    private Localization localization;
    /**
     * Registration code of the "Bank" account, used for every QR text and checked in each answer.
     */
    private String code;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        app = RuntimeEnvironment.getApplication();
        server = AppHost.server();
        localization = new Localization(app);
        code = AppHost.register("Bank");
        // Camera access is granted up front, so the home screen's QR button is exercised with the
        // permission in place.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app).clearNextStartedActivities();
    }

    private static MainActivity home() {
        // setup runs the full creation sequence, so the home screen's buttons respond.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Scans the server's code with the home screen's QR button; returns the screen that shows it. */
    private QRCodeCustomTransactionActivity scan(MainActivity main, String subject, String message) throws Exception {
        main.findViewById(R.id.buttonQRCode).performClick();
        ShadowActivity shadow = shadowOf(main);
        // The QR button starts the scanner for a result, so its intent is taken from the home
        // screen's shadow.
        Intent scanner = shadow.getNextStartedActivityForResult().intent;
        assertEquals(BarcodeCaptureActivity.class.getName(), scanner.getComponent().getClassName());
        Barcode barcode = new Barcode(server.qrTransaction(code, subject, message));
        // The scanner's answer is delivered by hand: SUCCESS, with the Barcode under the "Barcode"
        // extra.
        shadow.receiveResult(scanner, CommonStatusCodes.SUCCESS, new Intent().putExtra("Barcode", barcode));
        Intent shown = shadow.getNextStartedActivity();
        assertEquals(QRCodeCustomTransactionActivity.class.getName(), shown.getComponent().getClassName());
        // The transaction screen is built from the intent that the home screen started.
        return Robolectric.buildActivity(QRCodeCustomTransactionActivity.class, shown).setup().get();
    }

    private void assertAnswer(String authorized) {
        List<DidServer.Answer> answers = server.answers();
        // Only the most recent answer is checked; earlier answers in the same test are ignored.
        DidServer.Answer answer = answers.get(answers.size() - 1);
        // Kind, code, authorized, authentication factor and reply are joined with spaces; every
        // caller expects factor 2 and reply 955.
        assertEquals("qr " + code + " " + authorized + " 2 955",
                answer.kind + " " + answer.code + " " + answer.fields.get("authorized") + " "
                        + answer.fields.get("authenticationFactor") + " " + answer.reply);
    }

    @Test
    public void scannedCodeIsShownConfirmedAndAuthorizedByTheServer() throws Exception {
        MainActivity main = home();
        QRCodeCustomTransactionActivity shown = scan(main, "Payment", "Pay 10 EUR to Shop");

        assertEquals("Payment", AccountsTest.text(shown, R.id.qrTitleText));
        assertEquals("Pay 10 EUR to Shop", AccountsTest.text(shown, R.id.qrMessageText));
        // Only the offline code's length, six characters, is checked.
        assertEquals(6, AccountsTest.text(shown, R.id.qrOfflineCodeText).length());
        shown.findViewById(R.id.buttonConfirmQR).performClick();
        AppHost.idle();

        assertAnswer("true");
        assertEquals(localization.authorizedTransaction, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void codeScannedBeforeAnyScreenOpensTheAppsScreen() throws Exception {
        Account bank = DetectID.sdk(app).getAccounts().get(0);
        // No activity is running; the controller is given the scanned text directly.
        QRCodeAuthController.getInstance(app).QRAuthenticationProcess(bank, server.qrTransaction(code, "Payment", "Pay 10 EUR"));

        // The app's screen is still started, from the application context.
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(QRCodeCustomTransactionActivity.class.getName(), shown.getComponent().getClassName());
        Robolectric.buildActivity(QRCodeCustomTransactionActivity.class, shown).setup().get().findViewById(R.id.buttonConfirmQR).performClick();
        AppHost.idle();
        assertAnswer("true");
    }

    @Test
    public void declinedCodeIsRecordedFalse() throws Exception {
        MainActivity main = home();
        scan(main, "Payment", "Pay 10 EUR").findViewById(R.id.buttonDeclineQR).performClick();
        AppHost.idle();

        assertAnswer("false");
        assertEquals(localization.declinedTransaction, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void codeOfAnotherDeviceOrNoCodeIsRefused() throws Exception {
        // A second account, whose QR codes do not belong to the account passed below.
        String otherCode = AppHost.register("Other");
        shadowOf(app).clearNextStartedActivities();
        Account bank = DetectID.sdk(app).getAccounts().get(0);
        // Answer count before the loop; it must not grow.
        int answers = server.answers().size();

        // Two texts: a code made for the other account, and a text that is not a transaction at
        // all.
        for (String text : new String[]{server.qrTransaction(otherCode, "Payment", "Pay"), "http://example.org/"}) {
            // Reset so that each pass checks its own toast.
            ShadowToast.reset();
            QRCodeAuthController.getInstance(app).QRAuthenticationProcess(bank, text);
            AppHost.idle();
            assertEquals(localization.corruptedTransaction, ShadowToast.getTextOfLatestToast());
        }
        // Neither text starts a screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(answers, server.answers().size());
    }

    @Test
    public void pinComesFirstAndAWrongPinSendsNothing() throws Exception {
        Account bank = DetectID.sdk(app).getAccounts().get(0);
        String accountId = bank.organizationName + "-" + bank.registrationDate;
        // Marks the account as PIN-protected with the MD5 hash of 1234.
        app.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                .putBoolean(accountId + "-hasAutentication", true)
                .putString(accountId + "-password", EncryptHelper.getHashMD5("1234")).commit();
        MainActivity main = home();

        // A decline behind the PIN: a wrong PIN answers nothing, the right one declines.
        scan(main, "Payment", "Pay 10 EUR").findViewById(R.id.buttonDeclineQR).performClick();
        // The decline is held behind the PIN screen, which the home screen starts.
        QRCodeTransactionPINActivity pin = pinScreen(main);
        int answers = server.answers().size();
        enterPin(pin, "0000");
        assertEquals(app.getString(R.string.error_password_message), ShadowToast.getTextOfLatestToast());
        // The wrong PIN adds no answer.
        assertEquals(answers, server.answers().size());
        enterPin(pin, "1234");
        assertAnswer("false");

        // The next confirm behind the PIN is a confirm, not the last decline again.
        scan(main, "Payment", "Pay 20 EUR").findViewById(R.id.buttonConfirmQR).performClick();
        enterPin(pinScreen(main), "1234");
        assertAnswer("true");
    }

    private QRCodeTransactionPINActivity pinScreen(MainActivity main) {
        // The PIN screen is started from the home screen, so its intent is taken from the home
        // screen's shadow.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(QRCodeTransactionPINActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(QRCodeTransactionPINActivity.class, intent).setup().get();
    }

    private static void enterPin(QRCodeTransactionPINActivity pin, String text) {
        ((EditText) pin.findViewById(R.id.inputPIN)).setText(text);
        pin.findViewById(R.id.buttonPINOk).performClick();
        // Idles so any answer the PIN releases reaches the server before the checks.
        AppHost.idle();
    }

    @Test
    public void fingerprintStepComesBeforeTheAnswer() throws Exception {
        Account bank = DetectID.sdk(app).getAccounts().get(0);
        // Turns on the fingerprint flag for the account, under its organization name and
        // registration date.
        app.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                .putBoolean(bank.organizationName + "-" + bank.registrationDate + "-has_touch_id", true).commit();
        TouchIDTransactionViewProperties touch = new TouchIDTransactionViewProperties(app);
        // Makes QR transactions go through the fingerprint step.
        touch.activeQRCodeTransaction = true;
        DetectID.sdk(app).setTouchIDTransactionViewProperties(touch);
        // The fingerprint service reports hardware present and one enrolled fingerprint.
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        MainActivity main = home();
        int answers = server.answers().size();

        scan(main, "Payment", "Pay 10 EUR").findViewById(R.id.buttonConfirmQR).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(TouchIDAuthenticationActivity.class.getName(), intent.getComponent().getClassName());
        // The fingerprint screen must be created so that it starts listening for the
        // authentication below.
        Robolectric.buildActivity(TouchIDAuthenticationActivity.class, intent).setup();
        AppHost.idle();
        // No answer is sent before the fingerprint is accepted.
        assertEquals(answers, server.answers().size());

        fingerprints.authenticationSucceeds();
        // Runs main looper tasks due within the next second, then idles the host so the answer is
        // sent.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AppHost.idle();
        assertAnswer("true");
    }

    @Test
    public void defaultDialogShowsAndConfirmsTheCode() throws Exception {
        Account bank = DetectID.sdk(app).getAccounts().get(0);
        DetectID.sdk(app).QR_API.enableQRCodeTransactionDefaultDialog(true);
        // The app turns on the dialog's network check of the offline code, which needs the internet.
        QRCodeTransactionViewProperties properties = new QRCodeTransactionViewProperties(app);
        properties.enableOfflineCodeNetworkValidation = false;
        DetectID.sdk(app).QR_API.setQRCodeTransactionViewProperties(properties);
        QRCodeAuthController.getInstance(app).QRAuthenticationProcess(bank, server.qrTransaction(code, "Login", "Sign in at the bank"));

        Intent intent = shadowOf(app).getNextStartedActivity();
        // With the default dialog enabled, the SDK's own screen is started instead of the app's.
        assertEquals(QRCodeTransactionActivity.class.getName(), intent.getComponent().getClassName());
        QRCodeTransactionActivity dialog = Robolectric.buildActivity(QRCodeTransactionActivity.class, intent).setup().get();
        View content = dialog.getWindow().getDecorView();
        // Exactly one view shows each text.
        assertEquals(1, find(content, "Login").size());
        assertEquals(1, find(content, "Sign in at the bank").size());
        ((Button) find(content, "Confirm").get(0)).performClick();
        AppHost.idle();

        assertAnswer("true");
        assertEquals(localization.authorizedTransaction, ShadowToast.getTextOfLatestToast());
    }

    private static ArrayList<View> find(View view, String text) {
        ArrayList<View> found = new ArrayList<View>();
        // findViewsWithText collects every view under view whose text contains the given text,
        // ignoring case.
        view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }
}
