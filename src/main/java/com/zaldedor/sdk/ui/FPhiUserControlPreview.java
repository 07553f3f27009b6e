package com.zaldedor.sdk.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.zaldedor.sdk.extractor.ExtractionMode;
import com.zaldedor.sdk.extractor.ExtractionResult;
import com.zaldedor.sdk.extractor.ExtractorException;
import com.zaldedor.sdk.extractor.FinalDiagnostic;
import com.zaldedor.sdk.extractor.LivenessDiagnostic;
import com.zaldedor.sdk.extractor.SampleDiagnostic;
import com.zaldedor.sdk.imaging.ImageFormat;
import com.zaldedor.sdk.imaging.ImagingException;
import com.zaldedor.sdk.library.ExtractParams;
import com.zaldedor.sdk.library.UCMode;
import com.zaldedor.sdk.library.UserControlException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The capture view of FPhiUserControlAndroid. It shows the camera preview with a status line, runs
 * every preview frame (NV21) through the stream extraction of the base's extractor and keeps the
 * frames in which a face was found. It calls listener.onFinish() once the template is created,
 * when the user cancels, or when the capture time runs out.
 */
public class FPhiUserControlPreview extends FPhiUserControlBase implements Camera.PreviewCallback, SurfaceHolder.Callback {

    /**
     * Capture time limit when the configuration sets no scene timeout (in seconds).
     */
    private static final long DEFAULT_TIMEOUT_MILLIS = 30000;

    /**
     * Status-line texts for each SampleDiagnostic, by ordinal.
     */
    private static final String[] DIAGNOSTIC_TEXTS = {
            "fphiuc_message_processing",                       // Ok
            "fphiuc_diagnostic_face_not_found",                // FaceNotFound
            "fphiuc_diagnostic_eyes_not_found",                // RightEyeNotFound
            "fphiuc_diagnostic_eyes_not_found",                // LeftEyeNotFound
            "fphiuc_diagnostic_eyes_not_found",                // EyesNotFound
            "fphiuc_diagnostic_face_too_far",                  // FaceTooFar
            "fphiuc_diagnostic_face_too_close",                // FaceTooClose
            "fphiuc_diagnostic_face_too_close_sides",          // TooCloseToWindowSide
            "fphiuc_diagnostic_angle_exceeded",                // AngleExceeded
            "fphiuc_avoid_backlightings_and_dark_scenarios",   // QualityCheckFailed
            "fphiuc_put_your_face_into_the_shape"              // NotRated
    };

    public UserControlPreviewListener listener;

    private int displayRotation;
    private boolean debug;
    private UCMode mode = UCMode.Authenticate;
    private FPhiUCStatus status = FPhiUCStatus.UCNothing;

    private Camera camera;
    private boolean capturing;
    private boolean surfaceReady;
    private int frameWidth;
    private int frameHeight;
    private int frameRotation;

    private List<ExtractParams> results = new ArrayList<ExtractParams>();
    private LivenessDiagnostic livenessDiagnostic;

    private SurfaceView surfaceView;
    private TextView statusText;
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable timeout = new Runnable() {
        @Override
        public void run() {
            finishCapture(FPhiUCStatus.UCTimeout);
        }
    };

