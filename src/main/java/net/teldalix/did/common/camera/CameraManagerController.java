/*
 * Creates the camera preview view that suits the device's Android version and keeps it so the same
 * camera can be released later. On API 23 (M) and up it checks the camera permission and builds a
 * Camera2Preview. Below that it builds a CameraPreview. releaseCamera uses the same version test
 * to cast the stored view back, so it should follow a getCameraPreview call; before one, it does
 * nothing.
 */
package net.teldalix.did.common.camera;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.os.Build;
import android.util.Log;
import android.view.View;

public class CameraManagerController {
	private View currentView;
	private Context myContext;
	
	public CameraManagerController(Context appContext){
		myContext = appContext;
	}
	
	/**
	 * Returns null when the permission is missing or a preview constructor throws; the error is
	 * only logged.
	 */
	public View getCameraPreview(CameraListener cameraListener){
		View result = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				checkCameraPermission();
				currentView = new Camera2Preview(myContext, cameraListener);
				result = currentView;
			} catch (Exception e1) {
				Log.d("",String.valueOf(e1.getMessage()));
			}
        }else{
        	try {
        		currentView = new CameraPreview(myContext, cameraListener);
        		result = currentView;
        	} catch (Exception e) {
        		Log.d("",String.valueOf(e.getMessage()));
        	}
        }
		return result;
	}
	
	@TargetApi(23) 
	private void checkCameraPermission() throws CameraAccessException {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	        if (myContext.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
	        	throw new CameraAccessException(0, "Permission denied for camera acces");
	        } 
		}   
	}
	
	public void releaseCamera(){
		
		if(currentView != null){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				try {
					((Camera2Preview) currentView).releaseCamera();
				} catch (Exception e) {
					
				}		
			}else{
				try {
					((CameraPreview) currentView).releaseCamera();
				} catch (Exception e) {
					
				}
			}
		}
	}

}
