/*
 * Robolectric tests that drive the app's account screens end to end against the DidServer that
 * AppHost provides. They cover registration by code from the intro, main and SDK dialog screens
 * and through the agreement web page, then the account list, details, nickname editing and
 * removal. Each test starts from AppHost.reset(). next() takes the activities the app started,
 * open() builds them, and screen results are handed back by hand with receiveResult.
 */
package com.mivefen.detectid_otp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivefen.detectid_otp.accounts.AccountInformationActivity;
import com.mivefen.detectid_otp.accounts.ActivationAccountActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import didserver.DidServer;
import net.teldalix.did.DetectID;
import net.teldalix.did.application.Localization;
import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.registration.DeviceRegistrationActivity;
import net.teldalix.did.common.registration.agreement.AgreementActivity;
import net.teldalix.did.common.registration.agreement.AgreementBroadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registration from the app's screens, the agreement page, the account list, details, nickname and removal. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private Application app;
    private DidServer server;
    private Localization texts;

    /**
     * Runs before each test with AppHost.reset() first; texts holds the SDK's Localization strings
     * that toasts and labels are compared with.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        app = RuntimeEnvironment.getApplication();
        server = AppHost.server();
        texts = new Localization(app);
    }

    @Test
    public void firstRunRegistersFromTheIntroScreenAndAsksTheNickname() throws Exception {
        // The splash screen picks the first screen; with no account it starts
        // IntroAccountActivity, which next() picks up.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        IntroAccountActivity intro = open(next());
        // Done before the code is sent, so the answer's phoneId can be compared with the stored
        // registration_id preference.
        AppHost.gcmRegistration();
        String code = server.newCode();

        // The Add button opens the panel that holds the code field and the accept button.
        intro.findViewById(R.id.buttonAdd).performClick();
        ((EditText) intro.findViewById(R.id.inputPushCode)).setText(server.registrationUrl("Bank", code));
        intro.findViewById(R.id.buttonAcceptPushRegister).performClick();
        // The assertions below expect the registration to have completed by this point.
        AppHost.idle();

        assertEquals(texts.succesDeviceRegister, ShadowToast.getTextOfLatestToast());
        assertEquals(prefs().getString("registration_id", null), AppHost.lastAnswer().fields.get("phoneId"));
        // After registering, MainActivity opens and asks for a nickname, which nickname() answers;
        // the row then reads "Bank Daily".
        MainActivity main = open(next());
        nickname(main, "Daily");
        assertTrue(intro.isFinishing());
        assertEquals("Bank Daily", rows(main));
    }

    @Test
    public void secondAccountFromMainActivityGetsTheNewNickname() throws Exception {
        AppHost.register("Bank");
        // The first account's nickname question is answered here, so the later next() and
        // getNextStartedActivityForResult calls see only the second registration's activities.
        nickname(this.<MainActivity>open(next()), "Daily");

        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().findViewById(R.id.addTokenButton).performClick();
        ActivationAccountActivity activation = open(next());
        ((EditText) activation.findViewById(R.id.inputPushCode)).setText(server.registrationUrl("Shop", server.newCode()));
        activation.findViewById(R.id.buttonAcceptPushRegister).performClick();
        AppHost.idle();

        assertEquals(texts.succesDeviceRegister, ShadowToast.getTextOfLatestToast());
        MainActivity main = open(next());
        nickname(main, "Savings");
        assertEquals("Bank Daily|Shop Savings", rows(main));
        // With two accounts and no row chosen the account menu stays hidden, while a lone account
        // shows it, as detailsShowTheAccount checks.
        assertEquals(View.GONE, main.findViewById(R.id.accountMenu).getVisibility());
    }

    @Test
    public void emptyCodeShowsItsMessageAndRegistersNothing() throws Exception {
        AppHost.gcmRegistration();
        // Counted before, so the test shows that neither empty submission reached the server.
        int answers = server.answers().size();
        IntroAccountActivity intro = Robolectric.buildActivity(IntroAccountActivity.class).setup().get();
        intro.findViewById(R.id.buttonAdd).performClick();
        // Accept is pressed with the code field left at its empty starting text.
        intro.findViewById(R.id.buttonAcceptPushRegister).performClick();
        assertEquals(app.getString(R.string.error_code_empty_message), ShadowToast.getTextOfLatestToast());

        DetectID.sdk(app).displayDeviceRegistrationDialog();
        DeviceRegistrationActivity dialog = open(next());
        // The SDK dialog's views have no ids known here, so the button is found by its localized
        // caption, compared ignoring case.
        find(dialog.getWindow().getDecorView(), Button.class, texts.registrationAcceptButton).performClick();
        AppHost.idle();
        assertEquals(texts.registrationEmptyCodeMessage, ShadowToast.getTextOfLatestToast());
        assertEquals(0, DetectID.sdk(app).getAccounts().size());
        assertEquals(answers, server.answers().size());
    }

    @Test
    public void addTappedAgainWhileThePanelClosesOpensItWithItsForm() throws Exception {
        IntroAccountActivity intro = Robolectric.buildActivity(IntroAccountActivity.class).setup().get();
        View add = intro.findViewById(R.id.buttonAdd);
        // Three quick taps: open, close, then open again while the panel is closing. Idling the
        // looper for a second lets any animation end, and the form must then be shown.
        add.performClick();
        add.performClick();
        add.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertTrue(intro.findViewById(R.id.inputPushCode).isShown());
    }

    @Test
    public void sdkRegistrationDialogRegisters() throws Exception {
        AppHost.gcmRegistration();
        DetectID.sdk(app).displayDeviceRegistrationDialog();
        DeviceRegistrationActivity dialog = open(next());
        View content = dialog.getWindow().getDecorView();
        // The code field is the dialog's first EditText whose text is empty.
        find(content, EditText.class, "").setText(server.registrationUrl("Bank", server.newCode()));
        find(content, Button.class, texts.registrationAcceptButton).performClick();
        AppHost.idle();

        assertTrue(dialog.isFinishing());
        assertEquals(texts.succesDeviceRegister, ShadowToast.getTextOfLatestToast());
        assertEquals("Bank", DetectID.sdk(app).getAccounts().get(0).organizationName);
        // A successful registration from the SDK dialog continues into MainActivity.
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void agreementAcceptLinkRegistersAndDeclineLinkDoesNot() throws Exception {
        AppHost.gcmRegistration();
        String agreementUrl = server.agreementUrl(server.registrationUrl("Bank", server.newCode()));
        int answers = server.answers().size();

        // Decline is followed first, then accept with the same URL; the unchanged answer count
        // shows that decline sent nothing to the server.
        assertTrue(follow(agreementUrl, "decline").isFinishing());
        AppHost.idle();
        assertEquals(0, DetectID.sdk(app).getAccounts().size());
        assertEquals(answers, server.answers().size());

        AgreementBroadcast accepted = follow(agreementUrl, "accept");
        AppHost.idle();
        assertEquals("Bank", DetectID.sdk(app).getAccounts().get(0).organizationName);
        assertEquals(texts.succesDeviceRegister, ShadowToast.getTextOfLatestToast());
        assertTrue(accepted.isFinishing());
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void agreementLinkWithoutACodeSaysTheCodeIsNotValid() throws Exception {
        AppHost.gcmRegistration();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("did://agreement"));
        Robolectric.buildActivity(AgreementBroadcast.class, link).setup();
        AppHost.idle();

        assertEquals(texts.codeNotValid, ShadowToast.getTextOfLatestToast());
        assertEquals(0, DetectID.sdk(app).getAccounts().size());
    }

    @Test
    public void detailsShowTheAccount() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // a zone where the registration falls in the afternoon, so a 12-hour clock would show it wrong
        int offset = (15 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 36) % 24 - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
        try {
            AppHost.register("Bank");
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // A lone account shows the account menu and these three buttons.
            for (int button : new int[] {R.id.accountMenu, R.id.buttonOTP, R.id.buttonQRCode, R.id.buttonSetupPIN})
                assertEquals(View.VISIBLE, main.findViewById(button).getVisibility());
            main.findViewById(R.id.buttonDetails).performClick();
            // MainActivity starts the details screen for a result, so it is taken from the
            // for-result queue, not from next().
            AccountInformationActivity details = open(shadowOf(main).getNextStartedActivityForResult().intent);

            Account account = DetectID.sdk(app).getAccounts().get(0);
            assertEquals("Bank", text(details, R.id.textClientName));
            assertEquals(app.getString(R.string.account_nickname_none), text(details, R.id.textUsername));
            // The expected text is formatted in the zone set above with a 24-hour pattern.
            assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(account.registrationDate), text(details, R.id.TextDate));
            // In the afternoon zone, 15 appears only under a 24-hour clock. 16 is also accepted in
            // case the hour turns between computing the offset and registering.
            assertTrue(text(details, R.id.TextDate).contains(" 15:") || text(details, R.id.TextDate).contains(" 16:"));
            assertEquals(texts.urlRegistration, text(details, R.id.TextMethod));
            assertEquals("Push authentication\nPush alerts\nQR code authentication\nOTP token", text(details, R.id.TextServices));
        } finally {
            // Restored in finally, so a failure does not leave later tests in the shifted zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void nicknameIsEditedFromTheDetails() throws Exception {
        AppHost.register("Bank");
        Account account = DetectID.sdk(app).getAccounts().get(0);
        // Opens the details screen as MainActivity would, but with no main screen behind it.
        AccountInformationActivity details = details(account);

        details.findViewById(R.id.buttonEditUsername).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(details).getNextStartedActivityForResult();
        UsernameDialogActivity dialog = open(edit.intent);
        ((EditText) dialog.findViewById(R.id.inputUsername)).setText("Travel");
        dialog.findViewById(R.id.buttonAcceptUsername).performClick();
        // The dialog's result is handed to the details screen by hand, and the label is checked
        // only after that.
        shadowOf(details).receiveResult(edit.intent, Activity.RESULT_OK, null);

        assertEquals("Travel", text(details, R.id.textUsername));
        assertEquals("Travel", DetectID.sdk(app).getAccounts().get(0).username);
    }

    @Test
    public void removingAccountsLeavesTheOthersAndTheLastOneReturnsToTheIntro() throws Exception {
        AppHost.register("Bank");
        AppHost.register("Shop");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        assertEquals("Bank " + app.getString(R.string.account_nickname_none) + "|Shop " + app.getString(R.string.account_nickname_none), rows(main));

        ListView list = (ListView) main.findViewById(R.id.listViewClients);
        // Clicking row 0 (Bank) starts its details screen for a result, which remove() then opens.
        list.performItemClick(null, 0, 0);
        remove(main);
        // The pause and resume cycle is where the list is expected to refresh after the removal.
        home.pause().resume();
        assertEquals("Shop", DetectID.sdk(app).getAccounts().get(0).organizationName);
        assertEquals(View.VISIBLE, main.findViewById(R.id.accountMenu).getVisibility());

        // Only Shop is left, so the details button opens its details, and removing the last
        // account finishes MainActivity.
        main.findViewById(R.id.buttonDetails).performClick();
        remove(main);
        assertTrue(main.isFinishing());
        // The splash screen is started with the intent MainActivity left; with no accounts it
        // leads to the intro screen.
        Robolectric.buildActivity(SplashScreenActivity.class, next()).setup();
        assertEquals(IntroAccountActivity.class.getName(), next().getComponent().getClassName());
    }

    /** The details screen of the account, as MainActivity opens it. */
    static AccountInformationActivity details(Account account) {
        // These are the two extras the details screen uses to find the account: organization name
        // and registration date.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountInformationActivity.class);
        intent.putExtra("clientName", account.organizationName);
        intent.putExtra("clientRegistrationDate", account.registrationDate);
        return Robolectric.buildActivity(AccountInformationActivity.class, intent).setup().get();
    }

    /** Removes the account whose details main has just opened, and hands the result back. */
    private void remove(MainActivity main) throws Exception {
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        AccountInformationActivity details = open(opened.intent);
        details.findViewById(R.id.buttonRemove).performClick();
        // Confirms the removal in the alert dialog; the toast then shows that the SDK reported
        // success.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals(app.getString(R.string.success_remove_otp_message), ShadowToast.getTextOfLatestToast());
        // Hands the details screen's own result code and intent back to main, as a return from
        // that screen would.
        shadowOf(main).receiveResult(opened.intent, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
    }

    /** Opens the agreement page, hands its link to the WebViewClient, and opens what that link starts. */
    private AgreementBroadcast follow(String agreementUrl, String link) throws Exception {
        Intent activation = new Intent(app, ActivationAccountActivity.class);
        ActivationAccountActivity activity = Robolectric.buildActivity(ActivationAccountActivity.class, activation).setup().get();
        ((EditText) activity.findViewById(R.id.inputPushCode)).setText(agreementUrl);
        activity.findViewById(R.id.buttonAcceptPushRegister).performClick();
        AgreementActivity agreement = open(next());
        WebView page = find(agreement.getWindow().getDecorView(), WebView.class, null);
        assertEquals(agreementUrl, shadowOf(page).getLastLoadedUrl());

        // The page is read from the test server's URL to find the link targets, rather than taken
        // from the WebView.
        InputStream in = new URL(agreementUrl).openStream();
        // With "\A" as the delimiter, next() returns the whole stream.
        String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        Matcher href = Pattern.compile("id=\"" + link + "\" href=\"(did://[^\"]+)\"").matcher(html);
        assertTrue(href.find());
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, href.group(1)));
        assertTrue(agreement.isFinishing());

        Intent view = next();
        // The intent must resolve through the manifest to AgreementBroadcast, so the link's intent
        // filter is checked too.
        assertEquals(AgreementBroadcast.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        return Robolectric.buildActivity(AgreementBroadcast.class, view).setup().get();
    }

    /** Answers the nickname question that main asks after a registration. */
    private void nickname(MainActivity main, String name) throws Exception {
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertNull(asked.intent.getExtras());
        UsernameDialogActivity dialog = open(asked.intent);
        ((EditText) dialog.findViewById(R.id.inputUsername)).setText(name);
        dialog.findViewById(R.id.buttonAcceptUsername).performClick();
        assertTrue(dialog.isFinishing());
        // The dialog's result code is passed back with no data intent.
        shadowOf(main).receiveResult(asked.intent, shadowOf(dialog).getResultCode(), null);
    }

    /** The list rows as "organisation nickname", joined by "|". */
    private String rows(MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.listViewClients);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are built from the adapter directly, so the check does not depend on the
            // ListView having laid them out.
            View row = list.getAdapter().getView(i, null, list);
            rows.append(i > 0 ? "|" : "").append(text(row, R.id.textOrganization)).append(' ').append(text(row, R.id.textNickname));
        }
        return rows.toString();
    }

    private SharedPreferences prefs() {
        // This is the same "preferences" file the SDK writes; mode 0 is MODE_PRIVATE.
        return app.getSharedPreferences("preferences", 0);
    }

    private Intent next() {
        // Takes the next started activity off the application's queue, so each call returns a
        // newer one, and null once all have been taken.
        return shadowOf(app).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws Exception {
        // The activity class comes from the intent's component, so the intent must be explicit or
        // already resolved.
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first view of the type under root, whose text is text (any text when null). */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> type, String text) {
        // Searches depth-first, parent before children, and the first match wins. A non-null text
        // casts root to TextView, so type must then be a TextView subclass such as EditText or
        // Button.
        if (type.isInstance(root) && (text == null || ((TextView) root).getText().toString().equalsIgnoreCase(text)))
            return (T) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null)
                    return found;
            }
        // Null when nothing in the tree matches.
        return null;
    }
}
