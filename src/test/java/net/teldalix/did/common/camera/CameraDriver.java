package net.teldalix.did.common.camera;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the parts of the device that the host lacks: a back camera in the CameraManager, the window that
 * gives a preview its surface, and the camera's frames. Robolectric's ImageReader can't be fed a
 * YUV_420_888 frame, so a frame reaches Camera2Preview where onImageAvailable hands on the luminance
 * plane that a real ImageReader gives it (onPreviewFrame(luminance, rowStride, width, height)).
 */
public final class CameraDriver {

    static final int WIDTH = 640, HEIGHT = 480, ROW_STRIDE = 704;

    private CameraDriver() {
    }

    /** Puts a back camera (id "0") in the host's CameraManager. */
    public static void install() {
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        CameraManager manager = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(manager).addCamera("0", back);
    }

    /**
     * The preview surface of the Camera2Preview is created, the camera opens and streams, and it shows a
     * frame with a QR code of text on a white page (a blank page when text is null).
     */
    public static void show(Camera2Preview preview, String text) throws Exception {
        createSurface(preview);
        shadowOf(Looper.getMainLooper()).idle();
        if (ReflectionHelpers.getField(preview, "captureSession") == null)
            throw new IllegalStateException("the camera sends frames only to a running capture session");
        preview.onPreviewFrame(frame(text, ROW_STRIDE), ROW_STRIDE, WIDTH, HEIGHT);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The same for the legacy camera (android.hardware.Camera, API below 23): the preview surface of the
     * CameraPreview is created and the camera shows NV21 frames of each text in turn. Returns the camera.
     */
    public static Camera showLegacy(CameraPreview preview, String... texts) throws Exception {
        createSurface(preview);
        Camera camera = ReflectionHelpers.getField(preview, "camera");
        for (String text : texts)
            shadowOf(camera).invokePreviewCallback(Arrays.copyOf(frame(text, WIDTH), WIDTH * HEIGHT * 3 / 2));
        return camera;
    }

    /** A WIDTH x HEIGHT luminance frame whose rows are rowStride bytes apart, showing the QR code of text. */
    static byte[] frame(String text, int rowStride) throws Exception {
        byte[] frame = new byte[rowStride * HEIGHT];
        Arrays.fill(frame, (byte) 0xFF);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
            for (int y = 0; y < code.getHeight(); y++)
                for (int x = 0; x < code.getWidth(); x++)
                    if (code.get(x, y))
                        frame[(y + 40) * rowStride + x + 120] = 0;
        }
        return frame;
    }

    /** The window gives the view its surface. */
    private static void createSurface(SurfaceView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks())
            callback.surfaceCreated(holder);
    }
}
