package faceengine;

import com.zaldedor.sdk.extractor.ExtractionResult;
import com.zaldedor.sdk.imaging.Rectangle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the face engine's extraction result (native library FPhi.Extractor), as a
 * Robolectric shadow of ExtractionResult: it holds what the stand-in extractor found in one frame
 * and answers the getters the face capture reads.
 */
@Implements(ExtractionResult.class)
public class ShadowExtractionResult {
    Rectangle face;
    int sampleDiagnostic;
    int finalDiagnostic;
    int livenessDiagnostic;
    byte[] template;

    @Implementation
    protected Rectangle nGetFace(long ptr) {
        return face;
    }

    @Implementation
    protected int nGetSampleDiagnostic(long ptr) {
        return sampleDiagnostic;
    }

    @Implementation
    protected int nGetFinalDiagnostic(long ptr) {
        return finalDiagnostic;
    }

    @Implementation
    protected int nGetLivenessDiagnostic(long ptr) {
        return livenessDiagnostic;
    }

    @Implementation
    protected byte[] nGetTemplate(long ptr) {
        return template;
    }
}
