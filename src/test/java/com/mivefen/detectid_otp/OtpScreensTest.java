package com.mivefen.detectid_otp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.teldalix.did.DetectID;
import net.teldalix.did.otp_auth.ocra.OcraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The OTP jobs as a user runs them: the token screen behind its gates, and the OCRA screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OtpScreensTest {

    @Test
    public void ocraScreenAnswersATypedChallenge() {
        Application app = RuntimeEnvironment.getApplication();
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
