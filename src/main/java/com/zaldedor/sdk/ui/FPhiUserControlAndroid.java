/*
 * Hosts the face-capture preview full screen on the front camera and hands the outcome back to the
 * caller as a UCResult under the "result" extra. onCreate reads the configuration, builds
 * FPhiUserControlPreview and, on Android M and newer, launches FPhiUserControlPermission with
 * request code 2, whose answer arrives in onActivityResult. onResume opens the camera only once
 * permissions are checked, and onPause and onStop release it. The preview calls back onFinish,
 * which turns its final status and stored extraction results into the returned UCResult and the
 * cropped, rotated images kept in Singleton.
 */
package com.zaldedor.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.zaldedor.sdk.extractor.ExtractorException;
import com.zaldedor.sdk.library.ExtractParams;
import com.zaldedor.sdk.library.FPhiImage;
import com.zaldedor.sdk.library.Singleton;
import com.zaldedor.sdk.library.UCConfiguration;
import com.zaldedor.sdk.library.UCMode;
import com.zaldedor.sdk.library.UCPermissions;
import com.zaldedor.sdk.library.UCResult;
import com.zaldedor.sdk.library.UserControlException;
import com.zaldedor.sdk.library.UserControlExceptionType;

import java.io.ByteArrayOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;

/**
 * The FPhiUserControlAndroid class is the ZaldeDor activity to integrate ZaldeDor user control class.
 *
 */
public class FPhiUserControlAndroid extends Activity implements UserControlPreviewListener{

    FPhiUserControlPreview mPreview;
    FrameLayout mainLayout;
    private Point screenSize;
    int cameraId; // camera id
    int mNumberOfCameras; // Number of cameras we have
    int mDefaultCameraId; // default camera id
    Camera camera;
    /**
     * Set by onStop and cleared by onActivityResult; if still true when onResume runs, the
     * activity ends with a Timeout result.
     */
    boolean _pause;
    /**
     * Guards opening the camera in onResume; false until the permission activity answers, or set
     * at once on versions older than M.
     */
    boolean _arePermissionChecked;

