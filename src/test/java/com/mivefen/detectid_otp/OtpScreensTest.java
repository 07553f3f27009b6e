/*
 * Drives the OTP screens through the app's own buttons and through the SDK's OTP and OCRA entry
 * points, then reads back what the token wheels draw. That output is compared with the code the
 * DidServer computes for the same instant. Each test starts from AppHost.reset. home() registers
 * the account and fixes the clock, and it must run before otp(), because otp() needs the
 * registration code that home() stores. next() pops started intents in order, so each screen is
 * opened from the intent the previous click produced.
 */
package com.mivefen.detectid_otp;

import static com.mivefen.detectid_otp.AccountsTest.find;
import static com.mivefen.detectid_otp.AccountsTest.open;
import static com.mivefen.detectid_otp.AccountsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.mivefen.detectid_otp.accounts.TokenAccountActivity;

import net.teldalix.did.DetectID;
import net.teldalix.did.common.account.Account;
import net.teldalix.did.otp_auth.wheel_gui.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The OTP jobs as a user runs them: the token screen of a registered account, behind its PIN, the
 * SDK's token dialog and values, and the OCRA screen. The host's clock is set to NOW, 12.345 s
 * into a 30 s step (drawing the screens moves it on by a few frames); the expected codes are the
 * server's.
 */
@RunWith(RobolectricTestRunner.class)
public class OtpScreensTest {

    /**
     * 1767225612345 mod 30000 is 12345, which is why the progress bars are expected near 12345 of
     * a 30000 maximum.
     */
    private static final long NOW = 1767225612345L;

    private Application app;
    /**
     * Registration code set by home() and passed to the server by otp(); it is null until home()
     * has run.
     */
    private String code;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void tokenScreenShowsTheCodeAndRollsToTheNextAfterAStep() throws Exception {
        home().findViewById(R.id.buttonOTP).performClick();
        Activity screen = open(next());

        assertEquals("Bank", text(screen, R.id.textClientName));
        assertEquals(otp(NOW), shownCode(screen));
        ProgressBar bar = find(screen.getWindow().getDecorView(), ProgressBar.class, null);
        assertEquals(30000, bar.getMax());
        // The 200 ms tolerance absorbs the frames by which drawing the screen moves the clock on.
        assertEquals(12345, bar.getProgress(), 200);

        // Advancing the main looper by exactly one 30 s step leaves the offset within the step
        // unchanged, so the bar reads the same and only the code moves to the next step's.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(otp(NOW + 30000), shownCode(screen));
        assertEquals(12345, bar.getProgress(), 200);
    }

    @Test
    public void closedTokenScreenStopsCounting() throws Exception {
        home().findViewById(R.id.buttonOTP).performClick();
        ActivityController<TokenAccountActivity> controller = Robolectric.buildActivity(TokenAccountActivity.class, next()).setup();
        // The screen is destroyed before any time passes, so any later update still running on the
        // looper would change what the wheels draw.
        controller.pause().stop().destroy();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // After 60 s, two whole steps, the destroyed screen's wheels must still draw the first
        // code.
        assertEquals(otp(NOW), shownCode(controller.get()));
    }

    @Test
    public void accountWithoutAStoredTokenOpensAnEmptyTokenScreen() throws Exception {
        MainActivity main = home();
        // As when the token of the registration was not stored for the account.
        Account account = DetectID.sdk(app).getAccounts().get(0);
        // The key is the organization name, a dash, the registration date and "-token_account";
        // removing it leaves the account listed but without its token.
        app.getSharedPreferences("preferences", 0).edit()
                .remove(account.organizationName + "-" + account.registrationDate + "-token_account").commit();

        main.findViewById(R.id.buttonOTP).performClick();
        // An empty string means no wheel drew any text.
        assertEquals("", shownCode(open(next())));
    }

