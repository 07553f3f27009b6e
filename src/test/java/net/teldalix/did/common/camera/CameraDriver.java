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
    /** The turns of the code, in degrees, in the frames that the camera shows until one is read. */
    static final int[] TURNS = {0, 2, -2, 3, -3, 4};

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
     * The preview surface of the Camera2Preview is created, the camera opens and streams, and it shows
     * frames with a QR code of text on a white page (a blank page when text is null). As a hand holds
     * a phone, each frame shows the code turned a little otherwise (TURNS), until one is read.
     */
    public static void show(Camera2Preview preview, String text) throws Exception {
        createSurface(preview);
        shadowOf(Looper.getMainLooper()).idle();
        if (ReflectionHelpers.getField(preview, "captureSession") == null)
            throw new IllegalStateException("the camera sends frames only to a running capture session");
        for (int i = 0; i < TURNS.length && !ReflectionHelpers.<Boolean>getField(preview, "read"); i++)
            preview.onPreviewFrame(frame(text, ROW_STRIDE, TURNS[i]), ROW_STRIDE, WIDTH, HEIGHT);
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
            shadowOf(camera).invokePreviewCallback(Arrays.copyOf(frame(text, WIDTH, 0), WIDTH * HEIGHT * 3 / 2));
        return camera;
    }

    /**
     * A WIDTH x HEIGHT luminance frame whose rows are rowStride bytes apart, showing the QR code of text
     * turned by turn degrees about its centre. Each pixel is as dark as the share of it that the code's
     * dark modules cover (4 x 4 points), as a camera's sensor sees an edge.
     */
    static byte[] frame(String text, int rowStride, double turn) throws Exception {
        byte[] frame = new byte[rowStride * HEIGHT];
        Arrays.fill(frame, (byte) 0xFF);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
            double cos = Math.cos(Math.toRadians(turn)), sin = Math.sin(Math.toRadians(turn));
            for (int y = 0; y < HEIGHT; y++)
                for (int x = 0; x < WIDTH; x++) {
                    int dark = 0;
                    for (int point = 0; point < 16; point++) {
                        double dx = x + (point % 4 + 0.5) / 4 - WIDTH / 2, dy = y + (point / 4 + 0.5) / 4 - HEIGHT / 2;
                        int u = (int) Math.floor(cos * dx + sin * dy) + code.getWidth() / 2;
                        int v = (int) Math.floor(cos * dy - sin * dx) + code.getHeight() / 2;
                        if (u >= 0 && v >= 0 && u < code.getWidth() && v < code.getHeight() && code.get(u, v))
                            dark++;
                    }
                    frame[y * rowStride + x] = (byte) (255 - dark * 255 / 16);
                }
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
