/*
 * Shows a pending QR transaction and lets the user confirm or decline it. onCreate reads display
 * settings and the transaction's subject, message and offline code from the private "preferences"
 * store. It then either inflates a layout whose resource and view ids are stored there, or builds
 * a scrolling view in code. When network validation is on, the offline code and both buttons start
 * hidden, and a background reachability check decides which of them to reveal. A button click
 * reads the stored transaction id, hands the outcome to the registered listener or to the
 * controller, cancels the confirmation notification and closes the screen.
 */
package net.teldalix.did.qr_auth.transaction;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import net.teldalix.did.application.Localization;
import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.account.AccountController;
import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.qr_auth.QRCodeAuthController;
import net.teldalix.did.qr_auth.QRCodeAuthenticationPreferences;
import net.teldalix.did.qr_auth.listener.QRCodeTransactionActionListener;

public class QRCodeTransactionActivity extends Activity {
	
	private Context myContext;
	private TextView titleView;
	private TextView messageView;
	/**
	 * Stays null when a custom layout is used, since only the built-in layout creates the label;
	 * hence the null checks before every visibility change of it.
	 */
	private TextView offlineCodeLabelView;
	private TextView offlineCodeView;
	
	
	private Button confirmButton;
	private Button declineButton;
	
	/**
	 * Layout and view ids read from preferences; a customViewResourceID of 0, the default when
	 * unset, selects the layout built in code instead.
	 */
	private int customViewResourceID;
	private int titleResourceID;
	private int messageResourceID;
	private int offlineCodeResourceID;
	private int confirmButtonResourceID;
	private int declineButtonResourceID;
	
	private LinearLayout buttonContent;
	private LinearLayout content;
	private ScrollView scrollContent;
	private SharedPreferences preferences;
	/**
	 * Used by both click handlers to clear the stored transaction after the controller has handled
	 * it.
	 */
	private SharedPreferences.Editor editor;
	private TransactionInfo didtransactionInfo;
	private String transactionId;
	private boolean showOffLineCode;
	/**
	 * When true, neither the buttons nor the offline code are shown until validateQRMethod reports
	 * its result.
	 */
	private boolean networkValidation;

	
	/* Library Localization */
	
	private Locale locale;
	private Localization localization;
	
	/**
	 * Created in onCreate and shown only while the reachability check runs.
	 */
	ProgressDialog progress;

	/* API Object Methods */
    private QRCodeTransactionActionListener transactionActionsListener;

	/* Notification manager */
	NotificationManager mNotificationManager;

	

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myContext = this;
		//Dialog
		progress = new ProgressDialog(myContext);
		/* Library Localization */
		localization = new Localization(myContext);
		/* API Object Methods */
		transactionActionsListener = QRCodeAuthController.getInstance(myContext).getTransactionActionListener();

		mNotificationManager = (NotificationManager) myContext.getSystemService(Context.NOTIFICATION_SERVICE);
		
		preferences = getSharedPreferences("preferences", Context.MODE_PRIVATE);
		editor = preferences.edit();
		
		Display display = getWindowManager().getDefaultDisplay();
		// Only the width is used, as the minimum width of the built-in content column.
		int width = getDisplaySize(display).x;
		
		/*
		 Get from SharedPreferences if you Enable Online/Network Validation for OfflineCode
		 If enabled, hide offlineCode UI until we validate if we have reachability or no
		 In case 
		 	If reachable
		 		HIDE OFFLINECODE & SHOW CONFIRM/DECLINE BUTTONS
		 	else
		 		SHOW OFFLINECODE & HIDE CONFIRM/DECLINE BUTTONS
		*/
		networkValidation = preferences.getBoolean("network_validation", false);
		
		// Get from SharedPreferences if you show Offline Code feature
		showOffLineCode = preferences.getBoolean("showOfflineCode", false);
		
