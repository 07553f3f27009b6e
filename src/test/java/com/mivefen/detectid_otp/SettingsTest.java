/*
 * Checks the per-account PIN and fingerprint guards through the real screens. setUp registers one
 * "Bank" account and opens its details screen, from which settings() reaches the settings screen.
 * pin() fills the three password fields, presses the action button and checks the toast. answer()
 * types into whatever PIN dialog is open and presses OK. All state lives in the "preferences"
 * file, under keys that start with the account prefix held in id, plus the global
 * push_fingerp_validate_enable flag. Each test reads these keys to confirm what the screens did.
 */
package com.mivefen.detectid_otp;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.mivefen.detectid_otp.accounts.AccountInformationActivity;
import com.mivefen.detectid_otp.accounts.TokenAccountActivity;
import com.mivefen.detectid_otp.settings.SettingActivity;
import com.mivefen.detectid_otp.utils.EncryptHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import net.teldalix.did.DetectID;
import net.teldalix.did.application.Localization;
import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.touchid.TouchIDAuthenticationActivity;

import static com.mivefen.detectid_otp.AccountsTest.details;
import static com.mivefen.detectid_otp.AccountsTest.find;
import static com.mivefen.detectid_otp.AccountsTest.open;
import static com.mivefen.detectid_otp.AccountsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The per-account PIN and fingerprint settings, the fingerprint screen, and About. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Application app;
    private SharedPreferences prefs;
    private AccountInformationActivity details;
    /**
     * Prefix of the per-account preference keys: organization name, dash, registration date, dash.
     * For example, "password" and "hasAutentication" follow it.
     */
    private String id;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        app = RuntimeEnvironment.getApplication();
        // Mode 0 is Context.MODE_PRIVATE; this is the preference file the app's settings write to.
        prefs = app.getSharedPreferences("preferences", 0);
        AppHost.register("Bank");
        Account account = DetectID.sdk(app).getAccounts().get(0);
        id = account.organizationName + "-" + account.registrationDate + "-";
        // The details helper from AccountsTest returns the account's AccountInformationActivity,
        // whose buttons the tests press.
        details = details(account);
        // Drops the activities started during registration, such as MainActivity, so
        // getNextStartedActivity only sees what each test starts.
        shadowOf(app).clearNextStartedActivities();
    }

    @Test
    public void pinSetInSettingsIsAskedBeforeTheToken() throws Exception {
        SettingActivity settings = settings();
        // An empty old PIN creates a PIN; the action button then switches to the change label.
        pin(settings, "", "1234", "1234", R.string.success_create_password_message);
        assertEquals(app.getString(R.string.change_pass_button), text(settings, R.id.buttonPassAction));

        // With a PIN set, the OTP button asks for it in a dialog instead of opening the token
        // straight away.
        details.findViewById(R.id.buttonOTP).performClick();
        answer("0000");
        assertEquals(app.getString(R.string.error_password_message), ShadowToast.getTextOfLatestToast());
        // A wrong PIN shows the error toast and starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        details.findViewById(R.id.buttonOTP).performClick();
        answer("1234");
        Intent token = shadowOf(app).getNextStartedActivity();
        assertEquals(TokenAccountActivity.class.getName(), token.getComponent().getClassName());
        // The token screen receives the organization name in the "activation" extra.
        assertEquals("Bank", token.getStringExtra("activation"));
    }

    @Test
    public void pinIsChangedAndRemovedOnlyWithTheOldPin() throws Exception {
        SettingActivity settings = settings();
        pin(settings, "", "1234", "1234", R.string.success_create_password_message);
        // A wrong old PIN is refused.
        pin(settings, "9999", "5678", "5678", R.string.error_password_message);
        // Repeating the current PIN is refused too, and the stored hash stays that of "1234".
        pin(settings, "1234", "1234", "1234", R.string.error_same_password_message);
        // The PIN is stored as its MD5 hash under the prefix plus "password", never as typed.
        assertEquals(EncryptHelper.getHashMD5("1234"), prefs.getString(id + "password", null));
        pin(settings, "1234", "5678", "5678", R.string.success_change_password_message);
        assertEquals(EncryptHelper.getHashMD5("5678"), prefs.getString(id + "password", null));

        ToggleButton enabled = (ToggleButton) settings.findViewById(R.id.toggleButtonPIN);
        // Tapping the checked toggle asks for the PIN before turning protection off.
        enabled.performClick();
        answer("1234");
        assertEquals(app.getString(R.string.error_password_message), ShadowToast.getTextOfLatestToast());
        // After the wrong PIN, both the toggle and the stored flag stay on.
        assertTrue(enabled.isChecked() && prefs.getBoolean(id + "hasAutentication", false));

        enabled.performClick();
        answer("5678");
        assertEquals(app.getString(R.string.success_remove_password_message), ShadowToast.getTextOfLatestToast());
        // The default of true means the flag must be stored as false, not just absent, while the
        // password key must be gone entirely.
        assertFalse(prefs.getBoolean(id + "hasAutentication", true) || prefs.contains(id + "password"));
        assertEquals(app.getString(R.string.create_pass_button), text(settings, R.id.buttonPassAction));
    }

    @Test
    public void fingerprintSwitchGuardsTheTokenWithTheFingerprintScreen() throws Exception {
        // The shadow reports a sensor with one enrolled fingerprint; with a PIN created, this
        // makes the enableTouch row visible.
        ShadowFingerprintManager reader = Shadow.extract(app.getSystemService(FingerprintManager.class));
        reader.setIsHardwareDetected(true);
        reader.setDefaultFingerprints(1);
        SettingActivity settings = settings();
        pin(settings, "", "1234", "1234", R.string.success_create_password_message);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.enableTouch).getVisibility());

        ToggleButton touch = (ToggleButton) settings.findViewById(R.id.ToggleButtonTouch);
        // Turning the fingerprint switch on needs no confirmation. It sets the account flag and
        // the global push flag, and stores the PIN flag as false, as the default of true in the
        // next line shows.
        touch.performClick();
        assertTrue(prefs.getBoolean(id + "has_touch_id", false) && prefs.getBoolean("push_fingerp_validate_enable", false));
        assertFalse(prefs.getBoolean(id + "hasAutentication", true));

        details.findViewById(R.id.buttonOTP).performClick();
        // The OTP button now starts the fingerprint screen instead of the PIN dialog; open builds
        // it from that intent.
        TouchIDAuthenticationActivity screen = open(shadowOf(app).getNextStartedActivity());
        reader.authenticationSucceeds();
        // Runs the main looper 300 ms ahead so the work that follows a successful read can run
        // before the screen is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(screen.isFinishing());
        assertEquals(TokenAccountActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Turning the switch off also goes through the fingerprint screen; cancelling there must
        // leave the switch on.
        touch.performClick();
        screen = open(shadowOf(app).getNextStartedActivity());
        // The cancel button is found by its localized label somewhere in the screen's view tree.
        find(screen.getWindow().getDecorView(), Button.class, new Localization(app).cancel).performClick();
        assertTrue(touch.isChecked() && prefs.getBoolean(id + "has_touch_id", false));

        touch.performClick();
        open(shadowOf(app).getNextStartedActivity());
        reader.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // A successful read turns the switch off and stores has_touch_id as false (the default of
        // true rules out a missing key), then turns the PIN guard back on.
        assertFalse(touch.isChecked() || prefs.getBoolean(id + "has_touch_id", true));
        assertTrue(prefs.getBoolean(id + "hasAutentication", false));
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        // Setting up MainActivity may start other screens, so the list is cleared before About is
        // pressed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(app).clearNextStartedActivities();
        main.findViewById(R.id.aboutButton).performClick();
        // The about screen shows the version label text followed by ": 1.0".
        assertEquals(app.getString(R.string.version) + ": 1.0", text(open(shadowOf(app).getNextStartedActivity()), R.id.productVersion));
    }

    /** The settings of the account, opened from its details. */
    private SettingActivity settings() throws Exception {
        // The setup button on the details screen starts SettingActivity; open builds it from that
        // intent.
        details.findViewById(R.id.buttonSetupPIN).performClick();
        return open(shadowOf(app).getNextStartedActivity());
    }

    /** Fills in the PIN form, presses its button and checks the toast. */
    private void pin(SettingActivity settings, String old, String pin, String repeat, int toast) {
        ((EditText) settings.findViewById(R.id.inputOldPass)).setText(old);
        ((EditText) settings.findViewById(R.id.inputNewPass)).setText(pin);
        ((EditText) settings.findViewById(R.id.inputRepetPass)).setText(repeat);
        // One press performs create, change or check, depending on the old-PIN field and whether a
        // PIN already exists.
        settings.findViewById(R.id.buttonPassAction).performClick();
        assertEquals(app.getString(toast), ShadowToast.getTextOfLatestToast());
    }

    /** Types the PIN into the dialog that asks for it, and presses OK. */
    private void answer(String pin) {
        // The PIN prompt is the latest alert dialog, and its custom view is the EditText typed
        // into.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(pin);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idle lets the work started by OK finish before the caller checks toasts or started
        // activities.
        AppHost.idle();
    }
}
