package net.teldalix.did.qr_auth.transaction;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.account.AccountController;
import net.teldalix.did.common.camera.CameraListener;
import net.teldalix.did.common.camera.CameraManagerController;
import net.teldalix.did.qr_auth.QRCodeAuthController;
import net.teldalix.did.qr_auth.QRCodeAuthenticationPreferences;

/**
 * Full-screen portrait camera preview that closes after a single read or whenever it is paused.
 */
public class QRCodeScanActivity extends Activity {
	
	private Context myContext;
	private FrameLayout preview;
	private CameraManagerController cameraManagerController;
	private LinearLayout content;
	private Account account;
	
	static {
	    // Runs once at class load; if the native library is missing, the class fails to
	    // initialize.
	    System.loadLibrary("iconv");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		myContext = this;
		
		 // It gets the account to be able to validate if the owner is transmitting the message
		
		String jsonAccount = getIntent().getExtras().getString(QRCodeAuthenticationPreferences.ACCOUNT_QR_ACTIVE_INTENT);
	    // A null account is kept, and scans are then ignored by the check in readCameraData.
	    account = AccountController.getInstance(myContext).jsonToAccount(jsonAccount);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT);
		content = new LinearLayout(myContext);
		content.setOrientation(LinearLayout.VERTICAL);
		preview = new FrameLayout(myContext);
		cameraManagerController = new CameraManagerController(myContext);
		View cPreview = cameraManagerController.getCameraPreview(new CameraListener(){
			
		    @Override
		    public void readCameraData(String data) {
		       ((Activity) myContext).finish();
		       
			   // The QR code data must be validated just to check that us the owner using
			   // the account from which the QR is being read. 
		       
		       if(account != null && data != null){
		          QRCodeAuthController.getInstance(myContext).QRAuthenticationProcess(account, data);
		       }
		    }
		});
		
		// A null preview leaves an empty frame on screen.
		if (cPreview != null) 
		    preview.addView(cPreview);   
		content.addView(preview, layoutParams );
		setContentView(content, layoutParams);
	}
	
	/**
	 * The camera is stopped if the application has to run in background or if it is closed at any
	 * point of the last executed transaction.
	 */
	
	@Override
	public void onPause() {
	    super.onPause(); 
	    // Leaving the screen gives up the camera and ends the scan instead of resuming it later.
	    cameraManagerController.releaseCamera();
	    finish();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy(); 
	    // On the normal path releaseCamera runs twice, once from onPause and again here.
	    cameraManagerController.releaseCamera();
	}
}