		customViewResourceID = preferences.getInt("custom_qr_view", 0);
		titleResourceID = preferences.getInt("qr_title", 0);
		messageResourceID = preferences.getInt("qr_mesgae", 0);
		confirmButtonResourceID = preferences.getInt("qr_accept_button", 0);
		declineButtonResourceID = preferences.getInt("qr_decline_button", 0);
		offlineCodeResourceID = preferences.getInt("qr_offline_code_textview", 0);
		
		//Localization get phone Language
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // getLocales exists only from API 24; earlier releases expose the single locale field.
            // The first locale's language picks the Spanish or English default texts below.
            locale = myContext.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = myContext.getResources().getConfiguration().locale;
        }
		
		if(customViewResourceID != 0) {
			// The theme is set before setContentView so that the inflated layout picks it up.
			super.setTheme(android.R.style.Theme);
			setContentView(customViewResourceID);

			// The stored ids must match views in the custom layout; each view is looked up once
			// and reused by the visibility logic and the click handlers.
			titleView = findViewById(titleResourceID);
			messageView = findViewById(messageResourceID);
			
			confirmButton = findViewById(confirmButtonResourceID);
			declineButton = findViewById(declineButtonResourceID);
			
			offlineCodeView = findViewById(offlineCodeResourceID);

			titleView.setText(preferences.getString(QRCodeAuthenticationPreferences.QR_TRANSACTION_SUBJECT_SP, ""));
			messageView.setText(preferences.getString("transaction_message", ""));
			
			// Offline code
			String offlineCodeText = "Offline code";
			String language = locale.getLanguage(); // Get language

			if(language.equalsIgnoreCase("es")) { // If Spanish, change to Código Offline
				offlineCodeText = "Código offline";
			}
			// Builds a two-line text, label first and code second. With code 4821 and an English
			// device this yields "Offline code\n4821", and the span over the first 12 characters
			// draws only the label at half size.
			String offlineCode = String.format("%s\n%s", offlineCodeText, preferences.getString("qr_offilne_code_sp", ""));
			SpannableString string = new SpannableString(offlineCode);
			string.setSpan(new RelativeSizeSpan(0.5f), 0, offlineCodeText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			offlineCodeView.setText(string);
		} else {
			
			// Built-in layout: a vertical column wrapped in a ScrollView so that long messages can
			// scroll.
			TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
			layoutParams.setMargins(20, 20, 20, 20);
			
			content =  new LinearLayout(myContext);
			content.setMinimumWidth(width);
			content.setOrientation(LinearLayout.VERTICAL);		
			
			// Each builder stores its view in a field, so these calls must run before the setText
			// calls and before the visibility and listener setup that follow.
			content.addView(titleGUIConfiguration());
			content.addView(messageGUIConfiguration());
			content.addView(offlineCodeLabelGUIConfiguration());
			content.addView(offlineCodeGUIConfiguration());
			content.addView(buttonGUIConfiguration());

			titleView.setText(preferences.getString(QRCodeAuthenticationPreferences.QR_TRANSACTION_SUBJECT_SP,""));
			messageView.setText(preferences.getString("transaction_message",""));
			// Here the code is shown alone, because the label is a separate view.
			offlineCodeView.setText(preferences.getString("qr_offilne_code_sp",""));
			
			scrollContent = new ScrollView(myContext);
			scrollContent.setLayoutParams(layoutParams);
			scrollContent.addView(content);
			
			setContentView(scrollContent);
		}
		// Hides the code when the feature is off; with network validation on, a failed check later
		// makes it visible again regardless of this setting.
		if(!showOffLineCode) {
			if(offlineCodeLabelView != null) offlineCodeLabelView.setVisibility(View.GONE);
			offlineCodeView.setVisibility(View.GONE);
		}

		// Everything starts hidden, so nothing can be acted on until the check started here
		// finishes.
		if(networkValidation) {
			if(offlineCodeLabelView != null) offlineCodeLabelView.setVisibility(View.GONE);
			offlineCodeView.setVisibility(View.GONE);
			declineButton.setVisibility(View.GONE);
			confirmButton.setVisibility(View.GONE);
			validateQRMethod();
		}

		// Runs for both layouts, so both buttons must exist by this point.
		buttonConfiguration();
	}

	/**
	 * Checks reachability off the main thread and switches the screen between two modes: the
	 * buttons when reachable, the offline code when not. A progress dialog covers the wait.
	 */
	private void validateQRMethod(){
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				progress.setTitle(localization.loadingTitle);
				progress.setMessage(localization.loadingTransactionMessage);
				progress.show();

			}

			@Override
			protected Boolean doInBackground(final Void... params) {
				// Network I/O has to stay off the UI thread, where Android rejects it.
				return hasActiveInternetConnection();
			}

			@Override
			protected void onPostExecute(final Boolean success) {
				super.onPostExecute(success);

				try {
					if (progress != null) {
						progress.dismiss();
					}

					// Reachable: hide the offline code and offer the buttons. Unreachable: show
					// the code in place of the buttons.
					if(success) {
						if(offlineCodeLabelView != null) offlineCodeLabelView.setVisibility(View.GONE);
						offlineCodeView.setVisibility(View.GONE);
						declineButton.setVisibility(View.VISIBLE);
						confirmButton.setVisibility(View.VISIBLE);
					}else{
						if(offlineCodeLabelView != null) offlineCodeLabelView.setVisibility(View.VISIBLE);
						offlineCodeView.setVisibility(View.VISIBLE);
						declineButton.setVisibility(View.GONE);
						confirmButton.setVisibility(View.GONE);
					}

				} catch (Exception e) {
					// Exceptions while updating the views are only logged, and the views keep
					// their previous visibility.
					Log.d("Error", e.getMessage());
				}
			}

		}.execute();
	}

	/**
	 * Method that checks if we have Network/Reachability
	 * @return boolean
	 */
	public boolean hasActiveInternetConnection() {
		// Starts false, so any step below that fails reports no connectivity.
		boolean result = false;
		// Skips the request when no network is up, which avoids waiting on the timeout.
		if(isNetworkAvailable()) {
			try {
				HttpURLConnection urlc = (HttpURLConnection) (new URL("http://www.google.com").openConnection());
				urlc.setRequestProperty("User-Agent", "Test");
				urlc.setRequestProperty("Connection", "close");
				// Gives up connecting after 1.5 seconds; the resulting IOException counts as
				// unreachable.
				urlc.setConnectTimeout(1500);
				urlc.connect();
				// Only HTTP 200 counts; any other status leaves the result false.
				if (urlc.getResponseCode() == 200) {
						/*
							If Entered in this if statement, then we have reachability
							Return true
						 */
					result = true;
				}
			} catch (IOException e) {
				Log.e("NETWORK", "Error checking internet connection", e);
			}
		} else {
			Log.d("NETWORK", "No network available!");
		}

		return result;
	}

	/**
	 * Method to check if there is an active network
	 * @return boolean
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// Any reported active network counts here; the actual reachability test is the HTTP
		// request in hasActiveInternetConnection.
		return activeNetworkInfo != null;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private static Point getDisplaySize(final Display display) {
	    final Point point = new Point();
	    try {
	        // Display.getSize may be missing on older platforms; the NoSuchMethodError fallback
	        // reads the older width and height getters instead.
	        display.getSize(point);
	    } catch (java.lang.NoSuchMethodError ignore) { // Older device
	        point.x = display.getWidth();
	        point.y = display.getHeight();
	    }
	    return point;
	}
		
	private TextView titleGUIConfiguration() {
		TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(20, 20, 20, 20);
		
		titleView = new TextView(myContext);
		titleView.setLayoutParams(layoutParams);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(25);
		titleView.setTypeface(null, Typeface.BOLD);
		titleView.setGravity(Gravity.CENTER);
		
		return titleView;
	}
	
	private TextView messageGUIConfiguration() {
		TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(20, 20, 20, 40);
		
		messageView = new TextView(myContext);
		messageView.setLayoutParams(layoutParams);
		messageView.setTextColor(Color.WHITE);
		messageView.setTextSize(18);
		messageView.setVerticalScrollBarEnabled(true);
		
		return messageView;
		
	}
	
	private TextView offlineCodeLabelGUIConfiguration() {
		// Height 0 with weight 1 lets the label share the leftover vertical space with the code
		// view.
		TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, 0);
		layoutParams.weight = 1;
		layoutParams.setMargins(20, 20, 20, 10);
		
		offlineCodeLabelView = new TextView(myContext);
		offlineCodeLabelView.setLayoutParams(layoutParams);
		offlineCodeLabelView.setTextColor(Color.WHITE);
		offlineCodeLabelView.setTextSize(25);
		offlineCodeLabelView.setGravity(Gravity.CENTER);
		offlineCodeLabelView.setTypeface(null, Typeface.BOLD);
		offlineCodeLabelView.setVerticalScrollBarEnabled(true);
		
		// Same label choice as the custom-layout path in onCreate.
		String offlineCodeText = "Offline code";
		String language = locale.getLanguage(); // Get language

		if(language.equalsIgnoreCase("es")) { // If Spanish, change to Código Offline
			offlineCodeText = "Código offline";
		}
		
		offlineCodeLabelView.setText(offlineCodeText);
		
		return offlineCodeLabelView;
		
	}
	
	private TextView offlineCodeGUIConfiguration() {
		
		TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, 0);
		layoutParams.weight = 1;
		layoutParams.setMargins(20, 20, 20, 40);
		
		offlineCodeView = new TextView(myContext);
		offlineCodeView.setLayoutParams(layoutParams);
		offlineCodeView.setTextColor(Color.WHITE);
		offlineCodeView.setTextSize(35);
		offlineCodeView.setGravity(Gravity.CENTER);
		offlineCodeView.setTypeface(null, Typeface.BOLD_ITALIC);
		offlineCodeView.setVerticalScrollBarEnabled(true);
		
		return offlineCodeView;
		
	}

	private LinearLayout buttonGUIConfiguration() {

		buttonContent = new LinearLayout(myContext);

		// Check for transaction_confirm_text & transaction_decline_text values on SharedPreferences
		String confirmButtonText = preferences.getString("qr_transaction_confirm_text", null);
		// A stored text wins; null means no custom text was set, so a language default is chosen
		// below.
		String declineButtonText = preferences.getString("qr_transaction_decline_text", null);

		// Language code
		String language = locale.getLanguage(); // Get language

		// if null, we have to set it ourselves with default values
		if(confirmButtonText == null) {
			confirmButtonText = "Confirm"; // Default as en
			if(language.equalsIgnoreCase("es")) { // If Spanish, change to Confirmar
				confirmButtonText = "Confirmar";
			}
		}

		if(declineButtonText == null) {
			declineButtonText = "Decline"; // Default as en
			if(language.equalsIgnoreCase("es")) { // If Spanish, change to Rechazar
				declineButtonText = "Rechazar";
			}
		}

		TableLayout.LayoutParams buttonLayoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
		// Width 0 with weight 1 on both buttons splits the row equally; the same params object
		// serves both buttons.
		buttonLayoutParams.weight = 1.0f;
		buttonLayoutParams.width = 0;

		// Confirm button
		confirmButton = new Button(myContext);
		confirmButton.setLayoutParams(buttonLayoutParams);
		confirmButton.setTextSize(20);
		confirmButton.setText(confirmButtonText);
		confirmButton.setLines(1);

		// Decline button
		declineButton = new Button(myContext);
		declineButton.setLayoutParams(buttonLayoutParams);
		declineButton.setTextSize(20);
		declineButton.setText(declineButtonText);
		declineButton.setLines(1);

		// Add buttons to LinearLayout
		buttonContent.addView(confirmButton);
		buttonContent.addView(declineButton);

		return buttonContent;

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Leaving with back closes the screen without a decision but still clears the pending
		// notification.
		mNotificationManager.cancel(QRCodeAuthenticationPreferences.CONFIRM_NOTIFICATION_ID);		
	}

	private void buttonConfiguration() {

		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//Validate id transaction
				transactionId = preferences.getString("transaction_id", null);
				// A missing or empty id shows a toast instead, and the screen still closes below.
				if(transactionId != null && transactionId.length() > 0)
				{	if(transactionActionsListener!= null){
					// transactionId was assigned just above and getdidtransactionInfo reads it; on
					// the listener path the stored transaction is left in place.
					transactionActionsListener.onConfirmQRCodeTransaction(getdidtransactionInfo());
					}else{
						// Without a listener the controller receives the id directly, and then the
						// stored subject, message and id are cleared.
						QRCodeAuthController.getInstance(myContext).confirmPushTransaction(transactionId);
						//cancel shared preferences variables
						editor.putString(QRCodeAuthenticationPreferences.QR_TRANSACTION_SUBJECT_SP, null);
						editor.putString("transaction_message", null);
						editor.putString("transaction_id", null);
						// commit writes synchronously, so the values are cleared before finish
						// runs.
						editor.commit();
					}
				}else{
					Toast.makeText(myContext, localization.emptyTransactionID, Toast.LENGTH_SHORT).show();
				}
				// The same notification ID that onBackPressed cancels.
				mNotificationManager.cancel(QRCodeAuthenticationPreferences.CONFIRM_NOTIFICATION_ID);
				finish();
			}
		});

		declineButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//Validate id transaction
				transactionId = preferences.getString("transaction_id", null);
				if(transactionId != null && transactionId.length() > 0)
				{	if(transactionActionsListener!= null) {
					// Mirrors the confirm handler, using the decline calls instead.
					transactionActionsListener.onDeclineQRCodeTransaction(getdidtransactionInfo());
				}else{
					QRCodeAuthController.getInstance(myContext).declinePushTransaction(transactionId);
					//cancel shared preferences variables
					editor.putString(QRCodeAuthenticationPreferences.QR_TRANSACTION_SUBJECT_SP, null);
					editor.putString("transaction_message", null);
					editor.putString("transaction_id", null);
					editor.commit();
					}
				}else{
					Toast.makeText(myContext, localization.emptyTransactionID, Toast.LENGTH_SHORT).show();
				}
				mNotificationManager.cancel(QRCodeAuthenticationPreferences.CONFIRM_NOTIFICATION_ID);
				finish();
			}
		});

	}

	//Get transaction info from shared preferences
	public TransactionInfo getdidtransactionInfo()
	{
		// Builds a new object on each call from transactionId, which the click handlers set first,
		// and from stored values, with empty strings for missing texts.
		didtransactionInfo = new TransactionInfo();
		didtransactionInfo.transactionID = transactionId;
		didtransactionInfo.subject = preferences.getString(QRCodeAuthenticationPreferences.QR_TRANSACTION_SUBJECT_SP,"");
		didtransactionInfo.message = preferences.getString("transaction_message","");
		didtransactionInfo.urlToResponse = preferences.getString("targetURL","");

		//registration date
		Account acount= AccountController.getInstance(myContext).getAccountByRegistrationDateOptimized(preferences.getLong("qr_transaction_client_registration_date", 0));
		// The account is found by the stored registration date, which is 0 when unset, and
		// supplies the organization name and registration date.
		didtransactionInfo.organizationName= acount.organizationName;
		didtransactionInfo.registrationDate= acount.registrationDate;
		didtransactionInfo.transactionOfflineCode= preferences.getString("qr_offilne_code_sp","");
		didtransactionInfo.account=acount;
		return didtransactionInfo;
	}
	
	

}
