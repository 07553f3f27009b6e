/*
 * Lets the user start device registration either by scanning a QR code or by typing an activation
 * code into a sliding panel. The QR button checks the camera permission on Android M and later,
 * requests it if missing, and continues in onRequestPermissionsResult, where a denial opens a
 * dialog that leads to the app's settings page. The add button opens and closes the panel holding
 * an ActivationAccountView, and isPressedPushConf records whether it is open. The view's listener
 * closes the panel and passes a non-empty code to the SDK.
 */
package com.mivefen.detectid_otp;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivefen.detectid_otp.accounts.ActivationAccountView;
import com.mivefen.detectid_otp.accounts.AddTokenListener;

import net.teldalix.did.DetectID;

@TargetApi(Build.VERSION_CODES.M)
public class IntroAccountActivity extends Activity {

	/**
	 * Set true whenever this activity itself requests a permission and reset in onCreate; the
	 * camera result only shows the settings dialog while it is true.
	 */
	public static boolean permission = false;
	private Context myContext;

	private LinearLayout addButton;
	private LinearLayout addAccountQRButton;
	private TranslateAnimation anim;
	private LinearLayout activationContent;
	private LinearLayout activationLayout;
	private ActivationAccountView activationView;

	/**
	 * True while the activation panel is open; the add button, both token callbacks and back press
	 * flip or clear it.
	 */
	private boolean isPressedPushConf = false;

	/**
	 * Static reference to the most recently created instance, replaced on each onCreate.
	 */
	public static Activity fa;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		permission = false;
		fa = this;
		myContext = this;

		setContentView(R.layout.intro_activity);

		addButton = (LinearLayout) findViewById(R.id.buttonAdd);
		addAccountQRButton = (LinearLayout) findViewById(R.id.buttonAddQR);
		activationContent = (LinearLayout) findViewById(R.id.activationContent);
		activationLayout = (LinearLayout) findViewById(R.id.activationLayout);
		activationLayout.setVisibility(View.INVISIBLE);
		activationView = new ActivationAccountView(myContext);

		buttonConfiguration();

		// Runtime permissions exist only from M on, so older devices skip the GET_ACCOUNTS
		// request.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
				permission = true;
				requestPermissions(new String[] {Manifest.permission.GET_ACCOUNTS}, DIDApplication.PERMISSIONGETACCOUNT);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		switch (requestCode) {
			case DIDApplication.PERMISSIONCAMERA: {
				// Re-checks the granted state directly instead of reading grantResults.
				if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					if (permission)
						showSettingsDialog(getResources().getString(R.string.title_alert), getResources().getString(R.string.message_camera), 2);
				} else {
					// Permission is now granted, so the scan the QR button wanted is started here.
					DetectID.sdk(myContext).deviceRegistrationByQRCode();
				}
				break;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}

	}

	/**
	 * Cancel only dismisses the dialog; the positive button opens this app's system settings page,
	 * where the user can grant the permission by hand.
	 */
	public void showSettingsDialog(String title, String message, final int permission) {
		AlertDialog.Builder aler = new AlertDialog.Builder(myContext);

		aler.setTitle(title);
		aler.setMessage(message);
		aler.setNegativeButton(getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		aler.setPositiveButton(getResources().getString(R.string.go_settigs), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				goToSettings(2);
			}
		});
		aler.create();

		aler.show();
	}

	private void goToSettings(int permission) {
		// The "package:" URI selects this application's details screen.
		Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
		myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
		myAppSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivityForResult(myAppSettings, 2);
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from the settings screen.
		DetectID.sdk(myContext).checkGooglePlayServices();
	}

	@Override
	protected void onSaveInstanceState(Bundle icicle) {
		super.onSaveInstanceState(icicle);
	}

	private void buttonConfiguration() {
		addAccountQRButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Below M, permissions are granted at install, so scanning starts at once.
				if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					DetectID.sdk(myContext).deviceRegistrationByQRCode();

				} else {

					if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
						permission = true;
						requestPermissions(new String[]{Manifest.permission.CAMERA}, DIDApplication.PERMISSIONCAMERA);
					} else {
						DetectID.sdk(myContext).deviceRegistrationByQRCode();
					}

				}
			}
		});

		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Flips the open state: a first press sets it true and opens the panel, a second
				// sets it false and closes it.
				if (isPressedPushConf) {
					isPressedPushConf = false;
				} else {
					isPressedPushConf = true;
				}
				if (isPressedPushConf) {
					// The view is added again on every open. Closing removes it from
					// activationContent when its animation ends; an open within that animation
					// finds it still there and keeps it.
					if (activationView.getParent() == null)
						activationContent.addView(activationView);
					// The background colour is set again on every open.
					activationContent.setBackgroundColor(Color.parseColor("#f9f9f9"));
					toggle(true);
				} else {
					toggle(false);
				}
			}
		});

		activationView.setAddTokenListener(new AddTokenListener() {

			@Override
			public void onAcceptNewToken(String code) {
				// The panel was open, so the flip below sets isPressedPushConf back to false.
				toggle(false);
				if (isPressedPushConf) {
					isPressedPushConf = false;
				} else {
					isPressedPushConf = true;
				}

				// A null or empty code registers nothing and only shows an error toast.
				if (code != null && code.length() > 0) {
					DetectID.sdk(myContext).deviceRegistrationByCode(code);
				} else {
					Toast.makeText(myContext, myContext.getString(R.string.error_code_empty_message), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onCancelNewToken() {
				toggle(false);
				if (isPressedPushConf) {
					isPressedPushConf = false;
				} else {
					isPressedPushConf = true;
				}
			}
		});

	}

	@Override
	public void onBackPressed() {
		// Back closes an open panel first; only a second press finishes the activity.
		if (isPressedPushConf) {
			toggle(false);
			isPressedPushConf = false;
		} else {
			finish();
		}
	}


	public void toggle(boolean open) {

		if (open) {
			activationLayout.setVisibility(View.VISIBLE);
			activationContent.setVisibility(View.VISIBLE);
			// The height is read when toggle is called: with a height of 400 the panel slides from
			// y = -400 down to 0.
			anim = new TranslateAnimation(0, 0, -activationContent.getHeight(), 0);
		} else {
			// Hiding waits for onAnimationEnd, so the upward slide stays visible for its full
			// duration.
			anim = new TranslateAnimation(0, 0, 0, -activationContent.getHeight());
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					activationLayout.setVisibility(View.INVISIBLE);
					activationContent.setVisibility(View.GONE);
					// Removes activationView from the panel, which is why an open adds it again.
					activationContent.removeAllViewsInLayout();

				}
			});
		}
		// Both directions last 300 ms and speed up as they go.
		anim.setDuration(300);
		anim.setInterpolator(new AccelerateInterpolator(1.0f));
		activationContent.startAnimation(anim);
	}

	/**
	 * Returns false at the first permission not granted; an empty argument list returns true.
	 */
	public boolean hasPermissions(@NonNull String... permissions) {
		for (String permission : permissions)
			if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		return true;
	}

}
