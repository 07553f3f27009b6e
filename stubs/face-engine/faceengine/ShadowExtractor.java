package faceengine;

import com.zaldedor.sdk.extractor.ExtractionResult;
import com.zaldedor.sdk.extractor.Extractor;
import com.zaldedor.sdk.extractor.FinalDiagnostic;
import com.zaldedor.sdk.extractor.LivenessDetectionPrecision;
import com.zaldedor.sdk.extractor.LivenessDiagnostic;
import com.zaldedor.sdk.extractor.SampleDiagnostic;
import com.zaldedor.sdk.imaging.Rectangle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Stand-in for the face engine's extractor (native library FPhi.Extractor), as a Robolectric
 * shadow of Extractor: the smart stream extraction the face capture runs on its NV21 (or 8-bit
 * grey) frames, computed from the luma of each frame.
 * - The face is the box around the pixels that differ clearly from the frame's top row (the
 *   background): none gives FaceNotFound, a box narrower than 1/8 of the frame FaceTooFar.
 * - The template is an 8x8 grid of the face's average luma, averaged over SAMPLES frames with a
 *   face; the frame that completes it reports TemplateCreated and carries it.
 * - With liveness detection on (the configuration's precision), that frame also reports
 *   LivenessDetected when the face changed between the frames, PhotoDetected when it did not.
 */
@Implements(Extractor.class)
public class ShadowExtractor {
    static final int SAMPLES = 3;
    static final int GRID = 8;
    private static final int FACE_CONTRAST = 40;
    private static final int LIVENESS_CHANGE = 8;

    private int livenessDetectionPrecision;
    private int validFrames;
    private int[] gridSum;
    private int[] previousGrid;
    private boolean faceChanged;

    @Implementation
    protected long nCreateWithConfiguration(long ecm) {
        livenessDetectionPrecision = ShadowExtractorConfigurationManager.get(ecm).livenessDetectionPrecision;
        return ecm;
    }

    @Implementation
    protected void nInitStreamExtractionSmart(long ptr, int extractionMode) {
        validFrames = 0;
        gridSum = new int[GRID * GRID];
        previousGrid = null;
        faceChanged = false;
    }

    @Implementation
    protected ExtractionResult nExtractNextSmart(long ptr, int imageFormat, byte[] image, int width, int height, int rotation) {
        ExtractionResult result = new ExtractionResult(0);
        ShadowExtractionResult found = Shadow.extract(result);
        found.finalDiagnostic = FinalDiagnostic.getValue(FinalDiagnostic.TemplateCreationInProgress);
        found.livenessDiagnostic = LivenessDiagnostic.getValue(LivenessDiagnostic.NotRated);

        int background = 0;
        for (int x = 0; x < width; x++)
            background += image[x] & 0xFF;
        background /= width;
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (Math.abs((image[y * width + x] & 0xFF) - background) > FACE_CONTRAST) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0) {
            found.sampleDiagnostic = SampleDiagnostic.getValue(SampleDiagnostic.FaceNotFound);
            return result;
        }
        found.face = new Rectangle(left, top, right - left + 1, bottom - top + 1);
        if (found.face.width < width / 8) {
            found.sampleDiagnostic = SampleDiagnostic.getValue(SampleDiagnostic.FaceTooFar);
            return result;
        }
        found.sampleDiagnostic = SampleDiagnostic.getValue(SampleDiagnostic.Ok);

        int[] grid = faceGrid(image, width, found.face);
        for (int i = 0; i < grid.length; i++) {
            gridSum[i] += grid[i];
            if (previousGrid != null && Math.abs(grid[i] - previousGrid[i]) > LIVENESS_CHANGE)
                faceChanged = true;
        }
        previousGrid = grid;

        if (++validFrames >= SAMPLES) {
            found.finalDiagnostic = FinalDiagnostic.getValue(FinalDiagnostic.TemplateCreated);
            found.template = new byte[gridSum.length];
            for (int i = 0; i < gridSum.length; i++)
                found.template[i] = (byte) (gridSum[i] / validFrames);
            if (livenessDetectionPrecision != LivenessDetectionPrecision.getValue(LivenessDetectionPrecision.Off))
                found.livenessDiagnostic = LivenessDiagnostic.getValue(faceChanged ? LivenessDiagnostic.LivenessDetected : LivenessDiagnostic.PhotoDetected);
        }
        return result;
    }

    private static int[] faceGrid(byte[] image, int width, Rectangle face) {
        int[] grid = new int[GRID * GRID];
        for (int cell = 0; cell < grid.length; cell++) {
            int x0 = face.x + face.width * (cell % GRID) / GRID, x1 = face.x + face.width * (cell % GRID + 1) / GRID;
            int y0 = face.y + face.height * (cell / GRID) / GRID, y1 = face.y + face.height * (cell / GRID + 1) / GRID;
            int sum = 0;
            for (int y = y0; y < y1; y++)
                for (int x = x0; x < x1; x++)
                    sum += image[y * width + x] & 0xFF;
            grid[cell] = sum / Math.max(1, (x1 - x0) * (y1 - y0));
        }
        return grid;
    }
}
