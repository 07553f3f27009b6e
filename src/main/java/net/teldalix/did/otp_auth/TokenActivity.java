/*
 * Shows the TOTP token of one account on its own screen. It is started with the account as JSON in
 * the intent extra keyed by OTPAuthPreferences.CURRENT_ACCOUNT_TOKEN, as displayTokenDialog does.
 * onCreate turns that JSON back into an Account and closes at once if it cannot, then stacks a
 * title, a TokenView and a close button in a vertical layout. The account must be set before
 * titleGUIConfiguration runs, since the title is built from its fields. The whole column sits in a
 * white ScrollView so it can scroll when it is taller than the screen.
 */
package net.teldalix.did.otp_auth;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import net.teldalix.did.application.Localization;
import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.account.AccountController;
import net.teldalix.did.otp_auth.totp.TokenView;

/**
 * This activity displays the token of an account.
 */
public class TokenActivity extends Activity {

    /**
     * Context to this activity. Identify current intance of {@link Context}.
     */
    private Context myContext;
    /**
     * Localized labels.
     */
    private Localization localization;
    /**
     * Intent extras.
     */
    private Bundle extras;
    /**
     * Content TopView.
     */
    private LinearLayout content;
    /**
     * Title field.
     */
    private TextView titleView;

    /**
     * Account rebuilt from the intent extra; read by the title builder and handed to the
     * TokenView.
     */
    private Account account;

    private Button closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.myContext = this;
        this.extras = getIntent().getExtras();
        String accountJson =
                this.extras.getString(OTPAuthPreferences.CURRENT_ACCOUNT_TOKEN);
        this.account =
                AccountController.getInstance(myContext).jsonToAccount(accountJson);

        // The return stops onCreate here, since every step below, the title included, reads the
        // account.
        if (this.account == null) {
            finish();
            return;
        }

        TokenView tokenView = new TokenView(myContext, account);

        // Localize labels
        localization = new Localization(myContext);

        Display display = getWindowManager().getDefaultDisplay();
        // The screen width becomes the column's minimum width, so the column spans the display.
        Point size = getDisplaySize(display);
        int width = size.x;

        /** remove title bar */
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.content = new LinearLayout(this.myContext);
        this.content.setMinimumWidth(width);
        this.content.setOrientation(LinearLayout.VERTICAL);

        // The title is added as the first child, so it stays above the token and the close button.
        this.content.addView(titleGUIConfiguration());

        this.content.setGravity(Gravity.CENTER_HORIZONTAL);

        /** Setting margin and Content Layout */
        TableLayout.LayoutParams paramsTable =
                new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // Margins are in pixels, 20 on each side around the token.
        paramsTable.setMargins(20, 20, 20, 20);

        LinearLayout tokenCotent = new LinearLayout(myContext);
        tokenCotent.setLayoutParams(paramsTable);

        tokenView.setGravity(Gravity.CENTER_HORIZONTAL);
        tokenCotent.setGravity(Gravity.CENTER_HORIZONTAL);

        tokenCotent.addView(tokenView);
        this.content.addView(tokenCotent);

        // Close button
        closeButton = new Button(this.myContext);
        closeButton.setTextSize(16.0f);
        closeButton.setText(localization.close);
        // Closing only finishes this activity; nothing is stored.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        this.content.addView(closeButton);
        TableLayout.LayoutParams paramsScrollView =
                new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramsScrollView.setMargins(20, 20, 20, 20);

        ScrollView scrollContent = new ScrollView(myContext);
        scrollContent.setBackgroundColor(Color.WHITE);
        scrollContent.setLayoutParams(paramsScrollView);
        // A ScrollView takes a single child, so the whole column is added as one view.
        scrollContent.addView(this.content);

        // Add panel to view
        setContentView(scrollContent, paramsScrollView);
    }

    /**
     * Title default configuration for {@link TokenActivity}. This function set
     * {@link LayoutParams} of {@link TextView} content title and setting its
     * text.
     *
     * @return the text title set.
     */
    private TextView titleGUIConfiguration() {
        /** Setting margin and title TextView */
        TableLayout.LayoutParams paramsTitle =
                new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramsTitle.setMargins(24, 24, 24, 24);

        this.titleView = new TextView(this.myContext);
        this.titleView.setLayoutParams(paramsTitle);
        this.titleView.setTextColor(Color.BLACK);
        this.titleView.setTextSize(16.0f);

        this.titleView.setGravity(Gravity.CENTER_HORIZONTAL);

        // Example: organizationName "Org" with username "user1" gives "Org - user1"; a null or
        // empty username gives just "Org".
        if (this.account.username != null && !this.account.username.isEmpty()) {
            this.titleView.setText(this.account.organizationName + " - " + this.account.username);
        } else {
            this.titleView.setText(this.account.organizationName);
        }

        return this.titleView;
    }

    @TargetApi(13)
    private static Point getDisplaySize(final Display display) {

        final Point point = new Point();

        try {

            // Display.getSize exists from API 13; on older devices calling it throws
            // NoSuchMethodError, and the deprecated getWidth and getHeight fill the point instead.
            display.getSize(point);

        } catch (java.lang.NoSuchMethodError ignore) { // Older device

            point.x = display.getWidth();

            point.y = display.getHeight();

        }

        return point;
    }
}