    public FPhiUserControlPreview(Context context, int displayRotation, int cameraId, Bundle args, ContentResolver contentResolver, OnFragmentFinished fragmentFinished) throws ExtractorException {
        super(context, cameraId, args, fragmentFinished);
        this.displayRotation = displayRotation;

        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        statusText = new TextView(context);
        statusText.setTextColor(Color.WHITE);
        statusText.setBackgroundColor(Color.BLACK);
        statusText.setGravity(Gravity.CENTER);
        statusText.setPadding(16, 24, 16, 24);
        LayoutParams textParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(statusText, textParams);
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setMode(UCMode mode) {
        this.mode = mode;
    }

    public void setWriteSettingsPermission(boolean writeSettingsPermission) {
        // The capture changes no system setting, so it does not need this permission.
    }

    public void setStatus(FPhiUCStatus status) {
        this.status = status;
        switch (status) {
            case UCWizardInitialTip:
                showText("fphiuc_wizard_tip_1");
                break;
            case UCWaitingFacePrev:
            case UCWaitingFace:
                showText("fphiuc_put_your_face_into_the_shape");
                break;
            case UCLivenessDetectionStep1:
                showText("fphiuc_blink");
                break;
            case UCExtracting:
            case UCFinish:
                showText("fphiuc_message_processing");
                break;
        }
    }

    public FPhiUCStatus getStatus() {
        return status;
    }

    /**
     * Starts a capture on the opened camera: NV21 frames of the configured size (640x480 by
     * default, as the extractor is configured), a new extraction stream and the time limit. Called
     * again on every resume with the reopened camera.
     */
    public void setCamera(Camera camera, int cameraId) {
        this.camera = camera;

        Point size = getConfiguration().getCameraPreviewSize();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(size != null ? size.x : 640, size != null ? size.y : 480);
        parameters.setPreviewFormat(android.graphics.ImageFormat.NV21);
        camera.setParameters(parameters);
        frameWidth = parameters.getPreviewSize().width;
        frameHeight = parameters.getPreviewSize().height;

        // Rotation that turns the frame upright (in steps of 90 degrees, as ExtractParams keeps
        // it); a front camera's preview is also mirrored.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        int degrees = front ? (info.orientation + displayRotation * 90) % 360 : (info.orientation - displayRotation * 90 + 360) % 360;
        frameRotation = degrees / 90;
        camera.setDisplayOrientation(front ? (360 - degrees) % 360 : degrees);

        try {
            getExtractor().initStreamExtractionSmart(mode == UCMode.WizardRegister ? ExtractionMode.Register : ExtractionMode.Authenticate);
        } catch (ExtractorException e) {
            throw new UserControlException(e.getMessage(), e);
        }
        results.clear();
        capturing = true;

        camera.setPreviewCallback(this);
        if (surfaceReady)
            showPreview();
        camera.startPreview();

        float sceneTimeout = getConfiguration().getSceneTimeout();
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, sceneTimeout > 0 ? (long) (sceneTimeout * 1000) : DEFAULT_TIMEOUT_MILLIS);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!capturing)
            return;
        try {
            ExtractionResult result = getExtractor().extractNextSmart(ImageFormat.YUV_NV21, data, frameWidth, frameHeight, frameRotation);
            SampleDiagnostic diagnostic = result.getSampleDiagnostic();

            // Only frames with a face are kept: the host crops each kept frame to its face.
            if (diagnostic == SampleDiagnostic.Ok)
                results.add(new ExtractParams(data, result, System.currentTimeMillis(), frameRotation, frameWidth, frameHeight, ImageFormat.YUV_NV21));

            if (result.getFinalDiagnostic() == FinalDiagnostic.TemplateCreated) {
                livenessDiagnostic = result.getLivenessDiagnostic();
                finishCapture(FPhiUCStatus.UCFinish);
            } else if (diagnostic != SampleDiagnostic.Ok) {
                // The diagnostic's own text, in place of the one setStatus would show.
                status = FPhiUCStatus.UCWaitingFace;
                showText(DIAGNOSTIC_TEXTS[diagnostic.ordinal()]);
            } else {
                setStatus(mode == UCMode.WizardLiveness ? FPhiUCStatus.UCLivenessDetectionStep1 : FPhiUCStatus.UCExtracting);
            }
            if (debug)
                statusText.append(" (" + diagnostic + ", " + result.getFinalDiagnostic() + ")");
        } catch (ExtractorException e) {
            e.printStackTrace();
        } catch (ImagingException e) {
            e.printStackTrace();
        }
    }

    public void onClickCancel() {
        finishCapture(FPhiUCStatus.UCCancelByUser);
    }

    public List<ExtractParams> getResults() {
        return results;
    }

    public LivenessDiagnostic getLivenessDiagnostic() {
        return livenessDiagnostic;
    }

    private void finishCapture(FPhiUCStatus finalStatus) {
        handler.removeCallbacks(timeout);
        if (capturing) {
            capturing = false;
            try {
                getExtractor().stopStreamExtraction();
            } catch (ExtractorException e) {
                e.printStackTrace();
            }
        }
        setStatus(finalStatus);
        listener.onFinish();
    }

    private void showText(String name) {
        statusText.setText(getResources().getString(getResourceIdByName(getContext().getPackageName(), "string", name)));
    }

    private void showPreview() {
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        // The preview may already run: its surface can then be set once, as here.
        if (capturing)
            showPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }
}
