package com.zaldedor.sdk.ui;
// SKELETON (issue 10): signatures only until the face work lands

import android.content.ContentResolver;
import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;

import com.zaldedor.sdk.extractor.ExtractorException;
import com.zaldedor.sdk.extractor.LivenessDiagnostic;
import com.zaldedor.sdk.library.ExtractParams;
import com.zaldedor.sdk.library.UCMode;

import java.util.List;

public class FPhiUserControlPreview extends FPhiUserControlBase {

    public UserControlPreviewListener listener;

    public FPhiUserControlPreview(Context context, int displayRotation, int cameraId, Bundle args, ContentResolver contentResolver, OnFragmentFinished fragmentFinished) throws ExtractorException {
        super(context, cameraId, args, fragmentFinished);
        throw new UnsupportedOperationException("SKELETON");
    }
    public void setDebug(boolean debug) { throw new UnsupportedOperationException("SKELETON"); }
    public void setMode(UCMode mode) { throw new UnsupportedOperationException("SKELETON"); }
    public void setStatus(FPhiUCStatus status) { throw new UnsupportedOperationException("SKELETON"); }
    public FPhiUCStatus getStatus() { throw new UnsupportedOperationException("SKELETON"); }
    public void setWriteSettingsPermission(boolean writeSettingsPermission) { throw new UnsupportedOperationException("SKELETON"); }
    public void setCamera(Camera camera, int cameraId) { throw new UnsupportedOperationException("SKELETON"); }
    public void onClickCancel() { throw new UnsupportedOperationException("SKELETON"); }
    public List<ExtractParams> getResults() { throw new UnsupportedOperationException("SKELETON"); }
    public LivenessDiagnostic getLivenessDiagnostic() { throw new UnsupportedOperationException("SKELETON"); }
}
