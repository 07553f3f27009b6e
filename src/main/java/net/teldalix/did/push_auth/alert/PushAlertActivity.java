/*
 * Shows one incoming push alert full screen and reports what the user does with it. onCreate
 * parses the transaction passed as a JSON extra and copies its fields into the private
 * "preferences" store. It then builds the screen in one of three ways: a host-supplied layout
 * resource, a host-supplied custom view handled by PushAuthController, or a layout assembled in
 * code. Next it notifies the open listener and reports the alert as SEEN; the approve button later
 * reports APPROVED and clears the stored transaction. The title, message and transaction ID are
 * read back from preferences, not from the parsed object, so without an extra they come from the
 * last stored alert. onResume sends the user to the app's launch screen whenever the stored
 * push_valid flag is false.
 */
package net.teldalix.did.push_auth.alert;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.teldalix.did.application.Localization;
import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.push_auth.PushAuthController;
import net.teldalix.did.push_auth.PushAuthenticationPreferences;
import net.teldalix.did.push_auth.alert.listener.PushAlertOpenListener;
import net.teldalix.did.push_auth.alert.listener.PushAlertStatusListener;
import net.teldalix.did.push_auth.alert.model.PushAlertStatus;

import org.json.JSONObject;

public class PushAlertActivity extends Activity {

    private LinearLayout content;

    private JSONObject jsonObject;
    private TextView titleView;
    private TextView messageView;
    private Button confirmButton;
    private String alertMsgId;

    /**
     * Opened once in onCreate and reused by the click handler, so every commit goes to the
     * "preferences" file that PushAlertViewProperties also reads.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * Refreshed from preferences on each onResume and only tested there.
     */
    private boolean isValidNavigated;

    private LinearLayout buttonContent;

    /**
     * Stays null when the activity starts without a "jsonobject" extra, and is then handed as null
     * to the open listener.
     */
    private TransactionInfo transactionInfo;

    private Context myContext;

    private PushAlertStatusListener pushAlertActionListener;
    private PushAlertOpenListener pushAlertOpenListener;

    NotificationManager mNotificationManager;

    /**
     * Layout and view IDs read from preferences; 0 means no custom layout is configured.
     */
    private int customViewResourceID;
    private int titleResourceID;
    private int messageResourceID;
    private int okButtonResourceID;
    private ScrollView scrollContent;
    private  Localization localization;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        // Null when the activity is started without extras; the screen then shows whatever
        // transaction is already stored.
        Bundle bundle = getIntent().getExtras();
        myContext = this;

        this.localization = new Localization(myContext);

        this.mNotificationManager =
                (NotificationManager) myContext.getSystemService(Context.NOTIFICATION_SERVICE);

        preferences = getSharedPreferences("preferences", Context.MODE_PRIVATE);
        editor = preferences.edit();
        pushAlertOpenListener = PushAuthController.getInstance(myContext).getPushAlertOpenListener();

        Display display = getWindowManager().getDefaultDisplay();
        // Display width in pixels, later used as the minimum width of the code-built layout.
        int width = getDisplaySize(display).x;


