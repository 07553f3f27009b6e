/*
 * Shows a full-screen camera preview and sends the scanned text into device registration. The text
 * first goes through RegistrationController.jsonToLicenseRegistration. If that yields content with
 * hasAgreement equal to 1, the agreement screen opens with the URL. Any other parsed content, or
 * text that does not parse, goes straight to registerDeviceTask. The activity finishes on the
 * first scan and on pause, and it releases the camera on both pause and destroy.
 */
package net.teldalix.did.common.registration.qr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import net.teldalix.did.common.camera.CameraListener;
import net.teldalix.did.common.camera.CameraManagerController;
import net.teldalix.did.common.registration.RegistrationController;
import net.teldalix.did.common.registration.agreement.AgreementActivity;

public class QRCodeDeviceRegistrationActivity extends Activity {
	
	/**
	 * Loads the native iconv library once, when the class is first loaded, before any instance
	 * exists.
	 */
	static
	{
	    System.loadLibrary("iconv");
	}
	private Context myContext;
	private LinearLayout content;
	private FrameLayout preview;
	private CameraManagerController cameraManagerController = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myContext = this;

		TableLayout.LayoutParams params = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		content=new LinearLayout(myContext);
		content.setOrientation(LinearLayout.VERTICAL);
		
		preview = new FrameLayout(myContext);
		
		cameraManagerController = new CameraManagerController(myContext);
		
		// The listener finishes the activity before it handles the text. A null url therefore just
		// closes the screen and nothing is registered.
		View authenticationCameraPreview = cameraManagerController.getCameraPreview(new CameraListener() {
			
			@Override
			public void readCameraData(String url) {
				
				((Activity) myContext).finish();
				if(url!=null){

					QRCodeRegistrationContent urlCodeObject = RegistrationController.getInstance(myContext)
						.jsonToLicenseRegistration(url);
					if(urlCodeObject != null){

						String registrationUrl = urlCodeObject.url;
						// Only the value 1 goes through the agreement screen. Any other value, 0
						// included, registers at once with the parsed URL.
						if(urlCodeObject.hasAgreement==1){
							Intent intent = new Intent();
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setClass(myContext, AgreementActivity.class);
							intent.putExtra("agreementURL",registrationUrl);
							// Registration method 1 is used on every path: here as an intent
							// extra, and below as the second argument to registerDeviceTask.
							intent.putExtra("registration_method", 1);
							myContext.startActivity(intent);
						}else{
							RegistrationController.getInstance(myContext).registerDeviceTask(registrationUrl,1);
						}
					}
					else{
						// Not a registration JSON: the scanned text is used directly
						RegistrationController.getInstance(myContext).registerDeviceTask(url,1);
					}
				}
			}
		});
		// If no preview view is returned, the frame stays empty, but the layout is still set.
		if(authenticationCameraPreview != null)
			preview.addView(authenticationCameraPreview);

		content.addView(preview, params);	
		setContentView(content, params);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Releasing the camera and then finishing means leaving the screen ends the scan instead
		// of pausing it. onDestroy calls releaseCamera again afterwards.
		cameraManagerController.releaseCamera();
		finish() ;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		cameraManagerController.releaseCamera();
	}
}
