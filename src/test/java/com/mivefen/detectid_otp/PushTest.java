/*
 * Feeds pushes made by the DidServer into the app, mostly through AppHost.receive and in some
 * tests through one live GCMBroadcast service. The tests then check the notifications posted, the
 * screens those notifications open, the answers the server recorded, the inbox rows and the badge
 * broadcasts. setUp registers one account, whose code every server call and answers() uses. It
 * also clears the activities the registration started, so each test's next started intent is its
 * own. Activities are opened through start(), which idles the host after creating them so the work
 * they queue has run before the assertions.
 */
package com.mivefen.detectid_otp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mivefen.detectid_otp.utils.EncryptHelper;

import didserver.DidServer;
import net.teldalix.did.DetectID;
import net.teldalix.did.application.Localization;
import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.inbox.TransactionInboxActivity;
import net.teldalix.did.inbox.view.InboxAdapter;
import net.teldalix.did.push_auth.alert.PushAlertActivity;
import net.teldalix.did.push_auth.transaction.PushTransactionActivity;
import net.teldalix.did.push_auth.transaction.listener.PushCorruptedReceiveListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Application app;
    private DidServer server;
    /**
     * Registration code of the "Bank" account; answers() keeps only the answers recorded for it.
     */
    private String code;
    private Localization localization;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        app = RuntimeEnvironment.getApplication();
        // The SDK's user-facing texts, compared with the toasts below.
        localization = new Localization(app);
        server = AppHost.server();
        code = AppHost.register("Bank");
        shadowOf(app).clearNextStartedActivities();
    }

    @Test
    public void pushShowsNotificationAndItsScreenConfirms() throws Exception {
        AppHost.receive(server.pushTransaction(code, "Payment", "Pay 10 EUR to Shop"));

        Notification notification = lastNotification();
        assertEquals("Payment", notification.extras.getString(Notification.EXTRA_TITLE));
        // Tapping the notification starts the transaction screen from its content intent.
        Activity screen = tap(notification.contentIntent);
        assertEquals(PushTransactionActivity.class, screen.getClass());
        assertEquals("Payment", AccountsTest.text(screen, R.id.pushTitleText));
        assertEquals("Pay 10 EUR to Shop", AccountsTest.text(screen, R.id.pushMessageTitle));

        screen.findViewById(R.id.buttonAcceptTransaction).performClick();
        // Idling lets the answer reach the server and its reply come back before the checks.
        AppHost.idle();

        // One answer, authorized true, followed by the server's reply 955, in the form answers()
        // builds.
        assertEquals("[true 955]", answers("push").toString());
        assertEquals(localization.authorizedTransaction, ShadowToast.getTextOfLatestToast());
        Activity inbox = start(new Intent(app, TransactionInboxActivity.class));
        // The inbox row for the answered payment now shows its confirmed state.
        assertEquals("[Payment Confirmed]", rows(views(inbox.getWindow().getDecorView(), ListView.class).get(0)).toString());
    }

    @Test
    public void declineFromTheNotificationActionIsRecordedFalse() throws Exception {
        AppHost.receive(server.pushTransaction(code, "Sign in", "Sign in from a new computer"));

        // The second action is decline; actions[0] is the accept action used in a later test.
        Notification.Action decline = lastNotification().actions[1];
        assertEquals(app.getString(R.string.decline_push), decline.title.toString());
        // Sending the action's PendingIntent answers the transaction without opening any screen.
        decline.actionIntent.send();
        AppHost.idle();

        assertEquals("[false 955]", answers("push").toString());
        assertEquals(localization.declinedTransaction, ShadowToast.getTextOfLatestToast());
        // Answering from the action also removes the notification.
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void withAPINThePINScreenComesFirst() throws Exception {
        Account account = DetectID.sdk(app).getAccounts().get(0);
        String id = account.organizationName + "-" + account.registrationDate;
        // Marks the account as PIN-protected with the MD5 hash of 2468. The keys are the
        // organization name, a dash and the registration date, followed by "-hasAutentication" and
        // "-password".
        app.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putBoolean(id + "-hasAutentication", true)
                .putString(id + "-password", EncryptHelper.getHashMD5("2468")).commit();
        AppHost.receive(server.pushTransaction(code, "Payment", "Pay 25 EUR"));
        // Decline is tapped on the transaction screen; with a PIN set, this starts the PIN screen
        // instead of answering.
        tap(lastNotification().contentIntent).findViewById(R.id.buttonCancelTransaction).performClick();
        AppHost.idle();

        Activity pin = start(shadowOf(app).getNextStartedActivity());
        assertEquals(PushTransactionPINActivity.class, pin.getClass());
        ((EditText) pin.findViewById(R.id.inputPIN)).setText("1357");
        pin.findViewById(R.id.buttonPINOk).performClick();
        AppHost.idle();
        assertEquals(app.getString(R.string.error_password_message), ShadowToast.getTextOfLatestToast());
        // A wrong PIN sends nothing to the server.
        assertEquals("[]", answers("push").toString());

        ((EditText) pin.findViewById(R.id.inputPIN)).setText("2468");
        pin.findViewById(R.id.buttonPINOk).performClick();
        AppHost.idle();
        // The right PIN sends the held decline, and the PIN screen closes.
        assertEquals("[false 955]", answers("push").toString());
        assertTrue(pin.isFinishing());
    }

    @Test
    public void alertStatusesReachTheServerInOrder() throws Exception {
        AppHost.receive(server.pushAlert(code, "Notice", "Your card was used abroad"));
        // ARRIVED is sent as soon as the alert is received, before any screen opens.
        assertEquals("[ARRIVED 955]", answers("alert").toString());

        Activity screen = tap(lastNotification().contentIntent);
        assertEquals(PushAlertActivity.class, screen.getClass());
        assertEquals("Your card was used abroad", AccountsTest.text(screen, R.id.pushAlertMessage));
        screen.findViewById(R.id.buttonApproveAlert).performClick();
        AppHost.idle();

        // Opening the alert screen sends SEEN, and approving sends APPROVED, in that order after
        // ARRIVED.
        assertEquals("[ARRIVED 955, SEEN 955, APPROVED 955]", answers("alert").toString());
    }

    @Test
    public void aMessageSignedByAnotherKeyIsCorruptedAndNotStored() throws Exception {
        // A one-element array, so the anonymous listener can set a flag that the test reads
        // afterwards.
        final boolean[] corrupted = {false};
        DetectID.sdk(app).PUSH_API.setPushCorruptedReceivedListener(new PushCorruptedReceiveListener() {
            @Override
            public void onCorruptPushReceived() {
                corrupted[0] = true;
            }
        });
        // Encrypted for the device as the server does it, but signed by a key that isn't the server's.
        Account account = DetectID.sdk(app).getAccounts().get(0);
        net.teldalix.did.application.EncryptHelper crypto = new net.teldalix.did.application.EncryptHelper(app);
        // The device's private key as the SDK stored it at registration, looked up by the
        // account's organization name and registration date.
        RSAPrivateKey device = crypto.readRSAPrivateKeyFromFile(account.organizationName + "-" + account.registrationDate, "DevicePrivateKeyFileName");
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        // AES key under which the four text fields are encrypted.
        String aesKey = crypto.generateRandomAESkey();
        String[] names = {"t", "u", "s", "m"}, texts = {"T1", server.baseUrl() + "/transaction", "Payment", "Pay 900 EUR"};
        Map<String, String> forged = new HashMap<String, String>();
        for (int i = 0; i < names.length; i++)
            forged.put(names[i], crypto.encryptAESData(texts[i], aesKey));
        // The AES key is RSA-encrypted for the device, using a public key rebuilt from the private
        // key's modulus and exponent F4 (65537), so the app can still open the message.
        forged.put("k", crypto.RSAencrypt(aesKey, KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(device.getModulus(), RSAKeyGenParameterSpec.F4))));
        // The signature covers the four plain texts joined together but is made with a freshly
        // generated key, so only the signature check can fail.
        forged.put("p", crypto.RSASigning(texts[0] + texts[1] + texts[2] + texts[3], (RSAPrivateKey) generator.generateKeyPair().getPrivate()));

        AppHost.receive(forged);

        // The failed check shows the corrupted toast, calls the listener, posts no notification
        // and stores nothing in the inbox.
        assertEquals(localization.corruptedTransaction, ShadowToast.getTextOfLatestToast());
        assertTrue(corrupted[0]);
        assertTrue(notifications().isEmpty());
        assertTrue(DetectID.sdk(app).INBOX_API.getAllTransactionsByType(TransactionInfo.TransactionType.ALL).isEmpty());
    }

    @Test
    public void theBadgeCountComesWithThePushAndTheInboxButtonClearsIt() throws Exception {
        DetectID.sdk(app).INBOX_API.enableBadgeNumber(true);
        // The launcher's part: a home app that takes badge counts.
        ResolveInfo launcher = new ResolveInfo();
        // Registering a resolver for BADGE_COUNT_UPDATE gives the badge broadcast a receiver to
        // find.
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        launcher.activityInfo.name = "com.example.launcher.BadgeReceiver";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher);
        Map<String, String> message = server.pushTransaction(code, "Payment", "Pay 5 EUR");
        // "b" carries the badge count along with the push.
        message.put("b", "3");

        AppHost.receive(message);
        // The count of 3 sent with the push reaches the launcher broadcast.
        assertEquals(3, lastBadgeCount());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        // The inbox button resets the count to 0 and opens the inbox.
        main.findViewById(R.id.transactionButton).performClick();
        AppHost.idle();
        assertEquals(0, lastBadgeCount());
        assertEquals(TransactionInboxActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theInboxFiltersByTypeAndDeletesASelectedItem() throws Exception {
        // One live service gets both messages, as GCM may hand them to it.
        GCMBroadcast service = Robolectric.buildService(GCMBroadcast.class).create().get();
        // Both messages go through the same service instance, idling after each.
        deliver(service, server.pushAlert(code, "Notice", "Your card was used abroad"));
        deliver(service, server.pushTransaction(code, "Payment", "Pay 10 EUR"));
        // The inbox is opened through the home screen's button, the path a user takes.
        Robolectric.buildActivity(MainActivity.class).create().start().resume().get().findViewById(R.id.transactionButton).performClick();
        Activity inbox = start(shadowOf(app).getNextStartedActivity());
        ListView list = views(inbox.getWindow().getDecorView(), ListView.class).get(0);
        // Index 0 opens the filter choice and index 2 deletes the selected row, as the steps below
        // use them.
        List<ImageButton> buttons = views(inbox.getWindow().getDecorView(), ImageButton.class);
        // The payment, received second, is listed first.
        assertEquals("[Payment Answer not sent, Notice Seen]", rows(list).toString());

        buttons.get(0).performClick();
        // Item 2 of the filter dialog leaves only the alert row.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
        AppHost.idle();
        assertEquals("[Notice Seen]", rows(list).toString());

        // The list is measured and laid out so that getChildAt(0) returns a row for the long
        // click; before layout it has no children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Long-clicking row 0 selects the alert.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        // The delete takes effect when the confirmation dialog's negative button is clicked.
        buttons.get(2).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertEquals("[]", rows(list).toString());
        // The SDK still holds the payment, which the filter was hiding; only the alert was
        // deleted.
        List<TransactionInfo> left = DetectID.sdk(app).INBOX_API.getAllTransactionsByType(TransactionInfo.TransactionType.ALL);
        assertEquals(1, left.size());
        assertEquals("Payment", left.get(0).subject);
    }

    @Test
    public void refusalsOfTheServerAreShownAndAnAnsweredItemStaysAnswered() throws Exception {
        AppHost.receive(server.pushTransaction(code, "Payment", "Pay 10 EUR"));
        // actions[0] accepts, recorded as true 955.
        lastNotification().actions[0].actionIntent.send();
        AppHost.idle();
        // Answered again from the inbox: the server has it already.
        Activity inbox = start(new Intent(app, TransactionInboxActivity.class));
        ListView list = views(inbox.getWindow().getDecorView(), ListView.class).get(0);
        // Tapping the already answered row opens its transaction screen again.
        list.performItemClick(null, 0, 0);
        start(shadowOf(app).getNextStartedActivity()).findViewById(R.id.buttonCancelTransaction).performClick();
        AppHost.idle();
        // The server refuses this second answer with 951, and the app shows the not-available
        // text.
        assertEquals(localization.transactionNotAvailabe, ShadowToast.getTextOfLatestToast());

        AppHost.receive(server.pushTransaction(code, "Transfer", "Send 99 EUR"));
        // The server expires the new transfer before it is answered, so the accept below gets 953.
        server.expire(DetectID.sdk(app).INBOX_API.getLastReceivedTransaction(TransactionInfo.TransactionType.PUSH_AUTHENTICATION).transactionID);
        lastNotification().actions[0].actionIntent.send();
        AppHost.idle();
        assertEquals(localization.transactionExpired, ShadowToast.getTextOfLatestToast());

        // All three answers, in the order sent: the accepted payment, the refused second answer
        // and the expired transfer.
        assertEquals("[true 955, false 951, true 953]", answers("push").toString());
        inbox = start(new Intent(app, TransactionInboxActivity.class));
        // The payment stays Confirmed after the refused second answer, and the transfer shows as
        // expired.
        assertEquals("[Transfer Authentication process expired, Payment Confirmed]",
                rows(views(inbox.getWindow().getDecorView(), ListView.class).get(0)).toString());
    }

    @Test
    public void aRowTappedWhileTheFilterReloadsOpensTheRowShown() throws Exception {
        AppHost.receive(server.pushAlert(code, "Notice", "Your card was used abroad"));
        AppHost.receive(server.pushTransaction(code, "Payment", "Pay 10 EUR"));
        Activity inbox = start(new Intent(app, TransactionInboxActivity.class));
        ListView list = views(inbox.getWindow().getDecorView(), ListView.class).get(0);
        // Cleared so that the only started intent left is the one the row tap makes.
        shadowOf(app).clearNextStartedActivities();

        // The alerts filter's reload has done its background step; its UI-thread step is still queued.
        PausedExecutorService background = new PausedExecutorService();
        // AsyncTask background work now waits in this executor until runAll is called.
        ShadowPausedAsyncTask.overrideExecutor(background);
        views(inbox.getWindow().getDecorView(), ImageButton.class).get(0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
        // runAll runs the background step; its result step is posted to the main looper, which is
        // not idled here.
        background.runAll();
        // Row 0 is still the payment row that was shown before the reload.
        list.performItemClick(null, 0, 0);

        // The tap opens the payment's transaction screen, not the alert that the reload would put
        // at that position.
        assertEquals(PushTransactionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMessageDeliveredTwiceKeepsOneRowWhenTheOtherIsRemoved() throws Exception {
        Map<String, String> message = server.pushTransaction(code, "Payment", "Pay 10 EUR");
        AppHost.receive(message);
        // The same message received twice gives two rows.
        AppHost.receive(message);
        Activity inbox = start(new Intent(app, TransactionInboxActivity.class));
        ListView list = views(inbox.getWindow().getDecorView(), ListView.class).get(0);
        InboxAdapter adapter = (InboxAdapter) list.getAdapter();

        // One of the two is removed through the adapter directly.
        adapter.remove(adapter.getItem(0));
        // Exactly one row for the message remains.
        assertEquals("[Payment Answer not sent]", rows(list).toString());
    }

    @Test
    public void anAlertWhoseExtraCannotBeReadShowsNoEarlierAlert() throws Exception {
        AppHost.receive(server.pushAlert(code, "Notice", "Your card was used abroad"));

        // An empty "jsonobject" extra cannot be read as an alert.
        Activity screen = start(new Intent(app, PushAlertActivity.class).putExtra("jsonobject", ""));

        // The screen closes at once and sends no SEEN, leaving only the earlier ARRIVED.
        assertTrue(screen.isFinishing());
        assertEquals("[ARRIVED 955]", answers("alert").toString());
    }

    @Test
    public void aPushAfterAVoiceRequestOnTheSameServiceIsAPushAuthentication() throws Exception {
        GCMBroadcast service = Robolectric.buildService(GCMBroadcast.class).create().get();
        // A voice request arrives first on the same service instance.
        deliver(service, server.voiceAuthenticationRequest(code));
        deliver(service, server.pushTransaction(code, "Payment", "Pay 10 EUR"));

        // The push that follows the voice request is stored as a push authentication.
        TransactionInfo last = DetectID.sdk(app).INBOX_API.getLastReceivedTransaction(TransactionInfo.TransactionType.PUSH_AUTHENTICATION);
        assertEquals("Payment", last.subject);
    }

    /** GCM's part, with one live service for several messages. */
    private static void deliver(GCMBroadcast service, Map<String, String> message) {
        // AppHost.bundle turns the map into the Bundle the service takes; idling lets the
        // service's work finish before the next message.
        service.onMessageReceived(DIDApplication.PROJECT_ID, AppHost.bundle(message));
        AppHost.idle();
    }

    private Notification lastNotification() {
        List<Notification> all = notifications();
        // The last notification posted; this throws when none has been posted.
        return all.get(all.size() - 1);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The inbox rows as the user reads them: subject and state. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A fresh row view is built for each position with no convertView, so the list needs
            // no layout.
            List<TextView> texts = views(list.getAdapter().getView(i, null, list), TextView.class);
            // The first text view holds the subject and the third holds the state.
            rows.add(texts.get(0).getText() + " " + texts.get(2).getText());
        }
        return rows;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(view))
            found.add((T) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                found.addAll(views(((ViewGroup) view).getChildAt(i), type));
        return found;
    }

    private int lastBadgeCount() {
        // Stays -1 when no badge broadcast has been sent.
        int count = -1;
        // Each matching broadcast overwrites the count, so the last one wins.
        for (Intent intent : shadowOf(app).getBroadcastIntents())
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(intent.getAction()))
                count = intent.getIntExtra("badge_count", -1);
        return count;
    }

    /** The user's tap: the PendingIntent is sent, and the activity it starts is run. */
    private Activity tap(PendingIntent pendingIntent) throws Exception {
        pendingIntent.send();
        // Idling records the activity start that the intent triggers before it is taken.
        AppHost.idle();
        return start(shadowOf(app).getNextStartedActivity());
    }

    private static Activity start(Intent intent) throws Exception {
        Activity activity = AccountsTest.open(intent);
        // Idles so the work queued while the activity was created has run.
        AppHost.idle();
        return activity;
    }

    /** What the server recorded for the answers of this kind: "authorized reply" or "status reply". */
    private List<String> answers(String kind) {
        List<String> list = new ArrayList<String>();
        // Keeps only answers of this kind for this test's account, in the order the server
        // recorded them. Alerts report their status field, and pushes report their authorized
        // field.
        for (DidServer.Answer answer : server.answers())
            if (kind.equals(answer.kind) && code.equals(answer.code))
                list.add(answer.fields.get(kind.equals("alert") ? "status" : "authorized") + " " + answer.reply);
        return list;
    }
}