        // Android requires window features to be requested before any content view is set, so this
        // must stay ahead of every setContentView call below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (bundle != null) {
            if (bundle.containsKey("jsonobject")) {


                try {
                    // If the extra cannot be parsed, the screen closes: the values stored by an
                    // earlier alert remain in preferences and must not be shown or reported.
                    jsonObject = new JSONObject(bundle.getString("jsonobject"));
                    transactionInfo = PushAuthController.getInstance(myContext).JSONObjectToDIDtransactionInfo(
                            jsonObject);
                    editor.putString(PushAuthenticationPreferences.PUSH_TRANSACTION_SUBJECT_SP, transactionInfo.subject);
                    editor.putString("transaction_message", transactionInfo.message);
                    editor.putString("transaction_id", transactionInfo.transactionID);
                    editor.putString("targetURL", transactionInfo.urlToResponse);
                    editor.putString("push_transaction_client_name", transactionInfo.organizationName);
                    editor.putLong("push_transaction_client_registration_date", transactionInfo.registrationDate);
                    // Marks that the screen was opened for a parsed alert; onResume redirects to
                    // the launch screen when this flag is false.
                    editor.putBoolean("push_valid", true);
                    // commit writes synchronously, so the values read back a few lines below are
                    // already the new ones.
                    editor.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                    return;
                }

            }
        }

        customViewResourceID = preferences.getInt("custom_view_push_alert", 0);
        titleResourceID = preferences.getInt("push_title_alert", 0);
        messageResourceID = preferences.getInt("push_message_alert", 0);
        okButtonResourceID = preferences.getInt("push_alert_approve_button", 0);

        boolean buttonsHandler = true;

        // A non-zero layout ID selects the host's own layout, whose title, message and approve
        // button views are looked up by the stored IDs and used without a null check.
        if (customViewResourceID != 0) {

            // The theme is set before setContentView so the inflated layout picks it up.
            super.setTheme(android.R.style.Theme);
            setContentView(customViewResourceID);

            titleView = findViewById(titleResourceID);
            messageView = findViewById(messageResourceID);
            confirmButton = findViewById(okButtonResourceID);

            titleView.setText(preferences.getString(PushAuthenticationPreferences.PUSH_TRANSACTION_SUBJECT_SP, ""));
            messageView.setText(preferences.getString("transaction_message", ""));

        } else {
            // In custom-view mode the host view owns its buttons, so buttonConfiguration is
            // skipped.
            if (preferences.getBoolean("custom_push_alert_view_enable", false)) {
                buttonsHandler = false;
                if (PushAuthController.getInstance(myContext).pushAlertView != null) {
                    PushAuthController.getInstance(myContext).sendCustomPushAlertView();
                } else {
                    // With no custom view registered yet, a pending flag is stored and the app's
                    // launch activity is started; finish only schedules the close, so the listener
                    // calls and the SEEN report below still run.
                    editor.putBoolean("pending_on_custom_push_alert", true);
                    editor.commit();

                    PackageManager pm = getPackageManager();
                    Intent intent = pm
                            .getLaunchIntentForPackage(myContext.getPackageName());
                    startActivity(intent);

                    this.finish();
                }
            } else {
                /*
                 * The layout is built in code instead of from an XML resource.
                 */
                TableLayout.LayoutParams params = new TableLayout.LayoutParams(

                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                /*
                 * All the spaces and sizes are given in pixels.
                 */
                params.setMargins(20, 20, 20, 20);

                content = new LinearLayout(myContext);
                // Forces the column to span the whole display width measured above.
                content.setMinimumWidth(width);

                content.setOrientation(LinearLayout.VERTICAL);
                // These calls create titleView and messageView, so the setText calls below must
                // come after them.
                content.addView(titleGUIConfiguration());
                content.addView(messageGUIConfiguration());
                content.addView(buttonGUIConfiguration());

                titleView.setText(preferences.getString(PushAuthenticationPreferences.PUSH_TRANSACTION_SUBJECT_SP, ""));
                messageView.setText(preferences.getString("transaction_message", ""));

                scrollContent = new ScrollView(myContext);
                scrollContent.setLayoutParams(params);
                scrollContent.addView(content);

                setContentView(scrollContent, params);
            }
        }

        // Receives the parsed transaction, or null when no extra was passed.
        if (pushAlertOpenListener != null) {
            pushAlertOpenListener.onPushAlertOpen(transactionInfo);
        }

        if (pushAlertActionListener != null) {
            pushAlertActionListener.onSeenPushAlert();
        }

        // Null when no transaction ID has ever been stored; it is passed as is to the SEEN report.
        alertMsgId = preferences.getString("transaction_id", null);

        PushAuthController.getInstance(myContext).respondingPushAlertStatusTask(alertMsgId,
                PushAlertStatus.SEEN);

        // Only the custom-layout and code-built branches leave this true, and both assign
        // confirmButton.
        if (buttonsHandler) {
            buttonConfiguration();
        }

        // Defaults to true; when false the alert is still stored and reported as seen, but the
        // screen closes at once.
        boolean enablePushAlertDialog = preferences.getBoolean("showPushAlertDialog", true);

        if (!enablePushAlertDialog) {
            finish();
        }

    }

    /**
     * Fills a Point with the display size in pixels, falling back to getWidth and getHeight when
     * Display.getSize is missing at runtime and throws NoSuchMethodError.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private static Point getDisplaySize(final Display display) {
        Point point = new Point();
        try {
            display.getSize(point);
        } catch (java.lang.NoSuchMethodError ignore) { // Older device
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    /**
     * Also assigns the titleView field that onCreate fills with the stored subject.
     */
    private TextView titleGUIConfiguration() {

        TableLayout.LayoutParams textParams = new TableLayout.LayoutParams(

                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.setMargins(20, 20, 20, 20);

        titleView = new TextView(myContext);
        titleView.setLayoutParams(textParams);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(20);

        return titleView;

    }

    /*
     * Programmatic GUI configuration of the message view.
     */
    private TextView messageGUIConfiguration() {

        // Zero height with weight 1 lets the message take the vertical space left in the vertical
        // column; the larger bottom margin separates it from the button row.
        TableLayout.LayoutParams textParams = new TableLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        textParams.weight = 1;
        textParams.setMargins(20, 20, 20, 40);

        messageView = new TextView(myContext);
        messageView.setLayoutParams(textParams);
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(20);
        messageView.setVerticalScrollBarEnabled(true);

        return messageView;
    }

    /*
     * Programmatic GUI configuration for the buttons.
     * Also the horizontal layout is managed programmatically.
     */
    private LinearLayout buttonGUIConfiguration() {
        // A LinearLayout is horizontal by default, so buttons added here sit side by side.
        buttonContent = new LinearLayout(myContext);

        // Uses the same preference key as PushAlertViewProperties, falling back to the localized
        // OK text.
        String confirm = preferences.getString("push_alert_approve_button_text", localization.okButton);

        TableLayout.LayoutParams buttonParams = new TableLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Zero width with weight 1 makes the single button stretch across the whole row.
        buttonParams.weight = 1;
        buttonParams.width = 0;

        confirmButton = new Button(myContext);
        confirmButton.setLayoutParams(buttonParams);
        confirmButton.setTextSize(20);
        confirmButton.setText(confirm);
        confirmButton.setLines(1);

        buttonContent.addView(confirmButton);

        return buttonContent;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is set to true only in onCreate after a successful parse, and this check runs
        // on every return to the foreground.
        isValidNavigated = preferences.getBoolean("push_valid", false);
        Log.d("PushNavigation", "Value:" + Boolean.toString(isValidNavigated));
        if (!isValidNavigated) {
            Log.d("PushNavigation", Boolean.toString(isValidNavigated));
            // Launch intent for this app's own package, i.e. its normal entry screen.
            PackageManager pm = getPackageManager();
            Intent intent = pm
                    .getLaunchIntentForPackage(getApplicationContext()
                            .getPackageName());
            startActivity(intent);
            this.finish();
        }

    }

    /**
     * Requires confirmButton to be set; onCreate calls this only in branches that assign it.
     */
    private void buttonConfiguration() {

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-read at click time so the current stored ID is used, not the one read when
                // the screen opened.
                alertMsgId = preferences.getString("transaction_id", null);
                // Accepts only a non-null, non-empty ID; anything else shows a toast instead.
                if (alertMsgId != null && !(alertMsgId.length() <= 0)) {
                    // With an action listener registered, approval is delegated to it and the
                    // stored transaction is left in place.
                    if (pushAlertActionListener != null) {
                        pushAlertActionListener.onAprovePushAlert();
                    } else {
                        // Reports APPROVED, then clears subject, message and ID; the other stored
                        // transaction fields, such as targetURL, remain.
                        PushAuthController.getInstance(myContext).respondingPushAlertStatusTask(alertMsgId, PushAlertStatus.APPROVED);
                        editor.putString(PushAuthenticationPreferences.PUSH_TRANSACTION_SUBJECT_SP, null);
                        editor.putString("transaction_message", null);
                        editor.putString("transaction_id", null);
                        editor.commit();
                    }

                } else {
                    Toast.makeText(myContext, localization.emptyTransactionID, Toast.LENGTH_SHORT)
                            .show();
                }

                // Runs after both branches, so the screen always closes on a click, even after the
                // empty-ID toast.
                invalidatePushNavigation();
                finish();

            }
        });

    }

    /**
     * Writes push_valid=false into the SharedPreferences file named "push_valid" and commits
     * synchronously.
     */
    private void invalidatePushNavigation() {
        SharedPreferences sharedPref = myContext.getSharedPreferences("push_valid",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("push_valid", false);
        editor.commit();
    }

}
