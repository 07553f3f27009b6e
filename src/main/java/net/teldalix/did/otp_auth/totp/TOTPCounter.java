package net.teldalix.did.otp_auth.totp;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.ProgressBar;

import net.teldalix.did.otp_auth.Token;
import net.teldalix.did.otp_auth.wheel_gui.WheelView;

/**
 * Shows how much of the current time step has passed and refreshes the code at the end of each
 * step. When it finishes, it starts a new counter for the next step, so counting goes on until
 * stop is called.
 */
public class TOTPCounter extends CountDownTimer {

    private Context myContext;

    private WheelView[] wheels;

    private TOTPController otpController;

    private long elapsedMillis;

    private ProgressBar bar;

    private Token activation;

    private TOTPCounter next;

    public TOTPCounter(Context context, long millisInFuture, long countDownInterval, ProgressBar _bar, Token _activation, WheelView[] _wheels) {
        super(millisInFuture, countDownInterval);
        myContext = context;
        otpController = new TOTPController();
        activation = _activation;
        // This is the time already passed in the step. With a 30000 ms step and 12000 ms left, the
        // bar starts at 18000.
        elapsedMillis = activation.timeStepSize - millisInFuture;
        bar = _bar;
        bar.setMax(activation.timeStepSize);
        bar.setProgress((int) elapsedMillis);
        wheels = _wheels;
    }

    @Override
    public void onFinish() {
        String toptTokenString = otpController.configureTOPT(activation.seed, activation.timeStepSize, activation.size);
        setTokenValues(toptTokenString);
        bar.setProgress(0);
        // Every counter after the first runs a full step. The 100 ms interval must match the
        // increment in onTick.
        next = new TOTPCounter(myContext,activation.timeStepSize,100, bar, activation, wheels);
        next.start();
    }

    /**
     * Cancels this counter and the counters it started for the next steps.
     */
    public void stop() {
        cancel();
        if (next != null)
            next.stop();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Assumes every tick is 100 ms apart, the interval this class always passes.
        elapsedMillis = elapsedMillis + 100;
        bar.setProgress((int) elapsedMillis);
    }

    private void setTokenValues(String tokenString) {
        for (int i = 0; i < wheels.length; i++) {
            WheelView view = wheels[i];
            // tokenString must have at least wheels.length characters, or charAt throws.
            char c = tokenString.charAt(i);
            // A non-digit character gives -1 here.
            int n = Character.getNumericValue(c);
            view.setCurrentItem(n, true);
        }
    }
}
