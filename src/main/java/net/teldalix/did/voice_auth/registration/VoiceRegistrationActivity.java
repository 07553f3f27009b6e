/*
 * Runs the voice enrollment screen, which is built entirely in code. The user records attemptCount
 * samples; a tap starts each one, and a second tap or a timer set to the stored maximum recording
 * time ends it. Each finished sample advances the counter text and the progress bar. After the
 * last one, the registration listener (if set) is told, the registration task starts when a
 * transaction id is stored, and the screen closes. onCreate first decides whether to show the
 * screen, a retry or message dialog, or only a listener call. The click handler, the timer and the
 * lifecycle methods share isRecording and attemptProgress.
 */
package net.teldalix.did.voice_auth.registration;

import android.annotation.SuppressLint;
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
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import net.teldalix.did.application.Localization;
import net.teldalix.did.voice_auth.RecordManager;
import net.teldalix.did.voice_auth.VoiceAuthPref;
import net.teldalix.did.voice_auth.VoiceAuthenticationController;

public class VoiceRegistrationActivity extends Activity {

	/**
	 * True from a start tap until the recording is stopped by a tap, the timer or a lifecycle
	 * method.
	 */
	private boolean isRecording = false;
	/**
	 * Number of samples needed to finish enrollment; nothing here changes it from 3.
	 */
	private int attemptCount = 3;
	/**
	 * Completed samples, from 0 up to attemptCount; it is also passed to stopRecording as the
	 * index of the sample just ended.
	 */
	private int attemptProgress = 0;
	/**
	 * Maximum length of one recording, held in milliseconds once onCreate has converted it.
	 */
	private int time;
	private Context myContext;
	/**
	 * The same limit in whole seconds, as text for the default message.
	 */
	String timeseconds;
	NotificationManager mNotificationManager;
	private LinearLayout buttonContent;
	private LinearLayout content;
	private ScrollView scrollContent;
	private TextView titleView;
	private TextView messageView;
	private ProgressBar progress;
	private TextView attempView;
	private Button recordButton;
	
	private String transactionId;
	private String startTextColor;
	private String stopTextColor;
	private String startBackgroundColor;
	private String stopBackgroundColor;
	private Localization localization;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	
	
	private Handler customHandler = new Handler();
	/**
	 * Posted with the time limit by each start tap; it ends the sample just as a stop tap would.
	 * The isRecording test makes it do nothing if the recording was already stopped.
	 */
	private Runnable stopAtTimeLimit = new Runnable() {
		
		@Override
		public void run() {
			
			if (isRecording == true) {
				customHandler.removeCallbacks(stopAtTimeLimit);
				String buttonText = preferences.getString("voice_enrollment_start_record",localization.startRecordButton);
				RecordManager.getInstance(myContext).stopRecording(attemptProgress);
				isRecording = false;
				attemptProgress++;
				recordButton.setText(buttonText);
				// Integer percentage: after 1 of 3 samples it is 100/3 = 33, after 2 it is 66, and
				// after 3 it is 100.
				int p = (attemptProgress * 100)/attemptCount;
				progress.setProgress(p);
				attempView.setText(String.valueOf(attemptProgress) + "/" + String.valueOf(attemptCount));
				recordButton.setTextColor(Color.parseColor(startTextColor));
				recordButton.setBackgroundColor(Color.parseColor(startBackgroundColor));
				// Reached once per enrollment, on the last sample: the listener is told, the task
				// runs only with a stored transaction id, and the screen closes.
				if (attemptProgress == attemptCount) {
					if (VoiceAuthenticationController.getInstance(myContext).getVoiceRegistrationRecordingListener() != null) {
						VoiceAuthenticationController.getInstance(myContext).getVoiceRegistrationRecordingListener().onVoiceRegistrationFinishRecording();
					}
					if (transactionId != null) {
						VoiceAuthenticationController.getInstance(myContext).voiceRegistrationTask(transactionId);
					}
					finish();
				}
			
			}
		}
	};
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myContext=this;
		localization = new Localization(myContext);
		preferences = getSharedPreferences("preferences",Context.MODE_PRIVATE);
		editor = preferences.edit();
		// Set to true on every open; the cancel and OK dialog buttons set it back to false.
		editor.putBoolean("ENABLE_RERECODER_DIALOG", true);
		editor.commit();
		// Stored in seconds, for example 10, which gives timeseconds "10" and time 10000 ms.
		time = preferences.getInt("MAX_RECORDING_TIME", VoiceAuthPref.maxtimerecording);
		timeseconds = String.valueOf(time);
		time = time * 1000;
		mNotificationManager = (NotificationManager) myContext.getSystemService(Context.NOTIFICATION_SERVICE);
		 // get screen dimension
		Display display = getWindowManager().getDefaultDisplay();
		// Used as the minimum width of the content column.
		int width = getDisplaySize(display).x;
		
