package com.zaldedor.sdk.extractor;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldedor.sdk.imaging.Rectangle;

import java.util.List;

/**
 * Configuration of extractor.
 */
public class ExtractorConfigurationManager implements Parcelable {

	/**
	 * Native object pointer.
	 */
	private long ptr;

	/**
	 * Parcelable creator for this class.
	 */
	public static final Parcelable.Creator<ExtractorConfigurationManager> CREATOR = new Parcelable.Creator<ExtractorConfigurationManager>() {

		public ExtractorConfigurationManager[] newArray(int size) { return new ExtractorConfigurationManager[size]; }

		// Returns null, after printing the stack trace, if native construction fails. Callers of
		// the creator must allow for a null element.
		public ExtractorConfigurationManager createFromParcel (Parcel source) {
			ExtractorConfigurationManager ecm = null;
			try {
				ecm = new ExtractorConfigurationManager(source);
			}
			catch (ExtractorException e) { e.printStackTrace(); }
			return ecm;
		}

	};

	/**
	 * Returns the native object pointer.
	 */
	public long getPtr() { return this.ptr; }

	/**
	 * Loading shared library.
	 */
	static {
		// Loads the same library as Extractor. A repeated load of an already-loaded library is
		// ignored.
		System.loadLibrary("FPhi.Extractor");
	}

	/**
	 * Builder.
	 */
	public ExtractorConfigurationManager() { ptr = nCreate(); }

	/**
	 * Builder wrapping an existing native object.
	 * @param ptrNativo Native object pointer.
	 */
	public ExtractorConfigurationManager(long ptrNativo) { ptr = ptrNativo; }

	/**
	 * Copy builder.
	 * @param ecm Configuration to copy.
	 * @throws NullPointerException Builds a null copy constructor pointer.
	 * @throws ExtractorException An error occurred in the extractor process. Consult error type (@see ExtractorException).
	 */
	public ExtractorConfigurationManager(ExtractorConfigurationManager ecm) throws ExtractorException {
		// The check comes before ecm.ptr is read.
		if (ecm == null) throw new NullPointerException();
		// This wrapper keeps the returned pointer and releases it in finalize, separately from
		// ecm.
		ptr = nCreate2(ecm.ptr);
	}

	/**
	 * Create configuration by parcelable.
	 * @param in Parcelable object.
	 * @throws NullPointerException in is null.
	 * @throws ExtractorException An error occurred in the extractor process. Consult error type (@see ExtractorException).
	 */
	public ExtractorConfigurationManager(Parcel in) throws ExtractorException {
		if (in == null) throw new NullPointerException();
		// A native object must exist before the setters below, because each one writes through
		// ptr.
		ptr = nCreate();
		// Fields must be read in exactly the order writeToParcel writes them. Enums travel as
		// ordinals and come back through values(). Reordering the enum constants changes their
		// meaning, and an out-of-range ordinal throws ArrayIndexOutOfBoundsException.
		setImageQualityFilter(ImageQualityFilter.values()[in.readInt()]);
		setLivenessDetectionPrecision(LivenessDetectionPrecision.values()[in.readInt()]);
		setMaximumThreads(in.readInt());
		setMinimumDistanceBetweenEyesAllowed(in.readInt());
		setMaximumDistanceBetweenEyesAllowed(in.readInt());
		// Written as 1 or 0. Any non-zero value reads back as true.
		setMultiFace(in.readInt() != 0);
		// Only these seven fields travel. Any other native setting starts from the nCreate
		// default.
		setPatternQualityFilter(PatternQualityFilter.values()[in.readInt()]);
	}

	/**
	 * Destructor
	 * @throws Throwable Destructor message.
	 */
	@Override
	protected void finalize() throws Throwable {
        // Releases whatever ptr holds, including a pointer given to the long constructor. Such a
        // pointer must not also be released elsewhere.
        nDestroy(ptr);
        super.finalize();
	}

