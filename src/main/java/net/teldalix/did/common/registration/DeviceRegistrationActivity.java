/*
 * Shows a full-screen form, built in code, where the user types a registration code and then
 * confirms or cancels. onCreate stacks a title, a message, a code field and a row of two buttons
 * in a vertical layout, then wires the buttons. The texts come from the shared "preferences" file
 * and fall back to Localization defaults. Confirming empty text shows a toast. Text holding the
 * agreement marker opens AgreementActivity with that text as its URL. Any other text goes to
 * RegistrationController as a device registration with method 0.
 */
package net.teldalix.did.common.registration;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.teldalix.did.application.Localization;
import net.teldalix.did.common.registration.agreement.AgreementActivity;

public class DeviceRegistrationActivity extends Activity { 
	
		   private Context myContext;
		   private Localization localization;
		   
		   private SharedPreferences preferences;
		   
		   private LinearLayout content;
		   
		   // Content
		   private TextView titleView;
		   private TextView messageView;
		   private EditText codeInputView;
		   
		   private Button confirmButton;
		   private Button cancelButton;
		      
		   @Override
		   protected void onCreate(Bundle savedInstanceState) {
		      super.onCreate(savedInstanceState);
		      
		      myContext = this;
		      
		      Display display = getWindowManager().getDefaultDisplay();	      
		      // The display width becomes the content's minimum width, so the form spans the
		      // screen.
		      Point displaySize = getDisplaySize(display);
		      Integer displayWidth = displaySize.x;
		      
		      // preferences and localization must be set before the configuration methods below,
		      // which read their texts from both.
		      preferences = getSharedPreferences("preferences", Context.MODE_PRIVATE);
		      
		      localization = new Localization(myContext);
		      
		      TableLayout.LayoutParams layoutParams;
		      
		      layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT);
		      // Puts a 20 pixel margin on every side of the whole form.
		      layoutParams.setMargins(20, 20, 20, 20);
		      
		      // Content
		      this.content = new LinearLayout(myContext);
		      content.setMinimumWidth(displayWidth);
		      content.setOrientation(LinearLayout.VERTICAL);
		      
		      // Title
		      content.addView(titleGUIConfiguration());
		      
		      // Message
		      content.addView(messageGUIConfiguration());
		      
		      // Input Code
		      content.addView(inputCodeGUIConfiguration());

		      // Buttons
		      content.addView(buttonGUIConfiguration());
		      
		      setContentView(content, layoutParams);
		      
