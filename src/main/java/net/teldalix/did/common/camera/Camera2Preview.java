/*
 * Opens the first back camera once the view's surface exists and runs one repeating request that
 * feeds both the screen and an ImageReader. Each step starts from the callback of the step before:
 * surfaceCreated, onOpened, startPreview, onConfigured. Frames then pass through onImageAvailable
 * and onPreviewFrame into CameraPreview.readFrame until one decode succeeds. The released flag is
 * shared by these callbacks, so a release that comes while the camera is still opening or
 * configuring closes or ignores the late arrivals.
 */
package net.teldalix.did.common.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Back camera preview for API 23 and later (camera2): the camera shows its preview on this view and sends
 * the same frames to an ImageReader, whose luminance is searched for a QR code. The text of the first one
 * goes to the CameraListener. All the callbacks run on the thread that built the view (the main thread).
 */
@TargetApi(23)
public class Camera2Preview extends SurfaceView implements SurfaceHolder.Callback, ImageReader.OnImageAvailableListener {

	/**
	 * The same size is used for the reader and for the fixed surface, so both targets get matching
	 * frames.
	 */
	private static final int WIDTH = 640;
	private static final int HEIGHT = 480;

	private CameraListener cameraListener;
	private CameraManager cameraManager;
	private String cameraId;
	private CameraDevice cameraDevice;
	private CameraCaptureSession captureSession;
	private ImageReader imageReader;
	/**
	 * No Looper is given, so the handler binds to the constructing thread and every camera
	 * callback is posted there.
	 */
	private Handler handler = new Handler();
	private boolean released = false;
	/**
	 * Set true after the first successful decode. Frames still arrive after that but are no longer
	 * decoded.
	 */
	private boolean read = false;

	public Camera2Preview(Context context, CameraListener cameraListener) throws CameraAccessException {
		super(context);
		this.cameraListener = cameraListener;
		cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
		// Takes the first id with a back-facing lens. An id whose LENS_FACING is null is skipped.
		for (String id : cameraManager.getCameraIdList()) {
			Integer facing = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
			if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
				cameraId = id;
				break;
			}
		}
		if (cameraId == null)
			throw new CameraAccessException(CameraAccessException.CAMERA_ERROR, "No back camera");
		// The reader holds at most two images at once. Each image must be closed in
		// onImageAvailable or delivery stops.
		imageReader = ImageReader.newInstance(WIDTH, HEIGHT, ImageFormat.YUV_420_888, 2);
		imageReader.setOnImageAvailableListener(this, handler);
		getHolder().setFixedSize(WIDTH, HEIGHT);
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			cameraManager.openCamera(cameraId, new CameraDevice.StateCallback() {
				@Override
				public void onOpened(CameraDevice camera) {
					// The camera finished opening after releaseCamera ran, so it is closed instead
					// of being kept.
					if (released) {
						camera.close();
						return;
					}
					cameraDevice = camera;
					startPreview();
				}

				@Override
				public void onDisconnected(CameraDevice camera) {
					camera.close();
				}

				@Override
				public void onError(CameraDevice camera, int error) {
					camera.close();
				}
			}, handler);
		} catch (CameraAccessException e) {
			Log.d("Camera2Preview", e.getMessage());
		}
	}

	private void startPreview() {
		try {
			// Both surfaces must be listed when the session is created, or the request that
			// targets them cannot use them.
			cameraDevice.createCaptureSession(Arrays.asList(getHolder().getSurface(), imageReader.getSurface()),
					new CameraCaptureSession.StateCallback() {
						@Override
						public void onConfigured(CameraCaptureSession session) {
							if (released)
								return;
							captureSession = session;
							try {
								CaptureRequest.Builder request = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
								request.addTarget(getHolder().getSurface());
								request.addTarget(imageReader.getSurface());
								request.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
								// No capture callback is passed, so frames reach the code only
								// through the reader listener.
								session.setRepeatingRequest(request.build(), null, handler);
							} catch (CameraAccessException e) {
								Log.d("Camera2Preview", e.getMessage());
							}
						}

						@Override
						public void onConfigureFailed(CameraCaptureSession session) {
							Log.d("Camera2Preview", "Capture session not configured");
						}
					}, handler);
		} catch (CameraAccessException e) {
			Log.d("Camera2Preview", e.getMessage());
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/** A YUV_420_888 frame from the camera: its first plane is the luminance. */
	@Override
	public void onImageAvailable(ImageReader reader) {
		// Older pending frames are dropped, so a slow decode skips frames instead of queueing
		// them.
		Image image = reader.acquireLatestImage();
		if (image == null)
			return;
		Image.Plane plane = image.getPlanes()[0];
		ByteBuffer buffer = plane.getBuffer();
		byte[] luminance = new byte[buffer.remaining()];
		buffer.get(luminance);
		// The row stride is passed as the row spacing because plane rows may be padded beyond the
		// width.
		onPreviewFrame(luminance, plane.getRowStride(), image.getWidth(), image.getHeight());
		image.close();
	}

	void onPreviewFrame(byte[] luminance, int rowStride, int width, int height) {
		if (!read)
			read = CameraPreview.readFrame(cameraListener, luminance, rowStride, width, height);
	}

	public void releaseCamera() {
		// Set first, so callbacks still pending see it and start nothing.
		released = true;
		if (captureSession != null) {
			captureSession.close();
			captureSession = null;
		}
		if (cameraDevice != null) {
			cameraDevice.close();
			cameraDevice = null;
		}
		imageReader.close();
	}
}