	/**
	 * Get Image quality filter.
	 * @return ImageQualityFilter (@see ImageQualityFilter).
	 * @throws ExtractorException An error occurred in the extractor process. Consult error type (@see ExtractorException).
	 * @see ImageQualityFilter
	 */
	public ImageQualityFilter getImageQualityFilter() throws ExtractorException {
		// getEnum returns null when the native value matches no constant.
		return ImageQualityFilter.getEnum(nGetImageQualityFilter(ptr));
	}

	/**
	 * Set Image quality filter.
	 * @param imageQualityFilter Quality filter to set (@see ImageQualityFilter).
	 * @throws NullPointerException imageQualityFilter is null.
	 * @throws ExtractorException An error occurred in the extractor process. Consult error type (@see ExtractorException).
	 * @see ImageQualityFilter
	 */
	public void setImageQualityFilter(ImageQualityFilter imageQualityFilter) throws ExtractorException {
		if (imageQualityFilter == null) throw new NullPointerException();
		// The native side receives _value, not the ordinal. For this enum the two are currently
		// equal.
		nSetImageQualityFilter(ptr, ImageQualityFilter.getValue(imageQualityFilter));
	}

	/**
	 * Liveness detection level precision.
	 * @return LivenessDetectionPrecision (@see LivenessDetectionPrecision).
	 * @throws ExtractorException An error occurred in the extractor process. Consult error type (@see ExtractorException).
	 * @see LivenessDetectionPrecision
	 */
	public LivenessDetectionPrecision getLivenessDetectionPrecision() throws ExtractorException {
		return LivenessDetectionPrecision.getEnum(nGetLivenessDetectionPrecision(ptr));
	}

	/**
	 * Liveness detection level precision.
	 * @param livenessDetectionPrecision Liveness detection to set (@see LivenessDetectionPrecision).
	 * @throws NullPointerException livenessDetectionPrecision is null
	 * @throws ExtractorException An error occurred in the extractor process. Consult error type (@see ExtractorException).
	 * @see LivenessDetectionPrecision
	 */
	public void setLivenessDetectionPrecision(LivenessDetectionPrecision livenessDetectionPrecision) throws ExtractorException {
		if (livenessDetectionPrecision == null) throw new NullPointerException();
		nSetLivenessDetectionPrecision(ptr, LivenessDetectionPrecision.getValue(livenessDetectionPrecision));
	}

	/**
	 * Maximum number of processes allowed while providing detector and extractor parallelism.
	 * @return Maximum number of processes allowed while providing detector and extractor parallelism.
	 * @throws ExtractorException An error occurred in the extractor process. Consult error type (@see ExtractorException).
	 */
	public int getMaximumThreads() throws ExtractorException {
		return nGetMaximumThreads(ptr);
	}

	/**
	 * Maximum number of processes allowed while providing detector and extractor parallelism.
	 * @param maximumThreads Maximum number of processes allowed while providing detector and extractor parallelism.
	 * @throws ExtractorException An error occurred in the extractor process. Consult error type (@see ExtractorException).
	 */
	public void setMaximumThreads(int maximumThreads) throws ExtractorException {
		// Passed unchanged. Java makes no range check.
		nSetMaximumThreads(ptr, maximumThreads);
	}

	/**
	 * Minimum interocular distance allowed when detecting faces.
	 * @return Minimum interocular distance allowed when detecting faces.
	 * @throws ExtractorException An error occurred in the extractor process. Consult error type (@see ExtractorException).
	 */
	public int getMinimumDistanceBetweenEyesAllowed() throws ExtractorException {
		return nGetMinimumDistanceBetweenEyesAllowed(ptr);
	}

	/**
	 * Minimum interocular distance allowed when detecting faces.
	 * @param minimumDistanceBetweenEyesAllowed Minimum interocular distance allowed when detecting faces.
	 * @throws ExtractorException An error occurred in the extractor process. Consult error type (@see ExtractorException).
	 */
	public void setMinimumDistanceBetweenEyesAllowed(int minimumDistanceBetweenEyesAllowed) throws ExtractorException {
		// Passed unchanged. Java does not check it against the maximum distance.
		nSetMinimumDistanceBetweenEyesAllowed(ptr, minimumDistanceBetweenEyesAllowed);
	}