    @Test
    public void aPinSetForTheAccountIsAskedBeforeTheToken() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.buttonSetupPIN).performClick();
        Activity settings = open(next());
        ((EditText) settings.findViewById(R.id.inputNewPass)).setText("2468");
        ((EditText) settings.findViewById(R.id.inputRepetPass)).setText("2468");
        // Saving the new PIN here is what sends the OTP button through the PIN screen below.
        settings.findViewById(R.id.buttonPassAction).performClick();

        enterPin(main, "1357");
        assertEquals(app.getString(R.string.error_password_message), ShadowToast.getTextOfLatestToast());
        // A wrong PIN shows the error toast and starts no token screen, so no further intent has
        // been started.
        assertNull(next());

        enterPin(main, "2468");
        assertEquals(otp(NOW), shownCode(open(next())));
    }

    @Test
    public void sdkGivesTheTokenAsADialogAndAsValues() throws Exception {
        home();
        Account account = DetectID.sdk(app).getAccounts().get(0);

        assertEquals(otp(NOW), DetectID.sdk(app).OTP_API.getTokenValue(account));
        // The clock is held at NOW, so this value does not move between reads.
        assertEquals(41, DetectID.sdk(app).OTP_API.getTokenTimeStepValue(account));

        // The dialog is started as an activity, so it is opened from the next started intent like
        // the app's own screens.
        DetectID.sdk(app).OTP_API.displayTokenDialog(account);
        assertEquals(otp(NOW), shownCode(open(next())));
    }

    @Test
    public void ocraScreenAnswersATypedChallenge() throws Exception {
        DetectID.sdk(app).OCRA_API.DisplayOcraDialog();
        View root = open(next()).getWindow().getDecorView();

        // Eight key taps enter the challenge 11111111; OK then replaces the field's content with
        // the answer.
        for (char digit : "11111111".toCharArray()) {
            tap(find(root, Button.class, String.valueOf(digit)));
        }
        tap(find(root, Button.class, "OK"));

        assertEquals("243178", find(root, EditText.class, null).getText().toString());
    }

    @Test
    public void ocraScreenWaitsForTheWholeChallenge() throws Exception {
        DetectID.sdk(app).OCRA_API.DisplayOcraDialog();
        View root = open(next()).getWindow().getDecorView();
        EditText challenge = find(root, EditText.class, null);

        for (char digit : "1234".toCharArray()) {
            tap(find(root, Button.class, String.valueOf(digit)));
        }
        tap(find(root, Button.class, "OK"));
        // Four digits are refused with this toast, and the typed digits stay, so typing continues
        // from 1234.
        assertEquals("El reto debe tener 8 digitos", ShadowToast.getTextOfLatestToast());
        assertEquals("1234", challenge.getText().toString());

        for (char digit : "5678".toCharArray()) {
            tap(find(root, Button.class, String.valueOf(digit)));
        }
        tap(find(root, Button.class, "OK"));
        // The next four taps complete the challenge 12345678, whose answer now replaces it in the
        // same field.
        assertEquals("937109", challenge.getText().toString());
    }

    /**
     * Registers "Bank", sets the clock to NOW and opens the home screen that the app starts on the
     * registration, its nickname question dismissed.
     */
    private MainActivity home() throws Exception {
        // Registration happens before the clock is set, so only the later token reads see NOW.
        code = AppHost.register("Bank");
        SystemClock.setCurrentTimeMillis(NOW);
        MainActivity main = open(next());
        // The registration's next started intent is the nickname question. Handing back
        // RESULT_CANCELED dismisses it without a name, since Robolectric delivers no activity
        // result by itself.
        shadowOf(main).receiveResult(next(), Activity.RESULT_CANCELED, null);
        return main;
    }

    /** The code that the server expects at the time. */
    private String otp(long time) throws Exception {
        return AppHost.server().otp(code, time);
    }

    private Intent next() {
        // Returns the oldest started intent not yet taken, or null when none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Taps OTP on the home screen, types pin on the PIN screen it opens and hands back its answer. */
    private void enterPin(MainActivity main, String pin) throws Exception {
        main.findViewById(R.id.buttonOTP).performClick();
        Intent asked = next();
        Activity pinScreen = open(asked);
        ((EditText) pinScreen.findViewById(R.id.inputPIN)).setText(pin);
        pinScreen.findViewById(R.id.buttonPINOk).performClick();
        // The PIN screen's own result code and intent are passed to the home screen's result
        // handling, which decides whether the token screen opens.
        shadowOf(main).receiveResult(asked, shadowOf(pinScreen).getResultCode(), shadowOf(pinScreen).getResultIntent());
    }

    /** The digits that the wheels under the view draw, left to right. */
    private static String shownCode(Activity screen) {
        final StringBuilder drawn = new StringBuilder();
        // A Canvas that only records the strings passed to drawText, so the captured text is
        // exactly what the wheels paint.
        draw(screen.getWindow().getDecorView(), new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.append(text);
            }
        });
        return drawn.toString();
    }

    private static void draw(View view, Canvas canvas) {
        // Only wheels are drawn; other views, such as the client name label, would otherwise add
        // their text to the code.
        if (view instanceof WheelView) {
            view.draw(canvas);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                draw(((ViewGroup) view).getChildAt(i), canvas);
            }
        }
    }

    /** The keypad's keys act on the touch being lifted. */
    private static void tap(View key) {
        long now = SystemClock.uptimeMillis();
        // A DOWN at the same point comes before the UP so the key sees a whole gesture; both
        // events carry the same time.
        key.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        key.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
