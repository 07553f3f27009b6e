package faceengine;

import com.zaldedor.sdk.extractor.ExtractorConfigurationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the face engine's extractor configuration (native library FPhi.Extractor), as a
 * Robolectric shadow of ExtractorConfigurationManager: it makes the suggested configuration and
 * keeps the liveness detection precision, the one setting the stand-in extractor uses. Its
 * handles play the native pointers the extractor is created with.
 */
@Implements(ExtractorConfigurationManager.class)
public class ShadowExtractorConfigurationManager {
    private static final Map<Long, ShadowExtractorConfigurationManager> HANDLES = new HashMap<Long, ShadowExtractorConfigurationManager>();

    int livenessDetectionPrecision;

    static synchronized ShadowExtractorConfigurationManager get(long handle) {
        return HANDLES.get(handle);
    }

    @Implementation
    protected static synchronized ExtractorConfigurationManager nGetSuggestedExtractorConfigurationManager(int imageWidth, int imageHeight) {
        long handle = HANDLES.size() + 1;
        ExtractorConfigurationManager ecm = new ExtractorConfigurationManager(handle);
        HANDLES.put(handle, Shadow.<ShadowExtractorConfigurationManager>extract(ecm));
        return ecm;
    }

    @Implementation
    protected void nSetLivenessDetectionPrecision(long ptr, int livenessDetectionPrecision) {
        this.livenessDetectionPrecision = livenessDetectionPrecision;
    }
}
