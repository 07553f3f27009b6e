package net.teldalix.did.common.camera;
// SKELETON (issue 6): signatures only until the camera work lands

import android.content.Context;
import android.view.View;

public class Camera2Preview extends View {
    public Camera2Preview(Context context, CameraListener cameraListener) { super(context); throw new UnsupportedOperationException("SKELETON"); }
    public void releaseCamera() { throw new UnsupportedOperationException("SKELETON"); }
}
