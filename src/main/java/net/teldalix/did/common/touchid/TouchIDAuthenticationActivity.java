/*
 * Confirms the user by fingerprint and reports the outcome through TouchIDController's
 * successFingerprint or failedFingerprint before finishing. A device-credential fallback can be
 * offered. Every title, message and button text comes from intent extras. onCreate takes one of
 * three paths. With enrolled fingerprints and hardware, it builds the prompt and a
 * TouchIDUtilHelper. With hardware but no enrolment, and the registry extra set, it offers to open
 * settings. In every other case it reports success immediately. The helper listens from onResume
 * to onPause and calls back onAuthenticated or onError. onResume restarts the activity when the
 * enrolment state has changed.
 */
package net.teldalix.did.common.touchid;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import net.teldalix.did.application.Base64Images;
import net.teldalix.did.application.Localization;
import net.teldalix.did.common.touchid.TouchIDUtilHelper.Callback;
import net.teldalix.did.common.touchid.TouchIDUtilHelper.FingerprintUiHelperBuilder;

/**
 * Implements the helper's Callback so the TouchIDUtilHelper built in onCreate can deliver its
 * results to this activity.
 */
@TargetApi(Build.VERSION_CODES.M)
public class TouchIDAuthenticationActivity extends Activity implements
		Callback {
	private Context myContext;
	private TextView titleView;
	private TextView messageView;
	private TextView stateView;
	private ImageView fingerPrintImage;
	private FingerprintManager fingerprintManager;
	private KeyguardManager keyguardManager;
	/**
	 * Request code used both when the pass-code button starts the credential prompt and when
	 * onActivityResult matches that prompt's result.
	 */
	static int confirmRequestId = 1;
	private Button passCodeButton;
	private Button cancelButton;
	private Button registryButton;
	private LinearLayout content;
	private LinearLayout buttonContent;
	private LinearLayout fingerprintContent;
	private TouchIDUtilHelper mFingerprintUiHelper;
	private Bundle extras;
	private FingerprintManager.CryptoObject mCryptoObject;
	private FingerprintUiHelperBuilder mFingerprintUiHelperBuilder;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private boolean sendToregistry = false;
	/**
	 * Last enrolment state seen. It stays false on the registry and skip paths, so a new enrolment
	 * is detected in onResume.
	 */
	private boolean registryChange = false;
	private Localization localization;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent must carry extras. Every view builder and the registry flag read from this
		// bundle without a null check.
		extras = this.getIntent().getExtras();
		myContext = this;
		// getSystemService(Class) exists from API 23, which matches the class's TargetApi of M.
		fingerprintManager = myContext.getSystemService(FingerprintManager.class);
		keyguardManager = myContext.getSystemService(KeyguardManager.class);
		localization = new Localization(myContext);

	    Display display = getWindowManager().getDefaultDisplay();
		
		// The display width becomes the content's minimum width, so the dialog-like layout spans
		// the full screen width.
		int width = getDisplaySize(display).x;
			
		// Window features must be requested before setContentView. This runs before any layout is
		// built or set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		preferences = getSharedPreferences("preferences", // name
		        MODE_PRIVATE);

		editor = preferences.edit();
	    
		TableLayout.LayoutParams params = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		params.setMargins(20, 20, 20, 20);
	    
 	    content=new LinearLayout(myContext);
 	    content.setMinimumWidth(width);
 	    content.setOrientation(LinearLayout.VERTICAL);
 	    // Consulted only when the fingerprint prompt cannot be shown. It decides between offering
 	    // enrolment and skipping the check.
 	    boolean registry = extras.getBoolean("fingerp_registry_enable");
	    if (fingerprintManager.hasEnrolledFingerprints() && fingerprintManager.isHardwareDetected() ) {			
	    	// Always true inside this branch. Stored so onResume can notice if the enrolment is
	    	// later removed.
	    	registryChange = fingerprintManager.hasEnrolledFingerprints();
	 		content.addView(titleGUIConfiguration());
	 		content.addView(messageGUIConfiguration());
	 		content.addView(fingerprintImageGUIConfiguration());
	 		content.addView(buttonGUIConfiguration());
	 		mFingerprintUiHelperBuilder=new FingerprintUiHelperBuilder(fingerprintManager);
	 		// Built after fingerprintImageGUIConfiguration so that fingerPrintImage and stateView
	 		// already exist when they are handed to the helper.
	 		mFingerprintUiHelper=mFingerprintUiHelperBuilder.build(this,fingerPrintImage,stateView,myContext,extras);
	 		
	 	}else{
	 		// Hardware is present but nothing is enrolled, and enrolment is allowed, so the screen
	 		// offers to open settings instead of a prompt.
	 		if(registry && fingerprintManager.isHardwareDetected()){
	 			content.addView(titleRegistryGUIConfiguration());
		 		content.addView(messageRegistryGUIConfiguration());
		 		content.addView(buttonRegistryGUIConfiguration());
		 		
	 		}else{
	 			// With no hardware, or no enrolment while registry is off, the fingerprint check
	 			// is skipped and counts as success. The return stops a finished activity from
	 			// building a layout.
	 			TouchIDController.getInstance(myContext).successFingerprint();
	 			finish() ;
	 			return;
	 		}
	 	}
	    // The scroll view wraps the whole column so that long texts stay reachable on small
	    // screens.
	    ScrollView scrollContent=new ScrollView(myContext);
		scrollContent.setLayoutParams(params);
		scrollContent.addView(content);
		setContentView(scrollContent, params);
	}

	@Override
    public void onResume() {
        super.onResume();
        // Enrolled fingerprints changed (e.g. after visiting settings): rebuild the screen
        if(registryChange!=fingerprintManager.hasEnrolledFingerprints()){
        	// Relaunching with the same intent sends the screen through onCreate's path choice
        	// again. For example, the registry path starts with false; after enrolling in
        	// settings, the state is true, so the prompt path is built.
        	registryChange = fingerprintManager.hasEnrolledFingerprints();
        	finish();
        	startActivity(getIntent());
        }
        // The helper exists only on the prompt path, so the registry screen never listens for a
        // finger.
        if (mFingerprintUiHelper!=null) {
            // mCryptoObject stays null unless setCryptoObject was called before this resume.
            mFingerprintUiHelper.startListening(mCryptoObject);
        }
    }
	@Override
	public void onPause() {
		super.onPause();
		if (mFingerprintUiHelper!=null) {
            mFingerprintUiHelper.stopListening();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only the credential prompt's result. Any result code other than RESULT_OK,
		// including a cancel, counts as failure.
		if (requestCode == confirmRequestId) {
			if (resultCode == RESULT_OK) {
				TouchIDController.getInstance(myContext).successFingerprint();
				finish() ;
			}else{
				TouchIDController.getInstance(myContext).failedFingerprint();
				finish() ;
			}
		}
	}

	/**
	 * Stores the crypto object that the next onResume passes to startListening. A value set after
	 * resume is not used until the following resume.
	 */
	public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
		mCryptoObject=cryptoObject;
		
	}
	/**
	 * Builds the prompt's button row. The pass-code button starts invisible and is added only when
	 * fingerp_passcode_enable is true. onError shows it on lockout.
	 */
	private LinearLayout buttonGUIConfiguration(){
		 buttonContent=new LinearLayout(myContext);
		  TableLayout.LayoutParams contentParams = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		  buttonContent.setLayoutParams(contentParams);
		  String passCode = extras.getString("fingerp_passcode_button");
		  String cancel = extras.getString("fingerp_cancel_button");
		 
		  TableLayout.LayoutParams buttonParams = new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		  // Weight 1 with width 0 splits the row's width equally between whichever buttons end up
		  // in it.
		  buttonParams.weight=1;
		  buttonParams.width=0;
		    passCodeButton=new Button(myContext);
		    passCodeButton.setLayoutParams(buttonParams);
		    passCodeButton.setTextSize(16);
		    passCodeButton.setText(passCode);
		    passCodeButton.setSingleLine(false);
		    passCodeButton.setVisibility(View.INVISIBLE);
		    passCodeButton.setOnClickListener(new View.OnClickListener() {

		    	@Override
				public void onClick(View v) {
					// Opens the system lock-screen credential prompt. Its outcome comes back in
					// onActivityResult under confirmRequestId.
					Intent intent = keyguardManager.createConfirmDeviceCredentialIntent(null, null);
					startActivityForResult(intent, confirmRequestId);
				}
			});
		    cancelButton = new Button(myContext);
		    cancelButton.setLayoutParams(buttonParams);
		    cancelButton.setTextSize(16);
		    cancelButton.setText(cancel);
		    cancelButton.setSingleLine(false);
		    cancelButton.setOnClickListener(new View.OnClickListener() {

		    	@Override
				public void onClick(View v) {
					// Cancelling the prompt is reported as a failed fingerprint, not as a skipped
					// check.
					TouchIDController.getInstance(myContext).failedFingerprint();
					finish() ;
				}
			});
		    if(extras.getBoolean("fingerp_passcode_enable"))
		    buttonContent.addView(passCodeButton);
		    buttonContent.addView(cancelButton);
		    return buttonContent;
		
	}
	
	
	/**
	 * Button row for the path with no enrolled fingerprint: one button opens settings, the other
	 * reports failure and closes the screen.
	 */
	private LinearLayout buttonRegistryGUIConfiguration(){
		 buttonContent=new LinearLayout(myContext);
		  String confirm = extras.getString("fingerp_regstry_button");
		  String cancel = extras.getString("fingerp_regstry_cancel_button");
		  TableLayout.LayoutParams buttonParams = new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		  buttonParams.weight=1;
		  buttonParams.width=0;
		    registryButton=new Button(myContext);
		    registryButton.setLayoutParams(buttonParams);
		    registryButton.setTextSize(16);
		    registryButton.setText(confirm);
		    registryButton.setOnClickListener(new View.OnClickListener() {

		    	@Override
				public void onClick(View v) {
		    		sendToregistry = true;
		    		// Opens the general system settings. This activity stays alive, and on return
		    		// onResume detects any new enrolment and relaunches into the prompt.
		    		Intent intent = new Intent(Settings.ACTION_SETTINGS);
		    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        			myContext.startActivity(intent);

				}
			});
		    cancelButton = new Button(myContext);
		    cancelButton.setLayoutParams(buttonParams);
		    cancelButton.setTextSize(16);
		    cancelButton.setText(cancel);
		    cancelButton.setOnClickListener(new View.OnClickListener() {

		    	@Override
				public void onClick(View v) {
		    		
					TouchIDController.getInstance(myContext).failedFingerprint();
					finish() ;
				}
			});
		    buttonContent.addView(registryButton);
		    buttonContent.addView(cancelButton);
		    return buttonContent;
		
	}
	
	
	/**
	 * Builds the fingerprint row: the embedded image on the left and stateView on the right. The
	 * helper later receives both views to update.
	 */
	private LinearLayout fingerprintImageGUIConfiguration(){
		TableLayout.LayoutParams viewParams = new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.FILL_PARENT);
		viewParams.setMargins(40, 0, 0, 0);
		String imageBase64=Base64Images.getFingerprintBase64();
		
		fingerprintContent=new LinearLayout(myContext);
		TableLayout.LayoutParams contentparams = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		contentparams.setMargins(24, 20, 24, 24);
		fingerprintContent.setLayoutParams(contentparams);
		
		fingerPrintImage=new ImageView(myContext);
		// Decodes the embedded Base64 text to bytes, then to a bitmap. If the bytes cannot be
		// decoded, decodeByteArray yields null and the image view stays empty.
		byte[] imageAsBytes = Base64.decode(imageBase64.getBytes(), Base64.DEFAULT);
		fingerPrintImage.setImageBitmap(BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length ));
		fingerPrintImage.setScaleType(ImageView.ScaleType.FIT_XY);
		stateView=new TextView(myContext);
		stateView.setLayoutParams(viewParams);
		stateView.setTextColor(Color.GRAY);
		stateView.setTextSize(16);
		stateView.setVerticalScrollBarEnabled(true);
		// The initial state text comes from fingerp_state. The helper receives stateView and may
		// change it later.
		stateView.setText(extras.getString("fingerp_state"));
		stateView.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout layout = new LinearLayout(myContext);//dummy layout
		layout.addView(fingerPrintImage);
		fingerprintContent.addView(layout);

		fingerprintContent.addView(stateView);
		return fingerprintContent;
	}
	private TextView messageGUIConfiguration(){
		// Height 0 with weight 1 lets the message take the column's leftover vertical space
		// between the title and the fingerprint row.
		TableLayout.LayoutParams textParams = new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,0);
		textParams.weight=1;

		textParams.setMargins(24, 20, 24, 24);
		messageView=new TextView(myContext);
		messageView.setLayoutParams(textParams);
		messageView.setTextColor(Color.WHITE);
		messageView.setTextSize(16);
		messageView.setVerticalScrollBarEnabled(true);
		messageView.setText(extras.getString("fingerp_validate_message"));
		return messageView;
	}
	
	

	/**
	 * Same layout as the prompt message, but gray and filled from fingerp_registry_message.
	 */
	private TextView messageRegistryGUIConfiguration(){
		TableLayout.LayoutParams textParams = new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,0);
		textParams.weight=1;
		textParams.setMargins(24, 20, 24, 24);
		messageView=new TextView(myContext);
		messageView.setLayoutParams(textParams);
		messageView.setTextColor(Color.GRAY);
		messageView.setTextSize(16);
		messageView.setVerticalScrollBarEnabled(true);
		messageView.setText(extras.getString("fingerp_registry_message"));
		return messageView;
	}
	
	
	private TextView titleGUIConfiguration(){
		TableLayout.LayoutParams textParams = new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		textParams.setMargins(24, 24, 24, 24);
		titleView=new TextView(myContext);
		titleView.setLayoutParams(textParams);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(16);
		titleView.setText(extras.getString("fingerp_validate_title"));
		return titleView;
	}
	/**
	 * Same as the prompt title, but filled from fingerp_title instead of fingerp_validate_title.
	 */
	private TextView titleRegistryGUIConfiguration(){
		TableLayout.LayoutParams textParams = new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		textParams.setMargins(24, 24, 24, 24);
		titleView=new TextView(myContext);
		titleView.setLayoutParams(textParams);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(16);
		titleView.setText(extras.getString("fingerp_title"));
		return titleView;
	}
	/**
	 * Display.getSize exists from API 13. On older systems the call throws NoSuchMethodError, and
	 * the deprecated width and height getters fill the point instead.
	 */
	@SuppressWarnings("deprecation")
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

	  @Override
	    public void onAuthenticated() {
		  	TouchIDController.getInstance(myContext).successFingerprint();
			finish() ;
	    }

	    @Override
	    public void onAuthenticationFailed() {

	    }

	    @Override
	    public void onError(int errMsgId, String errorMessage) {
	    	// Only lockout is acted on; any other error code leaves the screen as it is. On
	    	// lockout, pass-code mode reveals the hidden button; otherwise the attempt fails and
	    	// the screen closes.
	    	if(errMsgId==FingerprintManager.FINGERPRINT_ERROR_LOCKOUT){
				if(extras.getBoolean("fingerp_passcode_enable")){
					passCodeButton.setVisibility(View.VISIBLE);
				}else{
					TouchIDController.getInstance(myContext).failedFingerprint();
					finish();
				}
	    	}
	    }
}
