/*
 * Shows a time-based one-time code as a row of digit wheels above a progress bar that fills across
 * each time step. The token comes either from a given account or from token JSON saved in
 * preferences, which is kept only if some account's token has the same client name. init builds
 * the bar's layered drawable from saved colours, makes one wheel per digit, sets the current code
 * and starts a TOTPCounter timed to the rest of the current step. Attaching to the window restarts
 * counting and detaching stops the whole chain of counters.
 */
package net.teldalix.did.otp_auth.totp;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;

import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.account.AccountController;
import net.teldalix.did.otp_auth.OTPAuthPreferences;
import net.teldalix.did.otp_auth.Token;
import net.teldalix.did.otp_auth.TokenController;
import net.teldalix.did.otp_auth.wheel_gui.WheelView;
import net.teldalix.did.otp_auth.wheel_gui.adapter.TokenWheelAdapter;

public class TokenView extends LinearLayout {

    /**
     * getTextSize divides at most this width by the digit count, so wide screens do not get larger
     * digits.
     */
    private static final int MAX_WIDTH = 480;

    private Context myContext;

    SharedPreferences.Editor editor;

    private SharedPreferences prefs;

    private WheelView[] wheels;

    private int width;

    private Token accountToken;

    private LinearLayout wheelContainer;

    private ProgressBar bar;

    private TOTPController otpController;

    private TOTPCounter barCounter;

    private String customColorText;

    private String customColorProgressBar;

    private String customColorBackgroundProgressBar;

    private Boolean customCornerRoundProgressBar;

    public TokenView(Context context, Account account) {
        super(context);
        this.myContext = context;

        // In a layout editor preview nothing is read from preferences or controllers, so the view
        // stays empty.
        if (!this.isInEditMode()) {

            prefs = myContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
            editor = prefs.edit();

            Token token = TokenController.getInstance(myContext).getTokenByAccount(account);

            // Without a token init is skipped, so accountToken stays null and onAttachedToWindow
            // starts nothing.
            if (token != null) {
                this.init(token);
            }
        }
    }

    public TokenView(Context context, AttributeSet attrs) {
        super(context, attrs);

        myContext = context;
        if (!this.isInEditMode()) {
            prefs = myContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
            editor = prefs.edit();

            String tokenJSON = prefs.getString(OTPAuthPreferences.CURRENT_ACCOUNT_TOKEN, null);

            ArrayList<Account> accounts = AccountController.getInstance(context).getAccounts();

            // A saved token is checked only when accounts exist; no accounts clears it; a saved
            // token of null with accounts present leaves everything unchanged.
            if (tokenJSON != null && accounts.size() > 0) {

                Token token = TokenController.getInstance(context).jsonToToken(tokenJSON);

                // The loop does not stop at the first match, but the result is the same: true if
                // any account's token shares the client name.
                boolean validAcount = false;
                for (Account account : accounts) {
                    Token tokenByAcount = TokenController.getInstance(context).getTokenByAccount(account);
                    if (tokenByAcount != null && tokenByAcount.clientName.equals(token.clientName)) {
                        validAcount = true;
                    }
                }

                if (validAcount) {
                    if (token != null) {
                        this.init(token);
                    }

                } else {
                    // commit writes synchronously, so a later read of CURRENT_ACCOUNT_TOKEN
                    // already sees null.
                    editor.putString(OTPAuthPreferences.CURRENT_ACCOUNT_TOKEN, null);
                    editor.commit();
                }

            } else if (accounts.size() == 0) {
                editor.putString(OTPAuthPreferences.CURRENT_ACCOUNT_TOKEN, null);
                editor.commit();
            }
        }
    }

    public TokenView(Context context) {
        super(context);

        myContext = context;
        if (!this.isInEditMode()) {
            prefs = myContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
            editor = prefs.edit();

            String tokenJSON = prefs.getString(OTPAuthPreferences.CURRENT_ACCOUNT_TOKEN, null);

            ArrayList<Account> accounts = AccountController.getInstance(context).getAccounts();

            if (tokenJSON != null && accounts.size() > 0) {

                Token token = TokenController.getInstance(context).jsonToToken(tokenJSON);

                boolean validAcount = false;
                for (Account account : accounts) {
                    Token tokenByAcount = TokenController.getInstance(context).getTokenByAccount(account);
                    if (tokenByAcount != null && tokenByAcount.clientName.equals(token.clientName)) {
                        validAcount = true;
                    }
                }

                if (validAcount) {
                    if (token != null) {
                        this.init(token);
                    }

                } else {
                    editor.putString(OTPAuthPreferences.CURRENT_ACCOUNT_TOKEN, null);
                    editor.commit();
                }

            } else if (accounts.size() == 0) {
                editor.putString(OTPAuthPreferences.CURRENT_ACCOUNT_TOKEN, null);
                editor.commit();
            }
        }
    }

