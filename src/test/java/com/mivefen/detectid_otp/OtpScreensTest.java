package com.mivefen.detectid_otp;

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
import android.widget.TextView;

import com.mivefen.detectid_otp.accounts.TokenAccountActivity;
import com.mivefen.detectid_otp.settings.SettingActivity;

import net.teldalix.did.DetectID;
import net.teldalix.did.common.account.Account;
import net.teldalix.did.otp_auth.TokenActivity;
import net.teldalix.did.otp_auth.ocra.OcraActivity;
import net.teldalix.did.otp_auth.wheel_gui.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import didserver.DidServer;

/**
 * The OTP jobs as a user runs them: the token screen of a registered account, behind its PIN, the
 * SDK's token dialog and values, and the OCRA screen. The host's clock is set to NOW, 12.345 s
 * into a 30 s step; the expected codes are the server's.
 */
@RunWith(RobolectricTestRunner.class)
public class OtpScreensTest {

    private static final long NOW = 1767225612345L;

    private Application app;
    private DidServer server;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        app = RuntimeEnvironment.getApplication();
        server = AppHost.server();
    }

    @Test
    public void tokenScreenShowsTheCodeAndRollsToTheNextAfterAStep() throws Exception {
        String code = AppHost.register("Bank");
        SystemClock.setCurrentTimeMillis(NOW);
        MainActivity main = home();

        main.findViewById(R.id.buttonOTP).performClick();
        Activity screen = Robolectric.buildActivity(TokenAccountActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        assertEquals("Bank", ((TextView) screen.findViewById(R.id.textClientName)).getText().toString());
        assertEquals(server.otp(code, NOW), shownCode(screen));
        ProgressBar bar = find(screen.getWindow().getDecorView(), ProgressBar.class, null);
        assertEquals(30000, bar.getMax());
        assertEquals(12345, bar.getProgress(), 100);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(server.otp(code, NOW + 30000), shownCode(screen));
        assertEquals(12345, bar.getProgress(), 100);
    }

    @Test
    public void aPinSetForTheAccountIsAskedBeforeTheToken() throws Exception {
        String code = AppHost.register("Bank");
        SystemClock.setCurrentTimeMillis(NOW);
        MainActivity main = home();
        main.findViewById(R.id.buttonSetupPIN).performClick();
        Activity settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) settings.findViewById(R.id.inputNewPass)).setText("2468");
        ((EditText) settings.findViewById(R.id.inputRepetPass)).setText("2468");
        settings.findViewById(R.id.buttonPassAction).performClick();

        enterPin(main, "1357");
        assertEquals(app.getString(R.string.error_password_message), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        enterPin(main, "2468");
        Activity screen = Robolectric.buildActivity(TokenAccountActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(server.otp(code, NOW), shownCode(screen));
    }

    @Test
    public void sdkGivesTheTokenAsADialogAndAsValues() throws Exception {
        String code = AppHost.register("Bank");
        SystemClock.setCurrentTimeMillis(NOW);
        Account account = DetectID.sdk(app).getAccounts().get(0);

        assertEquals(server.otp(code, NOW), DetectID.sdk(app).OTP_API.getTokenValue(account));
        assertEquals(41, DetectID.sdk(app).OTP_API.getTokenTimeStepValue(account));

        DetectID.sdk(app).OTP_API.displayTokenDialog(account);
        Activity dialog = Robolectric.buildActivity(TokenActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(server.otp(code, NOW), shownCode(dialog));
    }

    @Test
    public void ocraScreenAnswersATypedChallenge() {
        DetectID.sdk(app).OCRA_API.DisplayOcraDialog();
        OcraActivity screen = Robolectric.buildActivity(OcraActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        View root = screen.getWindow().getDecorView();

        for (char digit : "11111111".toCharArray()) {
            tap(find(root, Button.class, String.valueOf(digit)));
        }
        tap(find(root, Button.class, "OK"));

        assertEquals("243178", find(root, EditText.class, null).getText().toString());
    }

    /** The home screen that the app opens on the registration, its nickname question dismissed. */
    private MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(app).getNextStartedActivity()).create().start().resume().get();
        shadowOf(main).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        return main;
    }

    /** Taps OTP on the home screen, types pin on the PIN screen it opens and hands back its answer. */
    private static void enterPin(MainActivity main, String pin) {
        main.findViewById(R.id.buttonOTP).performClick();
        Intent asked = shadowOf(main).getNextStartedActivity();
        Activity pinScreen = Robolectric.buildActivity(PINActivity.class, asked).setup().get();
        ((EditText) pinScreen.findViewById(R.id.inputPIN)).setText(pin);
        pinScreen.findViewById(R.id.buttonPINOk).performClick();
        shadowOf(main).receiveResult(asked, shadowOf(pinScreen).getResultCode(), shadowOf(pinScreen).getResultIntent());
    }

    /** The digits the wheels draw, left to right. */
    private static String shownCode(Activity screen) {
        final StringBuilder drawn = new StringBuilder();
        Canvas canvas = new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.append(text);
            }
        };
        ArrayList<View> views = new ArrayList<>();
        views.add(screen.getWindow().getDecorView());
        while (!views.isEmpty()) {
            View view = views.remove(0);
            if (view instanceof WheelView) {
                view.draw(canvas);
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    views.add(i, ((ViewGroup) view).getChildAt(i));
                }
            }
        }
        return drawn.toString();
    }

    /** The keypad's keys act on the touch being lifted. */
    private static void tap(View key) {
        long now = SystemClock.uptimeMillis();
        key.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        key.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The first view of the type under root, with the given text if one is given. */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        ArrayList<View> views = new ArrayList<>();
        views.add(root);
        while (!views.isEmpty()) {
            View view = views.remove(0);
            if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
                return type.cast(view);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    views.add(((ViewGroup) view).getChildAt(i));
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " " + text);
    }
}
