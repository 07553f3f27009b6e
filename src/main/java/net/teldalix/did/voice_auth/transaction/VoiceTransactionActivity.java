/*
 * Shows a full-screen prompt for a voice authentication transaction and runs one
 * record-then-submit cycle. onCreate may parse a transaction from a JSON extra and copy its fields
 * into the shared "preferences" store, then builds a title, message and record button from stored
 * or localized texts, and may show a retry or notice dialog over or instead of that screen. The
 * button toggles recording through RecordManager while a Handler timer stops it at the time limit;
 * both stop paths notify the controller's recording listener, start the authentication task for
 * the stored transaction id and finish. The isRecording flag is shared by the click handler, the
 * timer and the lifecycle callbacks, and each checks it before stopping the recorder.
 */
package net.teldalix.did.voice_auth.transaction;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import net.teldalix.did.application.Localization;
import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.push_auth.PushAuthController;
import net.teldalix.did.push_auth.PushAuthenticationPreferences;
import net.teldalix.did.voice_auth.RecordManager;
import net.teldalix.did.voice_auth.VoiceAuthPref;
import net.teldalix.did.voice_auth.VoiceAuthenticationController;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceTransactionActivity extends Activity {

    private Context myContext;
    private SharedPreferences preferences;
    /**
     * True from a start tap until the recording is stopped; onBackPressed, the click handler,
     * stopAtTimeLimit, onPause, onStop and onDestroy each read it before stopping the recorder.
     */
    private boolean isRecording = false;
    private Button recordButton;
    private LinearLayout content;
    private LinearLayout buttonContent;
    private ScrollView scrollContent;
    private TextView titleView;
    private TextView messageView;
    NotificationManager mNotificationManager;
    private String transactionId;
    /**
     * Passed to stopRecording when back, pause, stop or destroy cuts a recording short; the button
     * and timer paths pass -1 instead.
     */
    private int attemptCount = 1;
    private SharedPreferences.Editor editor;
    private Localization localization;
    /**
     * Holds the limit in milliseconds once onCreate has converted it; timeseconds keeps the
     * original seconds as text for the message.
     */
    private int time;
    String timeseconds;
    private TransactionInfo transactionInfo;
    /**
     * Created while the activity is constructed on the main thread, so stopAtTimeLimit runs on the
     * UI thread and may update the button directly.
     */
    private Handler customHandler = new Handler();
   /**
    * Read in onCreate and parsed with Color.parseColor at every button state change; a stored
    * string it cannot parse makes that call throw IllegalArgumentException.
    */
   private String startTextColor;
    private String stopTextColor;
    private String startBackgroundColor;
    private String stopBackgroundColor;

    private JSONObject jsonObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = getSharedPreferences("preferences", Activity.MODE_PRIVATE);
        editor = preferences.edit();
        // Set to true on every launch; the dialog buttons below set it back to false when the user
        // leaves through them.
        editor.putBoolean("ENABLE_RERECODER_DIALOG", true);
        editor.commit();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("jsonobject")) {
                String strObject = extras.getString("jsonobject");
                try {
                    // On success the transaction fields are written and committed synchronously,
                    // so the transaction_id read further down returns this transaction's id; if
                    // parsing throws, transactionInfo stays null and values stored by earlier runs
                    // remain.
                    jsonObject = new JSONObject(strObject);
                    transactionInfo = PushAuthController.getInstance(this).JSONObjectToDIDtransactionInfo(jsonObject);
                    editor.putString(PushAuthenticationPreferences.PUSH_TRANSACTION_SUBJECT_SP, transactionInfo.subject);
                    editor.putString("transaction_message", transactionInfo.message);
                    editor.putString("transaction_id", transactionInfo.transactionID);
                    editor.putString("targetURL", transactionInfo.urlToResponse);
                    editor.putString("push_transaction_client_name", transactionInfo.organizationName);
                    editor.putLong("push_transaction_client_registration_date", transactionInfo.registrationDate);
                    editor.putBoolean("push_valid", true);
                    editor.commit();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        this.myContext = this;
        mNotificationManager = (NotificationManager) myContext.getSystemService(NOTIFICATION_SERVICE);
        localization = new Localization(myContext);
        // The limit is stored in seconds: a stored 15 gives timeseconds "15" for the message text
        // and time 15000 for the Handler delay.
        time = preferences.getInt("MAX_RECORDING_TIME", VoiceAuthPref.maxtimerecording);
        timeseconds = String.valueOf(time);
        time = time * 1000;
        Display display = getWindowManager().getDefaultDisplay();
        int width = getDisplaySize(display).x;

        // Android requires this call before setContentView, which only happens at the end of
        // onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        startBackgroundColor = preferences.getString("voice_authentication_start_record_background", "#cbd707");
        stopBackgroundColor = preferences.getString("voice_authentication_stop_record_background", "#d43e3f");
        startTextColor = preferences.getString("voice_authentication_start_record_color", "#FFFFFF");
        stopTextColor = preferences.getString("voice_authentication_stop_record_color", "#FFFFFF");

        // Null when no transaction was ever stored; a finished recording then starts no
        // authentication task.
        transactionId = preferences.getString("transaction_id", null);
        TableLayout.LayoutParams mainParams = new TableLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);


        mainParams.setMargins(20, 20, 20, 20);

        content = new LinearLayout(myContext);

        content.setMinimumWidth(width);

        content.setOrientation(LinearLayout.VERTICAL);

        // The addView order sets the vertical order on screen: title, message, then the button
        // row.
        content.addView(titleGUIConfiguration());
        content.addView(messageGUIConfiguration());
        content.addView(buttonGUIConfiguration());


        scrollContent = new ScrollView(myContext);
        scrollContent.setLayoutParams(mainParams);
        scrollContent.addView(content);
        // Must follow buttonGUIConfiguration, because recordButton is created there and is null
        // before it runs.
        buttonConfiguration();


        boolean setcontent = true;
        // Reported only for a transaction parsed from this launch's extras, not for one left in
        // storage by an earlier run.
        if (transactionInfo != null) {
            VoiceAuthenticationController.getInstance(myContext).onVoiceTransactionNotificationOpen(transactionInfo);
        }

        boolean enableVoiceAlertDialog = preferences.getBoolean("show_voice_authentication_dialog", true);
        // With the prompt disabled the activity closes at once, after the transaction has already
        // been stored and reported above.
        if (!enableVoiceAlertDialog) {
            finish();
        } else {
            if (getIntent().getExtras() != null) {
                // A retry text shows a dialog over the prompt: Cancel clears
                // ENABLE_RERECODER_DIALOG and closes, while Retry only dismisses the dialog and
                // leaves the record screen underneath.
                if (getIntent().getExtras().containsKey("retry")) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle(localization.voiceAuthenticationTitle);
                    alertDialogBuilder.setMessage(getIntent().getExtras().getString("retry")).setCancelable(false).setPositiveButton(localization.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            editor.putBoolean("ENABLE_RERECODER_DIALOG", false);
                            editor.commit();
                            dialog.cancel();
                            finish();
                        }
                    }).setNegativeButton(localization.retry, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            return;
                        }

                    });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else if (getIntent().getExtras().containsKey("toast")) {
                    // A toast text replaces the prompt: with setcontent cleared no content view is
                    // set, and OK clears the flag and finishes.
                    setcontent = false;
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle(localization.voiceAuthenticationTitle);
                    alertDialogBuilder.setMessage(getIntent().getExtras().getString("toast")).setCancelable(false).setPositiveButton(localization.okButton, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            editor.putBoolean("ENABLE_RERECODER_DIALOG", false);
                            editor.commit();
                            finish();
                            dialog.cancel();
                        }
                    });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }

            }
            // Content is attached in the plain and retry cases; scrollContent was built above in
            // every case.
            if (setcontent) {
                setContentView(scrollContent, mainParams);
            }
        }
    }

    /**
     * Display.getSize exists from API 13; where it is missing the call throws NoSuchMethodError
     * and the older width and height getters fill the point instead. Only x is used, as the
     * content's minimum width.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private static Point getDisplaySize(final Display display) {
        final Point point = new Point();
        try {
            display.getSize(point);
        } catch (NoSuchMethodError ignore) {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    private TextView titleGUIConfiguration() {
        // The stored title overrides localization.voiceAuthenticationTitle.
        String titleMsg = preferences.getString("voice_authentication_title", localization.voiceAuthenticationTitle);


        TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,
                TableLayout.LayoutParams.WRAP_CONTENT);


        params.setMargins(20, 20, 20, 20);

        titleView = new TextView(myContext);
        titleView.setLayoutParams(params);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(20);
        titleView.setText(titleMsg);


        return titleView;
    }

    private TextView messageGUIConfiguration() {

        String message = preferences.getString("voice_authentication_message", null);

        // A stored message is shown as is; otherwise the localized template receives the limit in
        // seconds, which is why timeseconds must be set in onCreate before this runs.
        if (message == null) {
            message = String.format(localization.voiceAuthenticationMessage, timeseconds);
        }
        TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,
                0);

        // Zero height with weight 1 lets the parent LinearLayout size this view from the weight
        // rather than from its text.
        params.weight = 1.0f;

        params.setMargins(20, 20, 20, 20);

        messageView = new TextView(myContext);
        messageView.setLayoutParams(params);
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(20);
        messageView.setVerticalScrollBarEnabled(true);
        messageView.setText(message);

        return messageView;
    }

    private LinearLayout buttonGUIConfiguration() {
        String buttonText = preferences.getString("voice_authentication_start_record", localization.startRecordButton);
        buttonContent = new LinearLayout(myContext);

        TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,
                TableLayout.LayoutParams.WRAP_CONTENT);


        params.setMargins(20, 20, 20, 20);
        params.weight = 1.0f;
        // Width 0 with weight 1 makes the button fill the row of buttonContent, which is
        // horizontal by default, less its margins.
        params.width = 0;

        recordButton = new Button(myContext);
        recordButton.setLayoutParams(params);
        recordButton.setTextSize(20);
        recordButton.setText(buttonText);
        recordButton.setTextColor(Color.parseColor(startTextColor));
        recordButton.setLines(1);
        recordButton.setBackgroundColor(Color.parseColor(startBackgroundColor));

        buttonContent.addView(recordButton);
        return buttonContent;
    }

    @Override
    public void onBackPressed() {
        // The default onBackPressed already finishes the activity; the recorder is stopped with
        // attemptCount rather than -1, and no authentication task is started.
        super.onBackPressed();
        if (isRecording) {
            RecordManager.getInstance(myContext).stopRecording(attemptCount);
        }
        finish();
    }

    private void buttonConfiguration() {
        recordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // First tap: starts recording, switches the button to the stop text and colors,
                // and schedules stopAtTimeLimit after time milliseconds, such as 15000 for a
                // 15-second limit.
                if (!isRecording) {
                    String buttonText = preferences.getString("voice_authentication_stop_record", localization.stopRecordButton);
                    isRecording = true;
                    RecordManager.getInstance(myContext).startRecording();
                    recordButton.setText(buttonText);
                    recordButton.setTextColor(Color.parseColor(stopTextColor));
                    recordButton.setBackgroundColor(Color.parseColor(stopBackgroundColor));
                    customHandler.postDelayed(stopAtTimeLimit, time);
                } else {
                    isRecording = false;
                    // Second tap: the pending timer is removed first so it cannot stop and submit
                    // a second time, then the recorder stops with -1 and the button returns to its
                    // start look.
                    customHandler.removeCallbacks(stopAtTimeLimit);
                    String buttonText = preferences.getString("voice_authentication_start_record", localization.startRecordButton);
                    RecordManager.getInstance(myContext).stopRecording(-1);
                    recordButton.setText(buttonText);
                    recordButton.setTextColor(Color.parseColor(startTextColor));
                    recordButton.setBackgroundColor(Color.parseColor(startBackgroundColor));

                    // The recording listener is optional and is fetched again for the call, so it
                    // is checked for null first.
                    if (VoiceAuthenticationController.getInstance(myContext).getVoiceAuthenticationRecordingListener() != null) {
                        VoiceAuthenticationController.getInstance(myContext).getVoiceAuthenticationRecordingListener().onVoiceAuthenticationFinishRecording();
                    }
                    // Submission needs a transaction id; without one the activity only closes
                    // after the recording.
                    if (transactionId != null) {
                        VoiceAuthenticationController.getInstance(myContext).voiceAuthenticationTask(transactionId);
                    }

                    finish();
                }
            }
        });
    }

    // Stops the recording automatically once the maximum recording time has elapsed
    private Runnable stopAtTimeLimit = new Runnable() {

        public void run() {
            // Does nothing if a tap or onPause already ended the recording; otherwise it repeats
            // the tap-stop sequence, so a change to one stop path should be made in the other too.
            if (isRecording) {
                // Clears any other pending posts of this runnable before acting.
                customHandler.removeCallbacks(stopAtTimeLimit);
                String buttonText = preferences.getString("voice_authentication_start_record", localization.startRecordButton);
                RecordManager.getInstance(myContext).stopRecording(-1);
                isRecording = false;
                recordButton.setText(buttonText);
                recordButton.setTextColor(Color.parseColor(startTextColor));
                recordButton.setBackgroundColor(Color.parseColor(startBackgroundColor));


                if (VoiceAuthenticationController.getInstance(myContext).getVoiceAuthenticationRecordingListener() != null) {
                    VoiceAuthenticationController.getInstance(myContext).getVoiceAuthenticationRecordingListener().onVoiceAuthenticationFinishRecording();
                }
                if (transactionId != null) {
                    VoiceAuthenticationController.getInstance(myContext).voiceAuthenticationTask(transactionId);
                }
                finish();
            }
        }

    };

    /**
     * Leaving the foreground abandons the recording. The pending automatic stop is removed so that
     * run() cannot fire afterwards, and the next tap starts a new recording, as the button shows
     * again.
     */
    public void onPause() {
        super.onPause();
        // Here stopRecording gets attemptCount, the same argument that back, stop and destroy
        // pass.
        if (isRecording) {
            customHandler.removeCallbacks(stopAtTimeLimit);
            RecordManager.getInstance(myContext).stopRecording(attemptCount);
            isRecording = false;
            recordButton.setText(preferences.getString("voice_authentication_start_record", localization.startRecordButton));
            recordButton.setTextColor(Color.parseColor(startTextColor));
            recordButton.setBackgroundColor(Color.parseColor(startBackgroundColor));
        }

    }

    public void onDestroy() {
        super.onDestroy();
        // The timer is cancelled before the recorder stops, so stopAtTimeLimit cannot run against
        // a destroyed activity.
        if (isRecording) {
            customHandler.removeCallbacks(stopAtTimeLimit);
            RecordManager.getInstance(myContext).stopRecording(attemptCount);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Same guard as onDestroy; this stops the recorder and removes the timer but leaves
        // isRecording and the button unchanged.
        if (isRecording) {
            customHandler.removeCallbacks(stopAtTimeLimit);
            RecordManager.getInstance(myContext).stopRecording(attemptCount);
        }

    }
}