	/**
	 * Maximum interocular distance allowed when detecting faces.
	 * @return Maximum interocular distance allowed when detecting faces.
	 * @throws ExtractorException An error occurred in the extractor process. Consult error type (@see ExtractorException).
	 */
	public int getMaximumDistanceBetweenEyesAllowed() throws ExtractorException {
		return nGetMaximumDistanceBetweenEyesAllowed(ptr);
	}

	/**
	 * Maximum interocular distance allowed when detecting faces.
	 * @param maximumDistanceBetweenEyesAllowed Maximum interocular distance allowed when detecting faces.
	 * @throws ExtractorException An error occurred in the extractor process. Consult error type (@see ExtractorException).
	 */
	public void setMaximumDistanceBetweenEyesAllowed(int maximumDistanceBetweenEyesAllowed) throws ExtractorException {
		// Passed unchanged. Java does not check it against the minimum distance.
		nSetMaximumDistanceBetweenEyesAllowed(ptr, maximumDistanceBetweenEyesAllowed);
	}

	/**
	 * Flag for detecting one or more faces in image.
	 * @return True if multiface detection is enable. False on the other case.
	 * @throws ExtractorException An error occurred in the extractor process. Consult error type (@see ExtractorException).
	 */
	public boolean getMultiFace() throws ExtractorException {
		return nGetMultiFace(ptr);
	}

	/**
	 * Flag for detecting one or more faces in image.
	 * @param multiFace True then enable multiface detection. False on the other case.
	 * @throws ExtractorException An error occurred in the extractor process. Consult error type (@see ExtractorException).
	 */
	public void setMultiFace(boolean multiFace) throws ExtractorException {
		nSetMultiFace(ptr, multiFace);
	}

	/**
	 * Quality filter for enrollment.
	 * @return Quality filter for enrollment (@see PatternQualityFilter).
	 * @see PatternQualityFilter
	 */
	public PatternQualityFilter getPatternQualityFilter() {
		// Unlike the other accessors, this pair declares no ExtractorException.
		return PatternQualityFilter.getEnum(nGetPatternQualityFilter(ptr));
	}

	/**
	 * Quality filter for enrollment.
	 * @param value Quality filter for enrollment (@see PatternQualityFilter).
	 * @throws NullPointerException value is null.
	 * @see PatternQualityFilter
	 */
	public void setPatternQualityFilter(PatternQualityFilter value) {
		if (value == null) throw new NullPointerException();
		nSetPatternQualityFilter(ptr, PatternQualityFilter.getValue(value));
	}

	/**
	 * Recommended parameters for image of a given size, in pixels.
	 * @param imageWidth Image Width.
	 * @param imageHeight Image Height.
	 * @return A Configuration Manager with recommended parameters
	 * @throws ExtractorException An error occurred in the extractor process. Consult error type (@see ExtractorException).
	 */
	public static ExtractorConfigurationManager getSuggestedExtractorConfigurationManager(int imageWidth, int imageHeight) throws ExtractorException {
		// The returned object comes from the native side.
		return nGetSuggestedExtractorConfigurationManager(imageWidth, imageHeight);
	}

