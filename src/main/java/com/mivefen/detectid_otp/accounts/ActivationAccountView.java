/*
 * Builds a full-size view from the activation layout with two actions: a QR button that starts the
 * SDK's QR-code device registration, and a submit button that passes the typed activation code to
 * a registered AddTokenListener. On Android 6.0 and later, the QR path first checks the camera
 * permission. If the permission is missing, it sets IntroAccountActivity.permission and asks the
 * host Activity for it instead of scanning.
 */
package com.mivefen.detectid_otp.accounts;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mivefen.detectid_otp.DIDApplication;
import com.mivefen.detectid_otp.IntroAccountActivity;
import com.mivefen.detectid_otp.R;

import net.teldalix.did.DetectID;

/**
 * 
 * The ActivationAccountView class manages the creation of new tokens.
 *
 */

public class ActivationAccountView extends LinearLayout {

	private Context myContext;
	private LinearLayout scanQRButton, acceptPushRegister;
	private EditText inputCode;
	private View content;
	private InputMethodManager imm;
	private AddTokenListener addTokenListener;


	/**
	 * The layout is inflated with no parent, so explicit MATCH_PARENT params are set before adding
	 * it. The findViewById lookups work only after addView, because they search this view's
	 * children.
	 */
	@SuppressLint("InflateParams")
	public ActivationAccountView(Context context) {
		super(context);

		myContext = context;
		imm = (InputMethodManager) myContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		content = LayoutInflater.from(myContext).inflate(
				R.layout.activation_activity, null);
		content.setLayoutParams(param);
		this.addView(content);

		scanQRButton = (LinearLayout) this.findViewById(R.id.buttonQRCode);
		acceptPushRegister = (LinearLayout) this
				.findViewById(R.id.buttonAcceptPushRegister);
		inputCode = (EditText) this.findViewById(R.id.inputPushCode);

		buttonConfiguration();

	}

	// Add events to buttons.
	private void buttonConfiguration() {

		scanQRButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Below API 23 (M), permissions are granted at install time, so scanning starts
				// right away.
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
					DetectID.sdk(myContext).deviceRegistrationByQRCode();
				}else{
				    if (myContext.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				    	// The flag is set before the request. The context must be an Activity,
				    	// because it is cast to issue the request, and the result goes to that
				    	// Activity.
				    	IntroAccountActivity.permission=true;
						((Activity)myContext).requestPermissions(new String[]{Manifest.permission.CAMERA},DIDApplication.PERMISSIONCAMERA);   
				    }
				    else {
				    	DetectID.sdk(myContext).deviceRegistrationByQRCode();
				    }
				}
			}
		});

		acceptPushRegister.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Editable code = inputCode.getText();

				// With no listener, the typed code is dropped, but the field is still cleared
				// below.
				if (addTokenListener != null) {
					addTokenListener.onAcceptNewToken(code.toString());
				}

				// Clearing and hiding the keyboard happen on every submit, even when an empty code
				// was forwarded.
				inputCode.setText("");
				imm.hideSoftInputFromWindow(inputCode.getWindowToken(), 0);

			}
		});

	}

	/**
	 * The click handler reads the field at click time, so the most recent listener wins and null
	 * turns forwarding off.
	 */
	public void setAddTokenListener(AddTokenListener addTokenListener) {
		this.addTokenListener = addTokenListener;
	}



}
