/*
 * Drives registration by code against a local test server, reached through AppHost, and checks its
 * results. After one registration there is a single account with push, QR and OTP enabled. A token
 * is stored under the organization name, and three key files are stored under a client id built
 * from the account. The app shows a success toast and starts MainActivity. Reusing the same code
 * keeps that single account and shows the code-used toast. The server's last two answers pair the
 * original and repeated attempts with the same device fingerprint.
 */
package com.mivefen.detectid_otp;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import didserver.DidServer;
import net.teldalix.did.DetectID;
import net.teldalix.did.application.ConnectionHelper;
import net.teldalix.did.application.DeviceRecognition;
import net.teldalix.did.application.EncryptHelper;
import net.teldalix.did.application.Localization;
import net.teldalix.did.common.account.Account;
import net.teldalix.did.otp_auth.TokenController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Reset runs before the application is read, so each test starts from whatever state
        // AppHost.reset leaves.
        AppHost.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void registersByCodeThenRefusesTheUsedCode() throws Exception {
        String code = AppHost.register("Bank");

        List<Account> accounts = DetectID.sdk(app).getAccounts();
        assertEquals(1, accounts.size());
        Account account = accounts.get(0);
        assertEquals("Bank", account.organizationName);
        assertTrue(account.activePushAuth && account.activeQRAuth && account.activeOTPAuth);
        assertEquals("Bank", TokenController.getInstance(app).getTokenByAccount(account).clientName);
        // The key files live under a client id made of the organization name, a dash and the
        // registration date, e.g. "Bank-" followed by the date; the lookups below pass the same
        // id.
        String clientId = account.organizationName + "-" + account.registrationDate;
        EncryptHelper keys = new EncryptHelper(app);
        assertNotNull(keys.readRSAPrivateKeyFromFile(clientId, "DevicePrivateKeyFileName"));
        assertNotNull(keys.readRSAPublicKeyFromFile(clientId, "DIDPublicKeyFileName"));
        assertNotNull(keys.readDSAPublicKeyFromFile(clientId, "DIDSignPublicKeyFileName"));
        assertEquals(new Localization(app).succesDeviceRegister, ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        DidServer server = AppHost.server();
        // Registers again with the code already consumed by AppHost.register; idle lets the work
        // that follows finish before the checks.
        DetectID.sdk(app).deviceRegistrationByCode(server.registrationUrl("Bank", code));
        AppHost.idle();

        assertEquals(1, DetectID.sdk(app).getAccounts().size());
        assertEquals(new Localization(app).codeUsed, ShadowToast.getTextOfLatestToast());
        List<DidServer.Answer> answers = server.answers();
        // The second-to-last answer is expected to be the first registration (reply 950) and the
        // last one the refused repeat (reply 945), both for the same code.
        DidServer.Answer first = answers.get(answers.size() - 2), second = answers.get(answers.size() - 1);
        assertEquals(code + " 950 " + code + " 945", first.code + " " + first.reply + " " + second.code + " " + second.reply);
        // Equal fingerprints in both requests show the device fingerprint is stable between
        // registrations.
        assertEquals(first.fields.get("fingerprint"), second.fields.get("fingerprint"));
    }

    @Test
    public void readsTheBodyOfAStatus500Answer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back from getAddress() to build
        // the URL.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            byte[] body = "{\"responseCodeType\":\"99\"}".getBytes(StandardCharsets.UTF_8);
            // Status 500 with a body; the helper must still hand back the body rather than lose it
            // on the error status.
            exchange.sendResponseHeaders(500, body.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
        });
        failing.start();
        try {
            String url = "http://127.0.0.1:" + failing.getAddress().getPort() + "/register";
            // The expected value ends in a newline, since the helper returns the body line
            // followed by "\n".
            assertEquals("{\"responseCodeType\":\"99\"}\n", new ConnectionHelper(app).postDeviceRegister(url, "{}"));
        } finally {
            failing.stop(0);
        }
    }

    @Test
    public void deviceIdsDoNotDependOnCallOrder() throws Exception {
        DeviceRecognition device = DeviceRecognition.getInstance(app);
        // Calling getDeviceFingerprint first sets up the order whose effect the final assertion
        // rules out.
        device.getDeviceFingerprint();
        String shared = device.getDeviceSharedFingerprint();
        assertEquals(64, device.getDevicesyncID().length());
        AppHost.reset();
        // After the reset, the shared fingerprint is read without calling getDeviceFingerprint
        // first, and it must still equal the earlier value.
        assertEquals(shared, DeviceRecognition.getInstance(app).getDeviceSharedFingerprint());
    }
}