    DecimalFormat numberFormat = new DecimalFormat("#.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On M and newer the first onResume comes before the permission answer, so no camera is
        // opened on that pass.
        _arePermissionChecked = false;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        mainLayout = new FrameLayout(this);
        mainLayout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT)
        );

        Bundle args = new Bundle();

        // A missing configuration extra falls back to a default UCConfiguration, which the preview
        // then reads from the Bundle under the same key.
        UCConfiguration conf = getIntent().getParcelableExtra("configuration");

        if (conf == null)
            conf = new UCConfiguration();

        args.putParcelable("configuration", conf);

        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        if (getActionBar() != null)
            getActionBar().hide();

        // Resets the shared Singleton before capture, since onFinish and UCResult.getImages both
        // go through its image list.
        Singleton.Reset();

        // Must run before the preview is built, because cameraId is passed to its constructor.
        StartCameras();

        screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);

        //Set screen orientation (1 = portrait, 2 = landscape)
        String orientationParam = conf.getParam("SCREEN_ORIENTATION");
        // SCREEN_ORIENTATION overrides the sensor-portrait default: "1" forces portrait, "2"
        // landscape; any other number or non-numeric text keeps sensor portrait.
        if (orientationParam!=null && !orientationParam.isEmpty()) {
            try {
                int orientation = Integer.parseInt(orientationParam);
                if (orientation== 1)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                else if (orientation== 2)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            catch (NumberFormatException e) {
            }
        }

        try
        {
            // Building the preview can fail, for example when the extractor licence check in
            // FPhiUserControlBase fails; the catches below cancel with that exception, and return
            // before a missing preview is added to the layout.
            mPreview = new FPhiUserControlPreview(this, getWindowManager().getDefaultDisplay().getRotation(), cameraId, args, getContentResolver(), null);
            mPreview.setDebug(conf.getDebug());
            mPreview.setMode(conf.getMode());
            mPreview.listener = this;
            // Authenticate and WizardLiveness start at UCWaitingFacePrev, WizardRegister at the
            // initial wizard tip; other modes keep the preview's own starting status.
            switch (conf.getMode()) {
                case Authenticate:
                case WizardLiveness:
                    mPreview.setStatus(FPhiUCStatus.UCWaitingFacePrev);
                    break;
                case WizardRegister:
                    mPreview.setStatus(FPhiUCStatus.UCWizardInitialTip);
                    break;
            }


        }
        catch (UserControlException ce)
        {

            Intent mainIntent = new Intent();

            mainIntent.putExtra("result", new UCResult(ce));
            setResult(RESULT_CANCELED, mainIntent);
            finish();

            return;
        }
        catch (Exception e)
        {
            Intent mainIntent = new Intent();

            // Exceptions that are not UserControlException are wrapped with their message and kept
            // as the cause.
            mainIntent.putExtra("result", new UCResult(new UserControlException(e.getMessage(), e)));
            setResult(RESULT_CANCELED, mainIntent);
            finish();

            return;
        }
        mainLayout.addView(mPreview);

        setContentView(mainLayout);

        _pause = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            Intent mainIntent = new Intent(getBaseContext(), FPhiUserControlPermission.class);
            startActivityForResult(mainIntent, 2);
        }
        else _arePermissionChecked = true;
    }

    /**
     * Keeps the last front-facing camera found; with cameras 0 (back) and 1 (front) cameraId
     * becomes 1, and with no front camera it stays at the int default 0.
     */
    private void StartCameras() {
        mNumberOfCameras = Camera.getNumberOfCameras();
        // Find the total number of cameras available
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // Find the ID of the default camera
        for (int i = 0; i < mNumberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                mDefaultCameraId = i;
                cameraId = i;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A stop not followed by a permission answer means the user left the capture, which is
        // reported as Timeout.
        if (_pause) {
            Intent mainIntent = new Intent();
            mainIntent.putExtra("result", new UCResult(new  UserControlException(UserControlExceptionType.Timeout)));
            setResult(RESULT_CANCELED, mainIntent);
            finish();
        }
        else {
            try {
                if (_arePermissionChecked) {
                    // Permissions are read again on every resume; a missing camera permission ends
                    // the activity, while the write-settings answer is only passed to the preview.
                    boolean writeSettingsPermission = UCPermissions.checkWriteSettingsPermission(this);
                    boolean cameraPermission = UCPermissions.checkCameraPermission(this);

                    if (!cameraPermission) {
                        Intent mainIntent = new Intent();
                        mainIntent.putExtra("result", new UCResult(new UserControlException(UserControlExceptionType.CameraPermissionDenied)));
                        setResult(RESULT_CANCELED, mainIntent);
                        finish();
                    } else {
                        mPreview.setWriteSettingsPermission(writeSettingsPermission);
                        // Camera.open throws a RuntimeException when the camera cannot be
                        // connected, which the catch below reports as HardwareError.
                        camera = Camera.open(cameraId);
                        mPreview.setCamera(camera, cameraId);
                    }
                }
            } catch (RuntimeException ex) {
                Intent mainIntent = new Intent();
                mainIntent.putExtra("result", new UCResult(new UserControlException(UserControlExceptionType.HardwareError)));
                setResult(RESULT_CANCELED, mainIntent);
                finish();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Releasing here pairs with the open in onResume, so each pause and resume cycle owns
        // exactly one camera instance.
        if (camera != null) {
            // Important: Call release() to release the camera for use by other
            // applications. It is re-opened during onResume().
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Marks the stop so the next onResume can tell a return from leaving the app apart from a
        // return from the permission activity.
        _pause = true;

        if (camera != null) {
            // Important: Call release() to release the camera for use by other
            // applications.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }

    }

    @Override
    public void onBackPressed() {
        // Back does not close the activity directly; it is handed to the preview's cancel
        // handling.
        mPreview.onClickCancel();
    }

    /**
     * Rewinding makes the copy start at position 0; the buffer must hold width × height × bytes
     * per pixel, e.g. 640 × 480 ARGB_8888 needs 1,228,800 bytes.
     */
    public static Bitmap GetBitmap(int width, int height, ByteBuffer bb, Bitmap.Config config)
    {
        ((Buffer) bb).rewind();

        Bitmap bmp = Bitmap.createBitmap(width, height, config);

        bmp.copyPixelsFromBuffer(bb);

        return bmp;
    }

    private Bitmap RotateImage(Bitmap image, int rotation)
    {
        Matrix matrix = new Matrix();
        // Rotation 1, 2 and 3 map to 90, 180 and 270 degrees; any other value leaves the matrix as
        // identity, giving an unrotated copy.
        switch (rotation) {
            case 1:
                matrix.postRotate(90);
                break;
            case 2:
                matrix.postRotate(180);
                break;
            case 3:
                matrix.postRotate(270);
                break;
        }

        return Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
    }

    /**
     * Scales the face rectangle by the configured crop percent around its centre and clamps it to
     * the bitmap: a 100 × 120 face centred at (200, 300) with percent 1.5 gives (125, 210)–(275,
     * 390).
     */
    private Bitmap cropBitmap(Bitmap originalBmp, Rect face) {
        double percent = mPreview.getExtractionConfig().getCropImagePercent();
        double percentWidth = face.width() * percent;
        double percentHeight = face.height() * percent;

        Rect newRect = new Rect((int) (face.centerX() - percentWidth / 2d), (int) (face.centerY() - percentHeight / 2d), (int) (face.centerX() + percentWidth / 2d), (int) (face.centerY() + percentHeight / 2d));

        if (newRect.left < 0)
            newRect.left = 0;
        if (newRect.top < 0)
            newRect.top = 0;
        if (newRect.right >= originalBmp.getWidth())
            newRect.right = originalBmp.getWidth() - 1;
        if (newRect.bottom >= originalBmp.getHeight())
            newRect.bottom = originalBmp.getHeight() - 1;

        return Bitmap.createBitmap(originalBmp, newRect.left, newRect.top, newRect.width(), newRect.height());
    }

    @Override
    public void onFinish() {
        System.gc();
        Intent mainIntent = new Intent();
        // UCCancelByUser maps to StoppedManually, UCTimeout to Timeout; every other status is
        // treated as a finished extraction.
        if (mPreview.getStatus() == FPhiUCStatus.UCCancelByUser) {
            mainIntent.putExtra("result", new UCResult(new  UserControlException(UserControlExceptionType.StoppedManually)));
            setResult(RESULT_CANCELED, mainIntent);
        }
        else if (mPreview.getStatus() == FPhiUCStatus.UCTimeout) {
            mainIntent.putExtra("result", new UCResult(new  UserControlException(UserControlExceptionType.Timeout)));
            setResult(RESULT_CANCELED, mainIntent);
        }
        else {
            // The latest stored result supplies the diagnostic and template, so the list must be
            // non-empty here because index size − 1 is read.
            ExtractParams ep = mPreview.getResults().get(mPreview.getResults().size() - 1);
            UCResult r = null;
            try {
                r = new UCResult(ep.getExtractionResult().getFinalDiagnostic(), ep.getExtractionResult().getTemplate(), mPreview.getLivenessDiagnostic());

                Bitmap bmp = null;
                FPhiImage image = null;
                for (int i = 0; i < mPreview.getResults().size(); i++)
                {
                    ep = mPreview.getResults().get(i);
                    // Reads the preview format from the open camera, so the camera must not have
                    // been released by onPause before onFinish runs.
                    YuvImage yuvImage = new YuvImage(ep.getExtractImageData(), camera.getParameters().getPreviewFormat(), ep.getWidth(), ep.getHeight(), null);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // Each frame goes raw preview data to JPEG at quality 100, then to a decoded
                    // bitmap, cropped around its face and rotated by its own extraction rotation.
                    yuvImage.compressToJpeg(new Rect(0, 0, ep.getWidth(), ep.getHeight()), 100, out);
                    byte[] imageBytes = out.toByteArray();
                    bmp = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

                    bmp = cropBitmap(bmp, ep.getExtractionResult().getFace());
                    bmp = RotateImage(bmp, ep.getExtractRotation());

                    // A direct buffer sized from getByteCount holds the final pixels, rewound so
                    // FPhiImage reads from the start.
                    ByteBuffer bb = ByteBuffer.allocateDirect(bmp.getByteCount());
                    bmp.copyPixelsToBuffer(bb);
                    ((Buffer) bb).rewind();

                    image = new FPhiImage(bb, ep.getExtractionResult(), ep.getTime(), 0, bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
                    // Frames are converted either way, but kept only when the Singleton has images
                    // enabled.
                    if (Singleton.getInstance().isImagesEnabled())
                        Singleton.getInstance().addImage(image);
                }
            }
            catch (ExtractorException ee) {
                // An ExtractorException anywhere in the block replaces the whole result, template
                // and diagnostics included, with UnexpectedCaptureError.
                r = new UCResult(new UserControlException(UserControlExceptionType.UnexpectedCaptureError));
            }
            // A result that the extractor could not read is returned as an error, with
            // RESULT_CANCELED.
            mainIntent.putExtra("result", r);
            // RESULT_OK is returned only when the result carries no exception.
            setResult(r.getException() == null ? RESULT_OK : RESULT_CANCELED, mainIntent);
        }

        finish();
        // The preview is hidden and the exit animation suppressed so the activity closes without a
        // visible transition.
        mPreview.setVisibility(View.GONE);
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs before the onResume that follows the return, so that onResume opens the camera and
        // does not mistake the permission screen's stop for a timeout.
        _arePermissionChecked = true;
        _pause = false;

        switch (requestCode) {
            case 2:
                // Camera_Denied and Settings_Denied end the activity with the matching exception
                // type; any other answer falls through and onResume carries on to open the camera.
                UCPermissions.PermissionResultType result = (UCPermissions.PermissionResultType) data.getSerializableExtra("permission");

                switch (result) {
                    case  Camera_Denied: {
                        Intent mainIntent = new Intent();
                        mainIntent.putExtra("result", new UCResult(new UserControlException(UserControlExceptionType.CameraPermissionDenied)));
                        setResult(RESULT_CANCELED, mainIntent);
                        finish();
                        break;
                    }
                    case  Settings_Denied:{
                        Intent mainIntent = new Intent();
                        mainIntent.putExtra("result", new UCResult(new UserControlException(UserControlExceptionType.SettingsPermissionDenied)));
                        setResult(RESULT_CANCELED, mainIntent);
                        finish();
                        break;
                    }
                }
                break;
        }
    }
}