	/**
	 * Get the best resolution among the available ones for the desired resolution and the frame proportion.
	 * @param resolutionListAvailable List of all resolution available.
	 * @param resolutionFrame Resolution frame desired.
	 * @param resolutionDesired Resolution desired.
	 * @param aspectRatioTolerance Aspect ratio tolerance.
	 * @param minWidth Minimum width.
	 * @param maxWidth Maximum width.
	 * @return Rectangle (@see Rectangle).
	 * @throws NullPointerException resolutionListAvailable is null.
	 * @throws NullPointerException resolutionFrame is null.
	 * @throws NullPointerException resolutionDesired is null.
	 * @throws NullPointerException One Rectangle into the list is null.
	 * @see Rectangle
	 */
	public static Rectangle getBestResolution(List<Rectangle> resolutionListAvailable, Rectangle resolutionFrame, Rectangle resolutionDesired, float aspectRatioTolerance, int minWidth, int maxWidth) {
		if (resolutionListAvailable == null) throw new NullPointerException();
		if (resolutionFrame == null) throw new NullPointerException();
		if (resolutionDesired == null) throw new NullPointerException();
		// Works on copies, so the caller's list and Rectangles are never handed to native code.
		Rectangle [] tempResolutionListAvailable = new Rectangle[resolutionListAvailable.size()];
		for (int i = 0; i < resolutionListAvailable.size(); i++) {
			// A null element throws before the native call, even if earlier elements were fine.
			if (resolutionListAvailable.get(i) == null) throw new NullPointerException();
			// Only width and height matter. The origin is forced to (0, 0) for every candidate.
			tempResolutionListAvailable[i] = new Rectangle(0, 0, resolutionListAvailable.get(i).width, resolutionListAvailable.get(i).height);
		}
		// The frame and the desired size are also reduced to width and height at the origin. An
		// empty list still reaches the native call.
		return nGetBestResolution(tempResolutionListAvailable,
				new Rectangle(0, 0, resolutionFrame.width, resolutionFrame.height),
				new Rectangle(0, 0, resolutionDesired.width, resolutionDesired.height),
				aspectRatioTolerance, minWidth, maxWidth);
	}

	/**
	 * Describe the kinds of special objects contained in this class marshaled representation.
	 */
	public int describeContents() { return 0; }

	/**
	 * Flatten this object in to a class.
	 * @param out The parcelable object.
	 * @param flags Additional flags about how the object should be written. May be 0 or PARCELABLE_WRITE_RETURN_VALUE.
	 * @throws NullPointerException out is null.
	 */
	public void writeToParcel(Parcel out, int flags) {
		if (out == null) throw new NullPointerException();
		try {
			// The write order must match the read order in the Parcel constructor. Ordinals are
			// used, not _value.
			out.writeInt(getImageQualityFilter().ordinal());
			out.writeInt(getLivenessDetectionPrecision().ordinal());
			out.writeInt(getMaximumThreads());
			out.writeInt(getMinimumDistanceBetweenEyesAllowed());
			out.writeInt(getMaximumDistanceBetweenEyesAllowed());
			// Booleans travel as 1 or 0, to match the != 0 read.
			out.writeInt(getMultiFace() ? 1 : 0);
			out.writeInt(getPatternQualityFilter().ordinal());
		} catch (ExtractorException e) { e.printStackTrace(); }
	}

	// Native interface
	private native long nCreate();
	private native long nCreate2(long ecm);
	private native void nDestroy(long ptr);
	private native int nGetImageQualityFilter(long ptr);
	private native void nSetImageQualityFilter(long ptr, int imageQualityFilter);
	private native int nGetLivenessDetectionPrecision(long ptr);
	private native void nSetLivenessDetectionPrecision(long ptr, int livenessDetectionPrecision);
	private native int nGetMaximumThreads(long ptr);
	private native void nSetMaximumThreads(long ptr, int maximumThreads);
	private native int nGetMinimumDistanceBetweenEyesAllowed(long ptr);
	private native void nSetMinimumDistanceBetweenEyesAllowed(long ptr, int minimumDistanceBetweenEyesAllowed);
	private native int nGetMaximumDistanceBetweenEyesAllowed(long ptr);
	private native void nSetMaximumDistanceBetweenEyesAllowed(long ptr, int maximumDistanceBetweenEyesAllowed);
	private native boolean nGetMultiFace(long ptr);
	private native void nSetMultiFace(long ptr, boolean multiFace);
	private native int nGetPatternQualityFilter(long ptr);
	private native void nSetPatternQualityFilter(long ptr, int patternQualityFilter);
	private native static ExtractorConfigurationManager nGetSuggestedExtractorConfigurationManager(int imageWidth, int imageHeight);
	private native static Rectangle nGetBestResolution(Rectangle[] resolutionListAvailable, Rectangle resolutionFrame, Rectangle resolutionDesired, float aspectRatioTolerance, int minWidth, int maxWidth);

}
