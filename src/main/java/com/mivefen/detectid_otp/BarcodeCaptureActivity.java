/*
 * Hosts a camera preview obtained from the SDK's CameraManagerController and ends as soon as its
 * listener reports read data. Any pause releases the camera and closes the screen, so a scan never
 * resumes after leaving; the caller has to start a new one.
 */
package com.mivefen.detectid_otp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

import net.teldalix.did.common.camera.CameraListener;
import net.teldalix.did.common.camera.CameraManagerController;

/**
 * The app's QR scanner (MainActivity and AccountInformationActivity, request RC_BARCODE_CAPTURE): shows the
 * SDK's camera preview and returns the first code it reads as the "Barcode" extra.
 */
public class BarcodeCaptureActivity extends Activity {

    /**
     * Kept as a field so onPause can release the camera that onCreate opened through the same
     * controller.
     */
    private CameraManagerController cameraManagerController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cameraManagerController = new CameraManagerController(this);
        View preview = cameraManagerController.getCameraPreview(new CameraListener() {
            @Override
            public void readCameraData(String data) {
                // The result code is the Play services SUCCESS status, not RESULT_OK, so callers
                // must compare against that. The raw text is wrapped in a Barcode so it travels as
                // a parcelable extra.
                setResult(CommonStatusCodes.SUCCESS, new Intent().putExtra("Barcode", new Barcode(data)));
                finish();
            }
        });
        // Without a preview view no content view is set; the screen still closes on the next
        // pause.
        if (preview != null)
            setContentView(preview);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released before finishing so it is freed even if the activity is not
        // destroyed right away.
        cameraManagerController.releaseCamera();
        finish();
    }
}
