package com.zaldedor.sdk.ui;

/**
 * The FPhiUCStatus class indicates the status of the process at any given moment
 *
 */
public enum FPhiUCStatus
{
	/**
	 * onFinish in FPhiUserControlAndroid maps UCCancelByUser to StoppedManually and UCTimeout to
	 * Timeout. Every other status reaching onFinish is treated as a completed extraction.
	 */
	UCNothing,
	UCWaitingFace,
	UCExtracting,
	UCFinish,
	UCWaitingFaceStart,
	UCWizardInitialTip,
	UCWizardCycleTip,
	UCCancelByUser,
	UCShowResults,
	UCImproveWizard,
	UCImprove,
	UCWizardCompleted,
	UCContinuousMode,
	UCLivenessDetectionStep1,
	UCLivenessDetectionStep2,
	UCLivenessDetectionStep3,
	UCWaitingFacePrev,
	UCImprovePrev,
	UCFinishPrev,
	UCCancelByUserPrev,
	UCWaitingEyeDetection,
	UCShowLivenessResults,
	UCTimeout,
	UCCameraDenied,
	UCSettingsDenied
}