    /**
     * init changes the Token it is given, so it must run once per Token object.
     */
    public void init(Token token) {

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(param);

        wheelContainer = new LinearLayout(myContext);
        bar = new ProgressBar(myContext, null, android.R.attr.progress);
        accountToken = token;
        // Example: a step of 30 becomes 30000, which the counter uses as milliseconds and as the
        // bar's maximum; a second call would give 30000000.
        accountToken.timeStepSize = accountToken.timeStepSize * 1000;

        otpController = new TOTPController();

        customColorProgressBar = prefs.getString("customColorProgressBar", OTPAuthPreferences.TOKEN_PROGRESS_BAR_COLOR_VALUE);
        customColorBackgroundProgressBar = prefs.getString("customColorBackgroundProgressBar", OTPAuthPreferences.TOKEN_PROGRESS_BAR_BACKGROUND_COLOR_VALUE);
        // The default text colour is "ff000000", with no leading '#'.
        customColorText = prefs.getString("customColorText", Integer.toHexString(Color.BLACK));
        customCornerRoundProgressBar = prefs.getBoolean("cornerRoundProgressBar", false);

        int widthDevice = myContext.getResources().getDisplayMetrics().widthPixels;
        int roundBorderValue = 0;
        int roundValue = 0;
        float strokeWidthProgressBar = 3.0f;

        if (customCornerRoundProgressBar) {
            // Example: a 1080-pixel-wide screen gives radius 36; without rounding all radii stay 0
            // and the corners are square.
            roundValue = roundBorderValue = (widthDevice / 30);
        }


        // RoundRectShape takes eight values, an x and y radius for each of the four corners, all
        // equal here.
        float[] roundedCorners = new float[] {roundBorderValue, roundBorderValue, roundBorderValue, roundBorderValue, roundBorderValue, roundBorderValue, roundBorderValue, roundBorderValue};

        float[] roundedCornersFill = new float[] {roundValue, roundValue, roundValue, roundValue, roundValue, roundValue, roundValue, roundValue};

        //Border
        ShapeDrawable  border = new ShapeDrawable(new RoundRectShape(roundedCorners, new RectF(), roundedCorners));
        border.getPaint().setStyle(Paint.Style.STROKE);
        border.getPaint().setStrokeWidth(strokeWidthProgressBar);
        border.getPaint().setColor(Color.parseColor("#ffffff"));

        //BackgroundFill
        ShapeDrawable  fill = new ShapeDrawable(new RoundRectShape(roundedCorners, new RectF(), roundedCorners));
        fill.getPaint().setStyle(Paint.Style.FILL);

        String colorBackgroundProgressBar;
        String colorBackAlpha = null;

        // Strings of eight or more characters carry an alpha prefix and end in six colour digits;
        // shorter strings of three or more are parsed as given.
        if(customColorBackgroundProgressBar.length() >= 8) {
            if(customColorBackgroundProgressBar.length() == 8) {
                // Example: "80112233" gives alpha "80" and colour "#112233".
                colorBackAlpha = customColorBackgroundProgressBar.substring(0, Math.min(customColorBackgroundProgressBar.length(), 2));
                colorBackAlpha = colorBackAlpha.replace("#", "0");
            } else {
                // Example: "#80112233" gives "#80", then "80", so alpha 128, and colour "#112233".
                colorBackAlpha = customColorBackgroundProgressBar.substring(0, Math.min(customColorBackgroundProgressBar.length(), 3));
                colorBackAlpha = colorBackAlpha.replace("#", "");
            }

            colorBackgroundProgressBar = '#' + customColorBackgroundProgressBar.substring(customColorBackgroundProgressBar.length() - 6);
        }  else if(customColorBackgroundProgressBar.length() <= 2) {
            // A value of at most two characters gives transparent black.
            colorBackAlpha = "00";
            colorBackgroundProgressBar = "#000000";
        } else {
            colorBackgroundProgressBar = customColorBackgroundProgressBar;
        }

        fill.getPaint().setColor(Color.parseColor(colorBackgroundProgressBar));
        fill.getPaint().setStrokeWidth(10.0f);

        if (colorBackAlpha != null) {
            // setAlpha after setColor replaces the alpha of the parsed colour with this value, 0
            // to 255.
            int alphaValue = Integer.parseInt(colorBackAlpha, 16);
            fill.getPaint().setAlpha(alphaValue);
        }
        //ProgressFill
        ShapeDrawable pgDrawableFill = new ShapeDrawable(new RoundRectShape(roundedCornersFill, null, null));
        pgDrawableFill.getPaint().setStyle(Paint.Style.FILL);

        pgDrawableFill.getPaint().setColor(Color.parseColor(customColorProgressBar));

        // The ProgressBar sets this clip's level from progress over max, so the fill shows from
        // the left in proportion to elapsed time.
        ClipDrawable progress = new ClipDrawable(pgDrawableFill, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        // Layers draw in order: background first, then progress, with the white border on top.
        Drawable[] layers = new Drawable[3];
        layers[0] = fill;
        layers[1] = progress;
        layers[2] = border;

        LayerDrawable layerDrawable = new LayerDrawable(layers);

        // One wheel per digit; each generated code must have at least token.size characters for
        // setTokenValues.
        wheels = new WheelView[token.size];

        Display display = ((WindowManager) myContext.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();

        // width is needed by getTextSize, which initWheel calls when the wheels are made below.
        Point size = getDisplaySize(display);
        width = size.x;

        bar.setProgressDrawable(layerDrawable);

        // Bar height comes from "customHeightProgressBar", 50 pixels by default.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, prefs.getInt("customHeightProgressBar", 50));
        bar.setLayoutParams(params);

        // Wheels must exist before configureTokenChange writes the first code into them.
        configureTokenView(customColorText);
        setOrientation(VERTICAL);
        addView(wheelContainer);
        addView(bar);
        configureTokenChange();
    }

    @TargetApi(13)
    private static Point getDisplaySize(final Display display) {
        final Point point = new Point();
        try {
            // Display.getSize needs API 13; older systems lack it and throw NoSuchMethodError, so
            // the older width and height getters are used.
            display.getSize(point);
        } catch (java.lang.NoSuchMethodError ignore) { // Older device
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    private void configureTokenView(String customColorText) {
        for (int i = 0; i < wheels.length; i++) {
            wheels[i] = initWheel(customColorText);
        }
    }

    private WheelView initWheel(String customColorText) {
        WheelView wheel = new WheelView(myContext);
        // The adapter spans 0 to 9, so a digit's value is also its item index.
        wheel.setViewAdapter(new TokenWheelAdapter(myContext, 0, 9, 0,getTextSize(), customColorText));
        wheel.setVisibleItems(1);
        wheel.setCyclic(true);
        wheel.setInterpolator(new AccelerateDecelerateInterpolator());
        wheelContainer.addView(wheel);
        wheel.setEnabled(false);
        return wheel;
    }

    private void setTokenValues(String tokenString) {
        for (int i = 0; i < wheels.length; i++) {
            WheelView view = wheels[i];
            // Character.getNumericValue turns '0' to '9' into 0 to 9, matching the wheel items.
            char c = tokenString.charAt(i);
            int n = Character.getNumericValue(c);
            view.setCurrentItem(n);
        }
    }

    /**
     * Integer division. Example: width 1080 and 6 digits give 480 / 6 = 80; width 360 gives 60.
     */
    public int getTextSize() {
        return width > MAX_WIDTH ? (MAX_WIDTH / accountToken.size)
                : (width / accountToken.size);
    }

    private void configureTokenChange() {

        String toptTokenString;

        // The code for the current step is shown at once, before any counter finishes.
        toptTokenString = otpController.configureTOPT(accountToken.seed, accountToken.timeStepSize, accountToken.size);

        setTokenValues(toptTokenString);

        // TOTPCounter treats timeStepSize minus its first duration as elapsed time, so this value
        // is the time already spent in the step.
        long currentIntervalTime = otpController.getCurrentIntervalTime(accountToken.timeStepSize);

        // Example: a 30000 ms step with 12000 ms gone runs 18000 ms, starting the bar at 12000 and
        // adding 100 per tick.
        barCounter = new TOTPCounter(myContext,(accountToken.timeStepSize - currentIntervalTime), 100, bar, accountToken, wheels);
        barCounter.start();
    }

    /**
     * On the first attach init has already set barCounter, so the null check keeps a second chain
     * from starting.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view shown again after it was taken off the window counts on from the current time.
        if (barCounter == null && accountToken != null)
            configureTokenChange();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The counters go on step after step; stopped here, they keep no closed screen alive.
        if (barCounter != null) {
            // stop cancels this counter and each one it started; null lets a later attach build a
            // new chain.
            barCounter.stop();
            barCounter = null;
        }
    }
}
