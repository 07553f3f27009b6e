/*
 * Each voice flow is built from a few steps called in order. AppHost.receive delivers a server
 * request, and tappedIntent fires the matching notification's content intent. shown or tap then
 * builds the started screen, and say presses the screen's single button twice around a Microphone
 * feeding samples. resultExtra opens the result screen, remembers it in shown, and reports whether
 * it came as a toast or a retry, while dialogMessage reads the latest alert. What the server
 * received is checked through AppHost.lastAnswer and server.answers(). The Microphone becomes
 * Robolectric's static AudioRecord source, so it must exist before Record is tapped and is cleared
 * after each test.
 */
package com.mivefen.detectid_otp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import didserver.DidServer;
import net.teldalix.did.DetectID;
import net.teldalix.did.application.Localization;
import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.voice_auth.registration.VoiceRegistrationActivity;
import net.teldalix.did.voice_auth.transaction.VoiceTransactionActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Voice registration and authentication as the user goes through them: the server's request
 * arrives by GCM, the notification is tapped, the microphone (Robolectric's AudioRecord, fed by
 * this driver) records, and the server's answer is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

    private Application app;
    private DidServer server;
    private Localization texts;
    /**
     * Registration code returned by AppHost.register; every voice request built by the server is
     * addressed with it.
     */
    private String code;
    /** The result screen that resultExtra opened last. */
    private Activity shown;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        app = RuntimeEnvironment.getApplication();
        server = AppHost.server();
        texts = new Localization(app);
        code = AppHost.register("Bank");
        // Forgets what registration started, so nextStarted only sees the screens the voice steps
        // open.
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        // The AudioRecord source is static, so a Microphone left over would feed the next test.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void registersThreeUtterancesAndTheAccountShowsVoice() throws Exception {
        // Granted before the request arrives, so neither the received request nor the opened
        // screen detours to the permission screen.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);

        enrol(rising(1));

        DidServer.Answer answer = AppHost.lastAnswer();
        // Reply 1020 with three utterances is what a complete registration sends.
        assertEquals("voice-registration 1020 3", answer.kind + " " + answer.reply + " " + answer.fields.get("UTTERANCES"));
        // The account's details screen lists voice among its services once registration is done.
        String services = AccountsTest.text(AccountsTest.details(DetectID.sdk(app).getAccounts().get(0)), R.id.TextServices);
        assertTrue(services, services.contains(app.getString(R.string.voice_authentication)));
    }

    @Test
    public void authenticatesASimilarVoiceAndRefusesAnother() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        enrol(rising(1));

        // rising(0.9) has the same shape as the enrolled sample at 90% loudness, so it should
        // match, while falling() reverses the loudness envelope.
        String first = authenticate(rising(0.9));
        assertEquals("toast", first);
        assertEquals(texts.VoiceAuthenticated, dialogMessage());
        // Reply 1020 marks the accepted authentication; 1010 below marks the refused one.
        assertEquals("voice-authentication 1020", AppHost.lastAnswer().kind + " " + AppHost.lastAnswer().reply);

        String second = authenticate(falling());
        // A failure brings the recording screen back under a retry dialog.
        assertEquals("retry", second);
        assertEquals(texts.VoiceAuthenticatedFailed, dialogMessage());
        assertEquals("voice-authentication 1010", AppHost.lastAnswer().kind + " " + AppHost.lastAnswer().reply);

        List<TransactionInfo> inbox = DetectID.sdk(app).INBOX_API.getAllTransactionsByType(TransactionInfo.TransactionType.VOICE_AUTHENTICATION);
        // Both attempts are kept in the inbox, one as a success and one as a failure.
        assertEquals(2, inbox.size());
        assertEquals(1, countStatus(inbox, TransactionInfo.TransactionStatus.BIOMETRIC_AUTHENTICATION_SUCCESS));
        assertEquals(1, countStatus(inbox, TransactionInfo.TransactionStatus.BIOMETRIC_AUTHENTICATION_FAILED));

        // Retry records again for the same transaction, which the refusal left open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // shown is the transaction screen opened from the "retry" intent in the failed
        // authenticate, and the new recording goes into it.
        say(shown, rising(0.9));
        AppHost.idle();
        assertEquals("toast", resultExtra(VoiceTransactionActivity.class));
        assertEquals(texts.VoiceAuthenticated, dialogMessage());
        assertEquals("voice-authentication 1020", AppHost.lastAnswer().kind + " " + AppHost.lastAnswer().reply);
        inbox = DetectID.sdk(app).INBOX_API.getAllTransactionsByType(TransactionInfo.TransactionType.VOICE_AUTHENTICATION);
        // The retried transaction now counts as a success too, giving two successes.
        assertEquals(2, countStatus(inbox, TransactionInfo.TransactionStatus.BIOMETRIC_AUTHENTICATION_SUCCESS));
    }

    @Test
    public void anExpiredRequestShowsItsText() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AppHost.receive(server.voiceAuthenticationRequest(code));
        Activity transaction = tap(VoiceTransactionActivity.class);
        // Expires the transaction whose id the app saved under "transaction_id", after the screen
        // opened but before anything is sent.
        server.expire(app.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("transaction_id", null));
        say(transaction, rising(1));
        AppHost.idle();

        // Reply 953 is the server's answer for the expired transaction, and its text appears in
        // the result dialog.
        assertEquals("voice-authentication 953", AppHost.lastAnswer().kind + " " + AppHost.lastAnswer().reply);
        assertEquals("toast", resultExtra(VoiceTransactionActivity.class));
        assertEquals(texts.transactionExpired, dialogMessage());
    }

    @Test
    public void withoutTheMicrophoneAsksFirstAndResumesAfterTheGrant() throws Exception {
        // RECORD_AUDIO is not granted here, so the arrival of the request alone leads to the
        // permission screen.
        AppHost.receive(server.voiceRegistrationRequest(code));
        // The app's received listener asks as soon as the request arrives.
        assertPermissionScreen(null);

        // Opened without the permission: the screen closes and asks again, then reopens.
        Activity registration = tap(VoiceRegistrationActivity.class);
        assertTrue(registration.isFinishing());
        // For registration the permission screen carries "REG" where a transaction would carry its
        // id.
        PermissionsActivity permission = assertPermissionScreen("REG");
        grant(permission);
        // After the grant, the registration screen is started again and this time stays open.
        Activity reopened = open(VoiceRegistrationActivity.class);
        assertFalse(reopened.isFinishing());
        say(reopened, rising(1));
        // One utterance advances the progress text to "1/3".
        assertEquals("1/3", findText(reopened, "/3"));

        // Taking the permission back sends the authentication request down the same permission
        // path.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        AppHost.receive(server.voiceAuthenticationRequest(code));
        assertPermissionScreen(null);
        Activity transaction = tap(VoiceTransactionActivity.class);
        assertTrue(transaction.isFinishing());
        // The transaction id the permission screen must carry is the one the app saved in
        // preferences.
        String transactionId = app.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("transaction_id", null);
        permission = assertPermissionScreen(transactionId);
        grant(permission);
        // After the grant, the transaction screen is started again with the request JSON, which
        // must contain the same id.
        Intent resumed = shadowOf(app).getNextStartedActivity();
        assertEquals(VoiceTransactionActivity.class.getName(), resumed.getComponent().getClassName());
        assertTrue(resumed.getStringExtra("jsonobject").contains(transactionId));
        assertFalse(Robolectric.buildActivity(VoiceTransactionActivity.class, resumed).setup().get().isFinishing());
    }

    @Test
    public void deniedOffersTheSettings() throws Exception {
        // Opened directly with the record-audio request id, without a voice request, to reach the
        // denied branch.
        Intent intent = new Intent(app, PermissionsActivity.class).putExtra("ID", DIDApplication.PERMISSIONRECORDAUDIO);
        PermissionsActivity permission = Robolectric.buildActivity(PermissionsActivity.class, intent).setup().get();
        // A denied result leads to the alert offering the app's settings.
        permission.onRequestPermissionsResult(DIDApplication.PERMISSIONRECORDAUDIO,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.title_alert), shadowOf(dialog).getTitle().toString());
        assertEquals(app.getString(R.string.message_audio), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        // The positive button opens the system application details settings and closes the
        // permission screen.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(permission.isFinishing());
    }

    @Test
    public void aRecordingInterruptedByLeavingIsDroppedAndBackClosesTheScreen() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AppHost.receive(server.voiceRegistrationRequest(code));
        // The controller is kept, rather than just the activity, so the lifecycle can be driven by
        // hand.
        ActivityController<VoiceRegistrationActivity> screen = shown(VoiceRegistrationActivity.class);

        // Created before the tap so the recording reads from it, then awaited so the recording is
        // under way when the screen pauses.
        Microphone microphone = new Microphone(falling());
        button(screen.get()).performClick();
        microphone.awaitSpoken();
        // Pause and resume in the middle of a recording drop it: the count stays "0/3" and the
        // button is back to its start label.
        screen.pause().resume();
        assertEquals("0/3", findText(screen.get(), "/3"));
        assertEquals(texts.startRecordButton, button(screen.get()).getText().toString());
        // Three complete recordings after the interruption still finish the registration.
        for (int i = 0; i < 3; i++)
            say(screen.get(), rising(1));
        AppHost.idle();

        assertEquals("voice-registration 1020 3", AppHost.lastAnswer().kind + " " + AppHost.lastAnswer().reply + " " + AppHost.lastAnswer().fields.get("UTTERANCES"));
        assertEquals("toast", resultExtra(VoiceRegistrationActivity.class));
        assertEquals(texts.VoiceRegistered, dialogMessage());

        AppHost.receive(server.voiceAuthenticationRequest(code));
        ActivityController<VoiceTransactionActivity> transaction = shown(VoiceTransactionActivity.class);
        // Snapshot of the answer count; after Back and the teardown it must be unchanged, so
        // nothing was sent.
        int sent = server.answers().size();
        microphone = new Microphone(rising(1));
        button(transaction.get()).performClick();
        microphone.awaitSpoken();
        transaction.get().onBackPressed();
        // Back stops the recording, and so do the pause, stop and destroy that follow.
        transaction.pause().stop().destroy();
        AppHost.idle();
        assertTrue(transaction.get().isFinishing());
        assertEquals(sent, server.answers().size());
    }

    @Test
    public void aTransactionRecordingInterruptedByLeavingIsRecordedAgain() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AppHost.receive(server.voiceAuthenticationRequest(code));
        ActivityController<VoiceTransactionActivity> transaction = shown(VoiceTransactionActivity.class);
        // Snapshot used to check that exactly one answer is sent, from the second recording only.
        int sent = server.answers().size();

        Microphone microphone = new Microphone(falling());
        button(transaction.get()).performClick();
        microphone.awaitSpoken();
        // The interrupted recording is dropped and the button offers Record again.
        transaction.pause().resume();
        assertEquals(texts.startRecordButton, button(transaction.get()).getText().toString());
        // The next tap records anew; only its stop sends.
        microphone = new Microphone(rising(1));
        button(transaction.get()).performClick();
        assertFalse(transaction.get().isFinishing());
        microphone.awaitSpoken();
        button(transaction.get()).performClick();
        AppHost.idle();
        assertTrue(transaction.get().isFinishing());
        // Only one answer follows the snapshot, from the recording stopped by the second tap.
        assertEquals(sent + 1, server.answers().size());
    }

    @Test
    public void leavingTheRegistrationScreenStopsAndDestroysIt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AppHost.receive(server.voiceRegistrationRequest(code));
        ActivityController<VoiceRegistrationActivity> screen = shown(VoiceRegistrationActivity.class);
        final List<String> events = new ArrayList<>();
        // The callbacks watch every activity of the application, but only this screen changes
        // state after registering.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) { }
            public void onActivityStarted(Activity activity) { }
            public void onActivityResumed(Activity activity) { }
            public void onActivityPaused(Activity activity) { events.add("paused"); }
            public void onActivityStopped(Activity activity) { events.add("stopped"); }
            public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            public void onActivityDestroyed(Activity activity) { events.add("destroyed"); }
        });

        // Driving the controller through pause, stop and destroy must produce those three
        // callbacks in order.
        screen.pause().stop().destroy();
        assertEquals("[paused, stopped, destroyed]", events.toString());
    }

    @Test
    public void anUnreachableServerIsShownAsAServiceError() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AppHost.receive(server.voiceAuthenticationRequest(code));
        Activity transaction = tap(VoiceTransactionActivity.class);
        // Points the target URL at port 1 on the loopback address, where the test expects no
        // server, so the send fails.
        app.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putString("targetURL", "http://127.0.0.1:1/biometric").commit();
        say(transaction, rising(1));
        AppHost.idle();

        assertEquals("toast", resultExtra(VoiceTransactionActivity.class));
        assertEquals(texts.serviceError, dialogMessage());
        List<TransactionInfo> inbox = DetectID.sdk(app).INBOX_API.getAllTransactionsByType(TransactionInfo.TransactionType.VOICE_AUTHENTICATION);
        // The failed send is recorded on the inbox transaction as SERVICE_ERROR.
        assertEquals(TransactionInfo.TransactionStatus.SERVICE_ERROR, inbox.get(0).status);
    }

    /******************************** the user's steps ********************************/

    /** A voice registration request, answered with three utterances of the given samples. */
    private void enrol(short[] samples) throws Exception {
        // The request is delivered and its notification tapped; three utterances are then recorded
        // on the same screen.
        AppHost.receive(server.voiceRegistrationRequest(code));
        Activity registration = tap(VoiceRegistrationActivity.class);
        for (int i = 0; i < 3; i++)
            say(registration, samples);
        // The screen closes after the third utterance, before idle lets the answer reach the
        // server.
        assertTrue(registration.isFinishing());
        AppHost.idle();
        assertEquals("toast", resultExtra(VoiceRegistrationActivity.class));
        assertEquals(texts.VoiceRegistered, dialogMessage());
    }

    /** A voice authentication request answered with one utterance; returns how the result is shown. */
    private String authenticate(short[] samples) throws Exception {
        AppHost.receive(server.voiceAuthenticationRequest(code));
        Activity transaction = tap(VoiceTransactionActivity.class);
        say(transaction, samples);
        // A single utterance closes the transaction screen; idle then lets the result screen be
        // started.
        assertTrue(transaction.isFinishing());
        AppHost.idle();
        return resultExtra(VoiceTransactionActivity.class);
    }

    /** Taps the notification that opens the screen (and clears the notifications). */
    private Intent tappedIntent(Class<? extends Activity> screen) throws Exception {
        // Fires every notification whose content intent targets the screen, then clears them all,
        // so an old notification is not fired again later.
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications())
            if (screen.getName().equals(shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName()))
                notification.contentIntent.send();
        manager.cancelAll();
        // The intent fired by the notification is expected to be the next started activity, for
        // this screen.
        return nextStarted(screen);
    }

    private <T extends Activity> ActivityController<T> shown(Class<T> screen) throws Exception {
        // setup() runs create, start and resume, so the screen is ready for taps.
        return Robolectric.buildActivity(screen, tappedIntent(screen)).setup();
    }

    private Activity tap(Class<? extends Activity> screen) throws Exception {
        return shown(screen).get();
    }

    private Activity open(Class<? extends Activity> screen) {
        // Used when the app itself started the screen, with no notification to tap.
        return Robolectric.buildActivity(screen, nextStarted(screen)).setup().get();
    }

    private Intent nextStarted(Class<?> screen) {
        // Activities are started in order; a class other than the expected one fails here, and an
        // empty list leaves the intent null.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the result screen the controller started; returns whether it came as "toast" or "retry". */
    private String resultExtra(Class<? extends Activity> screen) {
        Intent intent = nextStarted(screen);
        shown = Robolectric.buildActivity(screen, intent).setup().get();
        // The extra decides how the result came: "toast" first, then "retry", otherwise null.
        return intent.hasExtra("toast") ? "toast" : intent.hasExtra("retry") ? "retry" : null;
    }

    private String dialogMessage() {
        // The message of the latest alert dialog, where both result screens show their text.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Taps Record, speaks the samples into the microphone, taps Stop. */
    private void say(Activity screen, short[] samples) throws Exception {
        // The Microphone must become the source before Record is tapped; Stop comes only after all
        // samples are read.
        Microphone microphone = new Microphone(samples);
        button(screen).performClick();
        microphone.awaitSpoken();
        button(screen).performClick();
    }

    private PermissionsActivity assertPermissionScreen(String transactionId) {
        Intent intent = nextStarted(PermissionsActivity.class);
        // A missing ID extra would read as 0 and fail against the record-audio request id.
        assertEquals(DIDApplication.PERMISSIONRECORDAUDIO, intent.getIntExtra("ID", 0));
        assertEquals(transactionId, intent.getStringExtra("transactionid"));
        // Building the screen must make it request RECORD_AUDIO; the started list is then cleared
        // so only what the grant starts remains.
        PermissionsActivity permission = Robolectric.buildActivity(PermissionsActivity.class, intent).setup().get();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(permission).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).clearNextStartedActivities();
        return permission;
    }

    private void grant(PermissionsActivity permission) {
        // The shadow grant comes first, so any later permission check in the app succeeds along
        // with the delivered result.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        permission.onRequestPermissionsResult(DIDApplication.PERMISSIONRECORDAUDIO,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(permission.isFinishing());
    }

    /******************************** the microphone ********************************/

    /** Plays the samples into the next AudioRecord; afterwards it waits, as a silent microphone would. */
    private static class Microphone implements ShadowAudioRecord.AudioRecordSource {
        private final ByteBuffer audio;

        Microphone(short[] samples) {
            // Two bytes per sample in little-endian order, e.g. 8000 samples become 16000 bytes.
            audio = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
            // Filled through a short view, so the buffer's own position stays at 0 and reads start
            // with the first sample.
            audio.asShortBuffer().put(samples);
            // Becomes the static source for AudioRecord reads, replacing any earlier Microphone.
            ShadowAudioRecord.setSource(this);
        }

        @Override
        public synchronized int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
            // Hands out at most what was asked for and at most what is left, e.g. a 4096-byte read
            // with 1000 bytes left returns 1000.
            int length = Math.min(size, audio.remaining());
            // With nothing left it waits 5 ms and returns 0 bytes, like a silent microphone,
            // instead of spinning; an interrupt also returns 0.
            if (length == 0) {
                try {
                    wait(5);
                } catch (InterruptedException e) {
                    return 0;
                }
            }
            audio.get(buffer, offset, length);
            return length;
        }

        /**
         * Polls every 5 ms until the reader has taken every byte; wait releases the lock so
         * readInByteArray can run meanwhile.
         */
        synchronized void awaitSpoken() throws InterruptedException {
            while (audio.hasRemaining())
                wait(5);
        }
    }

    /** Half a second of a 440 Hz tone whose loudness rises over time. */
    private static short[] rising(double volume) {
        // 8000 samples at the 16000 Hz rate used in the sine below make half a second.
        short[] samples = new short[8000];
        for (int i = 0; i < samples.length; i++)
            samples[i] = (short) (volume * 20000 * (i + 1) / samples.length * Math.sin(2 * Math.PI * 440 * i / 16000));
        return samples;
    }

    /** The same tone, loud first and fading. */
    private static short[] falling() {
        short[] samples = rising(1);
        // Swapping each sample in the first half with its mirror reverses the tone, so it starts
        // at full loudness and fades.
        for (int i = 0; i < samples.length / 2; i++) {
            short swap = samples[i];
            samples[i] = samples[samples.length - 1 - i];
            samples[samples.length - 1 - i] = swap;
        }
        return samples;
    }

    /******************************** views ********************************/

    private static Button button(Activity screen) {
        // The first Button in a depth-first walk of the window; a null text matches any label, and
        // the voice screens use a single button for Record and Stop.
        return (Button) find(screen.getWindow().getDecorView(), Button.class, null);
    }

    private static String findText(Activity screen, String part) {
        // First TextView whose text contains the part (buttons count, as Button extends TextView);
        // e.g. "/3" finds the "1/3" counter.
        return ((TextView) find(screen.getWindow().getDecorView(), TextView.class, part)).getText().toString();
    }

    private static View find(View view, Class<?> type, String text) {
        // When text is given the view is cast to TextView, so the type passed must be TextView or
        // a subclass.
        if (type.isInstance(view) && (text == null || ((TextView) view).getText().toString().contains(text)))
            return view;
        // Children are searched in order and the first match returns; null means nothing in the
        // subtree matched.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static int countStatus(List<TransactionInfo> transactions, TransactionInfo.TransactionStatus status) {
        int count = 0;
        for (TransactionInfo transaction : transactions)
            if (transaction.status == status)
                count++;
        return count;
    }
}