		      // Must run after buttonGUIConfiguration, which creates the confirm and cancel
		      // buttons that this step attaches listeners to.
		      buttongConfiguration();
		   }
		   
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
			  // getString returns the localized default when the key is absent, so a stored value
			  // overrides the built-in title.
			  String titleMessage = preferences.getString("registration_dialog_title",localization.registrationTitle);
			  
			  TableLayout.LayoutParams titleParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
		      titleParams.setMargins(10, 10, 10, 10);
			  
			  titleView = new TextView(myContext);
			  titleView.setLayoutParams(titleParams);
			  titleView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		      titleView.setText(titleMessage);
		      titleView.setTextColor(Color.WHITE);
		      titleView.setTextSize(25f);
		      
		      return titleView;		   
		   }
		   
		   private TextView messageGUIConfiguration(){		  
			  String inputCodeMessage = preferences.getString("registration_dialog_message", localization.registrationMessage);
			  
			  TableLayout.LayoutParams inputCodeMessageParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
			  inputCodeMessageParams.setMargins(20, 20, 20, 20);
			  
			  messageView = new TextView(myContext);  
			  messageView.setLayoutParams(inputCodeMessageParams);
		      messageView.setText(inputCodeMessage);
		      messageView.setTextColor(Color.WHITE);
		      messageView.setTextSize(20f);
		      
		      return messageView;		   
		   }	
		   
		   private EditText inputCodeGUIConfiguration(){		  
			  // A height of 0 with weight 1 lets the code field take all the vertical space left
			  // after the title, message and buttons.
			  TableLayout.LayoutParams inputCodeParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, 0);
			  inputCodeParams.weight = 1;
			  inputCodeParams.setMargins(20, 20, 20, 20);
			  
			  // Kept in a field so the confirm listener can read the typed code.
			  codeInputView = new EditText(myContext);
			  codeInputView.setLayoutParams(inputCodeParams);
			  codeInputView.setVerticalScrollBarEnabled(true);
		      
		      return codeInputView;
		   }	
		   
		   private LinearLayout buttonGUIConfiguration(){		      
		      // Buttons		      
		      LinearLayout.LayoutParams buttonsParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
			  buttonsParams.setMargins(20, 20, 20, 20);
			  
		      LinearLayout buttonsLayout = new LinearLayout(myContext);
		      buttonsLayout.setLayoutParams(buttonsParams);
		      
		      String acceptButtonText = preferences.getString("registration_dialog_accept_button",localization.registrationAcceptButton);
		      String cancelButtonText = preferences.getString("registration_dialog_cancel_button",localization.registrationCancelButton);
			  
		      LinearLayout.LayoutParams buttonLayoutParams;
		      // Width 0 with weight 1, shared by both buttons, splits the row into two equal
		      // halves; the height fills the row.
		      buttonLayoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.FILL_PARENT);
			  buttonLayoutParams.weight = 1.0f;
			  buttonLayoutParams.width = 0;
			  
			  confirmButton = new Button(myContext);
			  confirmButton.setLayoutParams(buttonLayoutParams);
		      confirmButton.setTextSize(20f);
		      confirmButton.setText(acceptButtonText);
		      // One line keeps long labels from growing the button row.
		      confirmButton.setLines(1);
		      
		      cancelButton = new Button(myContext);
		      cancelButton.setLayoutParams(buttonLayoutParams);
		      cancelButton.setTextSize(20f);
		      cancelButton.setText(cancelButtonText);
		      cancelButton.setLines(1);

		      buttonsLayout.addView(confirmButton);
		      buttonsLayout.addView(cancelButton);	      		      	 
		      
		      return buttonsLayout;
		   }
		   		   
		   private void buttongConfiguration(){		      
		      // Accept Button
		      confirmButton.setOnClickListener(new OnClickListener() {
		         @Override
		         public void onClick(View v) {
		        	 String toastMessage = localization.registrationEmptyCodeMessage;
		        	 Editable value = codeInputView.getText();
		        	 
		        	 // A null Editable and an empty string both count as no code entered, and the
		        	 // form stays open.
		        	 if (value == null || value.toString().length() <= 0){		        		 
		        		 Toast.makeText(myContext,toastMessage,Toast.LENGTH_SHORT).show();
		        	 }else{		        		 
		        		 // Text holding this marker is treated as an agreement URL:
		        		 // AgreementActivity shows it and stores registration method 0 for the
		        		 // later registration.
		        		 if(value.toString().contains("mobile-authentication-terms-agreement")){
	        				 // Did terms agreement
	        				 Intent intent = new Intent();
	        				 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        				 intent.setClass(myContext, AgreementActivity.class);
	        				 intent.putExtra("agreementURL",value.toString());
	        				 intent.putExtra("registration_method",0);
	        				 myContext.startActivity(intent);
	        			 }else{
	        				 // Otherwise the text itself is the registration code, sent with
	        				 // method 0.
	        				 RegistrationController.getInstance(myContext).registerDeviceTask(value.toString(),0);
	        			 }
		        		 // Runs after either hand-off, so the form closes once a non-empty code
		        		 // has been passed on.
		        		 finish();
		        	 }
		         }
		      });
		      
		      cancelButton.setOnClickListener(new OnClickListener() {
		         @Override
		         public void onClick(View v) {
		        	// Cancel closes the form without registering.
		        	finish();
		         }
		      });
		   }   
		}
