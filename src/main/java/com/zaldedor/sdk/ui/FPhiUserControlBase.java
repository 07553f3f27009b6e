package com.zaldedor.sdk.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.zaldedor.sdk.extractor.Extractor;
import com.zaldedor.sdk.extractor.ExtractorConfigurationManager;
import com.zaldedor.sdk.extractor.ExtractorException;
import com.zaldedor.sdk.library.ExtractionConfig;
import com.zaldedor.sdk.library.UCConfiguration;
import com.zaldedor.sdk.library.UCResult;
import com.zaldedor.sdk.library.UserControlException;
import com.zaldedor.sdk.library.UserControlExceptionType;

/**
 * The FPhiUserControlBase class is the base class to extract faces. It defines widget and methods to handle user control.
 *
 */
public class FPhiUserControlBase extends RelativeLayout
{
	/**
	 * As implementation reference, the proposed OnFragmentFinished interface includes a public method (finish) which is launched when the user control process finish.
	 */
	public interface OnFragmentFinished
	{
		/**
		 * Close the user control. This method gets as parameter the result of the user control process.
		 * @param result
		 */
		void finish(UCResult result);
	}

    /**
     * Static, so one extractor is shared by every control. setExtractor or a restart replaces it
     * for all instances.
     */
    private static Extractor extractor;                       // extractor
	private ExtractorConfigurationManager ecm = null;         // extractor configuration manager
	private ExtractionConfig extractionConfig;                // extraction configuration

	private UCConfiguration configuration;				      // configuration of the user control

	private OnFragmentFinished fragmentFinished;              // user control completed

	/**
	 * Initialize the process of extracting faces
	 * @param context context
	 * @param cameraId camera identifier
	 * @param args arguments
     * @param fragmentFinished event that fit when the process of user control ends
	 */
	public FPhiUserControlBase(Context context, int cameraId, Bundle args, OnFragmentFinished fragmentFinished) throws ExtractorException {
		super(context);
		this.fragmentFinished = fragmentFinished;

		if (args != null) {
			configuration = args.getParcelable("configuration");
		}

        if (configuration == null)
            configuration = new UCConfiguration();

        // A failed restart is reported as a license error. The type travels only as text in the
        // cause, while getExceptionType stays null.
        if (!RestartExtractor())
			throw new UserControlException(getResources().getString(getResourceIdByName(getContext().getPackageName(),"string","fphiuc_error_licenses")), new Throwable(String.valueOf(UserControlExceptionType.ExtractionLicenseError)));

	}

    /**
     * Initialize the process of extracting faces
     *
     */
    protected boolean RestartExtractor()  {

        extractionConfig = new ExtractionConfig(configuration);

        if (extractionConfig == null)
            throw new UserControlException(getResources().getString(getResourceIdByName(getContext().getPackageName(),"string","fphiuc_error_extractor_configuration")), new Throwable(String.valueOf(UserControlExceptionType.BadExtractorConfiguration)));
        try {
			// A UserControlException for an invalid mode or config turns into false here, not a
			// throw.
			ecm = ApplyECMSettings(extractionConfig);
		} catch (UserControlException e1) {
			e1.printStackTrace();
			return false;
		}

        // If ApplyECMSettings returns null, the static extractor keeps its previous value and true
        // is still returned.
        if (ecm != null)
		{
			try {
				extractor = new Extractor(ecm);

			}
			catch (ExtractorException ex)
			{
				return false;
			}
		}
		return true;
	}

	private ExtractorConfigurationManager ApplyECMSettings(ExtractionConfig extractionConfig) throws UserControlException
	{
		ExtractorConfigurationManager toReturn = null;

 		if ((configuration.getMode() == null) || (extractionConfig == null))
			throw new UserControlException("Invalid mode or extractor configuration.", new Throwable(String.valueOf(UserControlExceptionType.ControlNotInitializedError)));

		// Without a configured preview size, 640×480 is assumed.
		Point previewSizes = configuration.getCameraPreviewSize();

        if (previewSizes==null)
            previewSizes = new Point(640, 480);

		float shortSideSize = Math.min(previewSizes.x, previewSizes.y);

		final float eyesFaceWidthLimit = 0.30f;
		// Example: for 640×480 the short side is 480, and 480 × 0.30 gives at most 144 pixels
		// between the eyes.
		int maximumDistanceBetweenEyesAllowed = (int)(shortSideSize * eyesFaceWidthLimit);

		// If the suggested manager cannot be created, null is returned. If a later setter throws,
		// the partly configured manager is returned.
		try {
			toReturn = ExtractorConfigurationManager.getSuggestedExtractorConfigurationManager(previewSizes.x, previewSizes.y);
			toReturn.setImageQualityFilter(extractionConfig.getImageQualityFilter());
			toReturn.setLivenessDetectionPrecision(extractionConfig.getLivenessDetectionPrecission());
			toReturn.setMultiFace(extractionConfig.isMultiFace());
			toReturn.setMaximumDistanceBetweenEyesAllowed(maximumDistanceBetweenEyesAllowed);
      	} catch (ExtractorException ex) {
		}

		return toReturn;
	}

    /**
     *  Close the user control
     *
     */
    public void Finish(UCResult result) {
		fragmentFinished.finish(result);
	}

	/**
	 * Gets configuration.
	 *
	 * @return the configuration
	 */
	public UCConfiguration getConfiguration() {
		return configuration;
	}

	/**
	 * Sets configuration.
	 *
	 * @param configuration the configuration
	 */
	public void setConfiguration(UCConfiguration configuration) {
		this.configuration = configuration;
	}

	/**
	 * Gets extractor.
	 *
	 * @return the extractor
	 */
	public Extractor getExtractor() {
		return extractor;
	}

	/**
	 * Gets extractor.
	 *
	 * @return the extractor
	 */
	@SuppressWarnings("unused")
	public static Extractor Extractor() {
		return extractor;
	}

	/**
	 * Sets extractor.
	 *
	 * @param extractor the extractor
	 */
	public void setExtractor(Extractor extractor) {
		FPhiUserControlBase.extractor = extractor;
	}

    /**
     *  Extraction configuration
     *
     */
    public ExtractionConfig getExtractionConfig() {
		return extractionConfig;
	}

	/**
	 * Sets extractor configuration.
	 *
	 * @param extractionConfig the extraction config
	 */
	public void setExtractionConfig(ExtractionConfig extractionConfig) {
		this.extractionConfig = extractionConfig;
	}

    /**
     *  Sets extractor configuration.
     *
     */
    public void setExtractionConfig(UCConfiguration configuration) {
        // This only replaces the stored config; the extractor is not rebuilt. RestartExtractor
        // overwrites it again from configuration.
        this.extractionConfig = new ExtractionConfig(configuration);
    }

    /**
     * getIdentifier returns 0 when no resource matches, and getString(0) then throws
     * Resources.NotFoundException.
     */
    public int getResourceIdByName(String packageName, String className, String name) {
        Resources res = getResources();
        return res.getIdentifier(name, className, packageName);
    }
}