		// Must come before setContentView, which runs only later in this method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Read from preferences rather than from the intent; a null id means the registration task
		// is never started.
		transactionId = preferences.getString("transaction_id", null);
		
		TableLayout.LayoutParams params = new TableLayout.LayoutParams(
		        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.setMargins(20, 20, 20, 20);
		
		// These colour strings go through Color.parseColor, which throws on text it cannot parse.
		startBackgroundColor = preferences.getString("voice_enrollment_start_record_background", "#cbd707");
		stopBackgroundColor = preferences.getString("voice_enrollment_stop_record_background", "#d43e3f");
		
		startTextColor = preferences.getString("voice_enrollment_start_record_color", "#FFFFFF");
		stopTextColor = preferences.getString("voice_enrollment_stop_record_color", "#FFFFFF");
		
		
		content = new LinearLayout(myContext);
		content.setMinimumWidth(width);
		content.setOrientation(LinearLayout.VERTICAL);

		// Adding the views in this order sets their top-to-bottom order; each helper also keeps
		// its view in a field for later updates.
		content.addView(titleGUIConfiguration());
		content.addView(messageGUIConfiguration());
		content.addView(attempGUIConfiguration());
		content.addView(progressGUIConfiguration());
		content.addView(buttonGUIConfiguration());
		
		scrollContent = new ScrollView(myContext);
		scrollContent.setLayoutParams(params);
		scrollContent.addView(content);
		// Cleared only in the toast case, to keep the recording screen hidden.
		boolean setcontent = true;
		// Must run after buttonGUIConfiguration has created recordButton.
		buttonConfiguration();

		AlertDialog.Builder alertDialogBuilder;
		AlertDialog alertDialog;
		boolean enableVoiceAlertDialog = preferences.getBoolean("show_voice_registration_dialog", true);
		// With the dialog turned off, the open listener is still told before the screen closes
		// without showing anything.
		if (enableVoiceAlertDialog == false) {
			if (VoiceAuthenticationController.getInstance(myContext).voiceRegistrationOpenListener != null) {
				VoiceAuthenticationController.getInstance(myContext).onVoiceRegistrationNotificationOpen();
			}
			finish();
		}
		else {

			// Three cases: a "retry" extra shows a two-button dialog over the recording screen, a
			// "toast" extra shows a message-only dialog, and any other case just tells the open
			// listener.
			if (getIntent().getExtras() != null) {
				if(getIntent().getExtras().containsKey("retry")){
					// The positive button, labelled cancel, closes the screen. The negative
					// button, labelled retry, only dismisses the dialog and leaves the recording
					// screen in place.
					alertDialogBuilder = new AlertDialog.Builder(this);
					
					alertDialogBuilder.setTitle(localization.voiceEnrollmentTitle);
			        alertDialogBuilder
					.setMessage(getIntent().getExtras().getString("retry"))
					.setCancelable(false)
					.setPositiveButton(localization.cancel,new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {
										editor.putBoolean("ENABLE_RERECODER_DIALOG", false);
										editor.commit();
										dialog.cancel();
										finish();
										
									}
								  })
					.setNegativeButton(localization.retry,new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {
										
									}
								  });
					
					alertDialog = alertDialogBuilder.create();
					alertDialog.show();
					
				}
				else if(getIntent().getExtras().containsKey("toast")){
					// Only the message dialog appears; its OK button closes the screen.
					setcontent=false;
					alertDialogBuilder = new AlertDialog.Builder(this);
					
					alertDialogBuilder.setTitle(localization.voiceEnrollmentTitle);
			 
					alertDialogBuilder
					.setMessage(getIntent().getExtras().getString("toast"))
					.setCancelable(false)
					.setPositiveButton(localization.okButton,new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {
										editor.putBoolean("ENABLE_RERECODER_DIALOG", false);
										editor.commit();
										dialog.cancel();
										finish();
										
									}
								  });
					
					alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}
				else {

					if (VoiceAuthenticationController.getInstance(
							myContext).voiceRegistrationOpenListener != null) {
						VoiceAuthenticationController.getInstance(
								myContext).onVoiceRegistrationNotificationOpen();
					}
				}
			} else {

				if (VoiceAuthenticationController.getInstance(myContext).voiceRegistrationOpenListener != null) {
					VoiceAuthenticationController.getInstance(
							myContext).onVoiceRegistrationNotificationOpen();
				}
			}
			// Skipped for the toast case so that only the dialog is visible. The open listener
			// may have just turned the dialog off (no microphone permission): then the screen closes.
			if (!preferences.getBoolean("show_voice_registration_dialog", true))
				finish();
			else if(setcontent)
				setContentView(scrollContent,params);

		}

	}
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private static Point getDisplaySize(final Display display) {
	    final Point point = new Point();
	    try {
	        display.getSize(point);
	    } catch (java.lang.NoSuchMethodError ignore) { // Older device
	        point.x = display.getWidth();
	        point.y = display.getHeight();
	    }
	    return point;
	}

	private TextView titleGUIConfiguration(){
		
		// A stored title overrides the localized default.
		String title = preferences.getString("voice_enrollment_title", localization.voiceEnrollmentTitle);
		
		TableLayout.LayoutParams textParams = new TableLayout.LayoutParams(
		        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.setMargins(20, 20, 20, 20);

		titleView = new TextView(myContext);
		titleView.setLayoutParams(textParams);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(20);
		titleView.setText(title);
		
		return titleView;
	}
	
	private TextView messageGUIConfiguration(){
		
		// With no stored message, the localized template is formatted with the limit in seconds.
		String message = preferences.getString("voice_enrollment_message", null);
		
		if (message == null)
			message = String.format(localization.voiceEnrollmentMessage, timeseconds);
		
		
		TableLayout.LayoutParams textParams = new TableLayout.LayoutParams(
		        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.setMargins(20, 20, 20, 20);
		
		messageView = new TextView(myContext);
		messageView.setLayoutParams(textParams);
		messageView.setTextColor(Color.WHITE);
		messageView.setTextSize(20);
		messageView.setVerticalScrollBarEnabled(true);
		messageView.setText(message);
		
		return messageView;
	}
	
	private TextView attempGUIConfiguration() {
		TableLayout.LayoutParams textParams = new TableLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.gravity = Gravity.CENTER;
        textParams.setMargins(20, 20, 20, 5);

        attempView = new TextView(myContext);
        attempView.setLayoutParams(textParams);
        attempView.setTextColor(Color.WHITE);
        attempView.setTextSize(30);
        attempView.setGravity(Gravity.CENTER);
        // Shows progress as done/total, starting at "0/3".
        attempView.setText(String.valueOf(attemptProgress) + "/"
                + String.valueOf(attemptCount));
        
        
        return attempView;
    }
	
	private ProgressBar progressGUIConfiguration() {
        TableLayout.LayoutParams params = new TableLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, 0);
        params.weight = 1.0f;
        params.gravity = Gravity.CENTER;
        params.setMargins(20, 5, 20, 50);

        // The horizontal style gives a bar whose default range is 0 to 100, matching the
        // percentage set after each sample.
        progress = new ProgressBar(myContext, null,android.R.attr.progressBarStyleHorizontal);

        progress.setLayoutParams(params);
        return progress;
    }
	
	private LinearLayout buttonGUIConfiguration() {
        String buttonText = preferences.getString("voice_enrollment_start_record",localization.startRecordButton);


        buttonContent = new LinearLayout(myContext);

        TableLayout.LayoutParams buttonParams = new TableLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonParams.setMargins(20, 20, 20, 20);
        buttonParams.weight = 1;
        // Zero width with weight 1 makes the button fill the row.
        buttonParams.width = 0;
        
        recordButton = new Button(myContext);
        recordButton.setLayoutParams(buttonParams);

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
		super.onBackPressed();
		// Stops an unfinished recording, passing attemptCount instead of attemptProgress; the
		// sample is not counted.
		if (isRecording == true) {
			
			RecordManager.getInstance(myContext).stopRecording(attemptCount);
		}
		finish();
	}


	/**
	 * Each tap toggles between starting and stopping a sample. The completion check after the
	 * branch can only match after a stop, because reaching the count closes the screen.
	 */
	private void buttonConfiguration() {
		recordButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!isRecording) {
					
					String buttonText = preferences.getString("voice_enrollment_stop_record",localization.stopRecordButton);
					isRecording = true;
					RecordManager.getInstance(myContext).startRecording();
					recordButton.setText(buttonText);
					recordButton.setTextColor(Color.parseColor(stopTextColor));
					recordButton.setBackgroundColor(Color.parseColor(stopBackgroundColor));
					// Arms the automatic stop, for example 10000 ms after the tap.
					customHandler.postDelayed(stopAtTimeLimit, time);
				} else {
					isRecording = false;
					// Cancels the pending timer; otherwise it could fire during the next recording
					// and end that sample early.
					customHandler.removeCallbacks(stopAtTimeLimit);
					String buttonText = preferences.getString("voice_enrollment_start_record",localization.startRecordButton);
					RecordManager.getInstance(myContext).stopRecording(attemptProgress);
					attemptProgress++;
					recordButton.setText(buttonText);
					int p = (attemptProgress * 100)/attemptCount;
					progress.setProgress(p);
					attempView.setText(String.valueOf(attemptProgress) + "/" + String.valueOf(attemptCount));
					recordButton.setTextColor(Color.parseColor(startTextColor));
					recordButton.setBackgroundColor(Color.parseColor(startBackgroundColor));
					
				}

				if (attemptProgress == attemptCount) {
					if (VoiceAuthenticationController.getInstance(myContext).getVoiceRegistrationRecordingListener() != null) {
						VoiceAuthenticationController.getInstance(myContext).getVoiceRegistrationRecordingListener().onVoiceRegistrationFinishRecording();
					}
					if (transactionId != null) {
						VoiceAuthenticationController.getInstance(myContext).voiceRegistrationTask(transactionId);
					}
					finish();
				}
			}
		});
	}
	@Override 
	public void onPause() {
		super.onPause();
		// Cancels the pending automatic stop and drops the recording, so the timer cannot fire on a
		// paused screen and the next tap starts a new recording, as the button shows again.
		if (isRecording == true) {
			customHandler.removeCallbacks(stopAtTimeLimit);
			RecordManager.getInstance(myContext).stopRecording(attemptCount);
			isRecording = false;
			recordButton.setText(preferences.getString("voice_enrollment_start_record",localization.startRecordButton));
			recordButton.setTextColor(Color.parseColor(startTextColor));
			recordButton.setBackgroundColor(Color.parseColor(startBackgroundColor));
		}
	}
	@Override 
	public void onDestroy() {
		super.onDestroy();
		// Same stop as in onPause, but the button is left as it is because the screen is going
		// away.
		if (isRecording == true) {
			customHandler.removeCallbacks(stopAtTimeLimit);
			RecordManager.getInstance(myContext).stopRecording(attemptCount);
		}
	}
	@Override 
	public void onStop() {
		super.onStop();
		// Stops a still-running recording when the screen is no longer visible, passing
		// attemptCount like the other lifecycle stops.
		if (isRecording == true) {
			customHandler.removeCallbacks(stopAtTimeLimit);
			RecordManager.getInstance(myContext).stopRecording(attemptCount);
		}
	}

}
