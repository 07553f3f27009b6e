package com.mivefen.detectid_otp;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import didserver.DidServer;
import net.teldalix.did.DetectID;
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
        String clientId = account.organizationName + "-" + account.registrationDate;
        EncryptHelper keys = new EncryptHelper(app);
        assertNotNull(keys.readRSAPrivateKeyFromFile(clientId, "DevicePrivateKeyFileName"));
        assertNotNull(keys.readRSAPublicKeyFromFile(clientId, "DIDPublicKeyFileName"));
        assertNotNull(keys.readDSAPublicKeyFromFile(clientId, "DIDSignPublicKeyFileName"));
        assertEquals(new Localization(app).succesDeviceRegister, ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        DidServer server = AppHost.server();
        DetectID.sdk(app).deviceRegistrationByCode(server.registrationUrl("Bank", code));
        AppHost.idle();

        assertEquals(1, DetectID.sdk(app).getAccounts().size());
        assertEquals(new Localization(app).codeUsed, ShadowToast.getTextOfLatestToast());
        List<DidServer.Answer> answers = server.answers();
        DidServer.Answer first = answers.get(answers.size() - 2), second = answers.get(answers.size() - 1);
        assertEquals(code + " 950 " + code + " 945", first.code + " " + first.reply + " " + second.code + " " + second.reply);
        assertEquals(first.fields.get("fingerprint"), second.fields.get("fingerprint"));
    }
}
