package net.teldalix.did.common.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Back camera preview for API levels below 23 (android.hardware.Camera): shows the preview and hands the
 * text of the first QR code found in its frames to the CameraListener.
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private Camera.Size previewSize;
	private CameraListener cameraListener;
	private boolean read = false;

	public CameraPreview(Context context, CameraListener cameraListener) {
		super(context);
		this.cameraListener = cameraListener;
		camera = Camera.open();
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			Camera.Parameters parameters = camera.getParameters();
			if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			previewSize = parameters.getPreviewSize();
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (IOException e) {
			Log.d("CameraPreview", e.getMessage());
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/** An NV21 frame: its first width x height bytes are the luminance. */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (!read)
			read = readFrame(cameraListener, data, previewSize.width, previewSize.width, previewSize.height);
	}

	/**
	 * Searches a luminance frame, whose rows are dataWidth bytes apart, for a QR code and hands its text to
	 * the listener; false if the frame shows none.
	 */
	static boolean readFrame(CameraListener cameraListener, byte[] luminance, int dataWidth, int width, int height) {
		try {
			cameraListener.readCameraData(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(luminance, dataWidth, height, 0, 0, width, height, false)))).getText());
			return true;
		} catch (ReaderException e) {
			return false;
		}
	}

	public void releaseCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
