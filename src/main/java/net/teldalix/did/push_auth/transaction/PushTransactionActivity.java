/*
 * Turns the push transaction carried as JSON text in the intent into a TransactionInfo, stores it
 * through PushAuthController and shows it in one of three ways chosen from shared preferences.
 * Whichever way is used, the open listener is told. Any buttons present send the raw JSON, with
 * true or false, to pushTransactionAction and then close the screen. With the dialog turned off in
 * preferences, the activity finishes right after this setup.
 */
package net.teldalix.did.push_auth.transaction;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import net.teldalix.did.application.Localization;
import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.push_auth.PushAuthController;
import net.teldalix.did.push_auth.PushAuthenticationPreferences;
import net.teldalix.did.push_auth.transaction.listener.PushTransactionOpenListener;

import org.json.JSONObject;

/**
 * The push transaction screen, the counterpart of PushAlertActivity: the transaction in the
 * "jsonobject" extra is shown in the app's custom layout, in the app's custom view, or in a default
 * dialog built in code, and confirm or decline answers it.
 */
public class PushTransactionActivity extends Activity {

    /**
     * Stays null when the app's own view is used, since that view has no buttons; the click
     * listeners below are then not attached.
     */
    private Button confirmButton;
    private Button declineButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context myContext = this;
        Localization localization = new Localization(myContext);
        PushAuthController controller = PushAuthController.getInstance(myContext);
        // Subject, message, button texts and the custom layout IDs are all read from this file,
        // not from the parsed transaction.
        SharedPreferences preferences = getSharedPreferences("preferences", Context.MODE_PRIVATE);

        // Has to run before any setContentView below, because a window feature cannot be requested
        // once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        TransactionInfo transactionInfo = null;
        // If the extra is missing or not valid JSON, transactionInfo stays null and the open
        // listener below receives null; the screen is still built from preferences.
        try {
            transactionInfo = controller.JSONObjectToDIDtransactionInfo(new JSONObject(getIntent().getStringExtra("jsonobject")));
            controller.storePushTransaction(transactionInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String subject = preferences.getString(PushAuthenticationPreferences.PUSH_TRANSACTION_SUBJECT_SP, "");
        String message = preferences.getString(PushAuthenticationPreferences.PUSH_TRANSACTION_MESSAGE_SP, "");

        // The app's layout comes first, then the app's view, then the default dialog.
        int customViewResourceID = preferences.getInt(PushAuthenticationPreferences.CUSTOM_PUSH_VIEW_SP, 0);
        if (customViewResourceID != 0) {
            // The theme is set before the layout is inflated so that the app's layout is drawn
            // with it.
            super.setTheme(android.R.style.Theme);
            setContentView(customViewResourceID);
            ((TextView) findViewById(preferences.getInt(PushAuthenticationPreferences.CUSTOM_PUSH_TITLE_SP, 0))).setText(subject);
            ((TextView) findViewById(preferences.getInt(PushAuthenticationPreferences.CUSTOM_PUSH_MESSAGE_SP, 0))).setText(message);
            confirmButton = findViewById(preferences.getInt(PushAuthenticationPreferences.CUSTOM_PUSH_CONFIRM_BUTTON_SP, 0));
            declineButton = findViewById(preferences.getInt(PushAuthenticationPreferences.CUSTOM_PUSH_DECLINE_BUTTON_SP, 0));
        } else if (preferences.getBoolean(PushAuthenticationPreferences.CUSTOM_PUSH_TRANSACTION_VIEW_ENABLE, false)) {
            // The app's view has no buttons. With no view registered yet, the app is opened and
            // the transaction is shown once a view is set.
            if (!controller.sendCustomPushTransactionView()) {
                // commit writes synchronously, so the pending flag is stored before the app's
                // launch activity starts.
                preferences.edit().putBoolean(PushAuthenticationPreferences.PENDING_ON_CUSTOM_PUSH_TRANSACTION, true).commit();
                startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
                // finish does not leave onCreate, so the open listener and the dialog flag below
                // are still handled.
                finish();
            }
        } else {
            LinearLayout content = new LinearLayout(myContext);
            content.setOrientation(LinearLayout.VERTICAL);
            // These numbers are raw: setPadding takes pixels and setTextSize takes sp.
            content.setPadding(20, 20, 20, 20);
            addText(content, subject, 20);
            addText(content, message, 18);
            LinearLayout buttonContent = new LinearLayout(myContext);
            // A stored button text overrides the localized default.
            confirmButton = addButton(buttonContent, preferences.getString(PushAuthenticationPreferences.CONFIRM_BUTTON_TEXT_SP, localization.confirmButton));
            declineButton = addButton(buttonContent, preferences.getString(PushAuthenticationPreferences.DECLINE_BUTTON_TEXT_SP, localization.declineButton));
            content.addView(buttonContent);
            // The ScrollView keeps a long message and the buttons reachable on a small screen.
            ScrollView scrollContent = new ScrollView(myContext);
            scrollContent.addView(content);
            setContentView(scrollContent);
        }

        // Called in every branch, including the one that has already finished, and possibly with
        // null.
        PushTransactionOpenListener pushTransactionOpenListener = controller.getPushTransactionOpenListener();
        if (pushTransactionOpenListener != null) {
            pushTransactionOpenListener.onPushTransactionOpen(transactionInfo);
        }

        // Only the default dialog and the app's layout set confirmButton, and declineButton is set
        // in the same branches.
        if (confirmButton != null) {
            confirmButton.setOnClickListener(answer(true));
            declineButton.setOnClickListener(answer(false));
        }

        // When false the app shows the transaction itself, from the open listener.
        if (!preferences.getBoolean(PushAuthenticationPreferences.SHOW_PUSH_TRANSACTION_DIALOG_SP, true)) {
            finish();
        }
    }

    /**
     * A bottom padding of 20 px separates consecutive texts.
     */
    private void addText(LinearLayout content, String text, int size) {
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setTextSize(size);
        textView.setPadding(0, 0, 0, 20);
        content.addView(textView);
    }

    private Button addButton(LinearLayout content, String text) {
        Button button = new Button(this);
        button.setText(text);
        // Zero width with weight 1 gives each button an equal share of the row.
        button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        content.addView(button);
        return button;
    }

    /**
     * Both buttons share this factory. The answer re-reads the JSON extra rather than the parsed
     * TransactionInfo, which is the same input that the notification's confirm and decline
     * broadcasts pass.
     */
    private View.OnClickListener answer(final boolean authorized) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PushAuthController.getInstance(PushTransactionActivity.this)
                        .pushTransactionAction(getIntent().getStringExtra("jsonobject"), authorized);
                // The screen closes as soon as pushTransactionAction returns.
                finish();
            }
        };
    }
}
