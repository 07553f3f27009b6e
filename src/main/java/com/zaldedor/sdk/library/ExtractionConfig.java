/*
 * Holds face-extraction settings (quality filter, liveness precision, multi-face flag, crop debug
 * flag and crop percentage) and carries them through Android Parcels. The setters keep one rule
 * between the two enums: a liveness precision other than Off never pairs with the quality filter
 * Off. setImageQualityFilter rejects that pair, while setLivenessDetectionPrecission repairs it by
 * raising the filter to Low. The second constructor derives liveness from a user-control mode and
 * copies crop settings from that configuration's nested config.
 */
package com.zaldedor.sdk.library;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.zaldedor.sdk.extractor.ExtractorException;
import com.zaldedor.sdk.extractor.ExtractorExceptionType;
import com.zaldedor.sdk.extractor.ImageQualityFilter;
import com.zaldedor.sdk.extractor.LivenessDetectionPrecision;

public class ExtractionConfig implements Parcelable {

	public ExtractionConfig()
	{
		this.cropImageDebug = true;
		this.cropImagePercent = 1.2f;
		this.imageQualityFilter = ImageQualityFilter.Low;
		this.livenessDetectionPrecission = LivenessDetectionPrecision.Off;
		this.multiFace  = false;
	}
	
	/**
	 * When ucConfiguration is null, nothing is assigned, so both booleans are false,
	 * cropImagePercent is 0 and both enums are null, unlike the no-argument constructor.
	 */
	public ExtractionConfig(UCConfiguration ucConfiguration)
	{
		if (ucConfiguration != null)
		{
			// The mode is compared by ordinal, so getMode() must return non-null here.
			int modeOrdinal = ucConfiguration.getMode().ordinal();
			// The crop values come from the nested config when one exists; otherwise they fall
			// back to the same values the no-argument constructor uses (true and 1.2).
			this.cropImageDebug = ucConfiguration.getExtractionConfig() != null ? ucConfiguration.getExtractionConfig().getCropImageDebug() : true;
			this.cropImagePercent = ucConfiguration.getExtractionConfig() != null ? ucConfiguration.getExtractionConfig().getCropImagePercent() : 1.2f;
			this.imageQualityFilter = ImageQualityFilter.Low;
			// Liveness detection is on only for the liveness mode.
			this.livenessDetectionPrecission = modeOrdinal == UCMode.WizardLiveness.ordinal() ? LivenessDetectionPrecision.Low : LivenessDetectionPrecision.Off;
			this.multiFace  = false;
		}
	}
	
	private boolean multiFace;

	private float cropImagePercent;

	private boolean cropImageDebug;

	private ImageQualityFilter imageQualityFilter;

	private LivenessDetectionPrecision livenessDetectionPrecission;

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Throws InvalidQualityPrecision and keeps the old filter when asked for Off while liveness is
	 * active. For example, after WizardLiveness has set precision Low, setImageQualityFilter(Off)
	 * fails.
	 */
	public void setImageQualityFilter(ImageQualityFilter imageQualityFilter) throws ExtractorException
    {
        if (this.livenessDetectionPrecission != LivenessDetectionPrecision.Off && 
            imageQualityFilter == ImageQualityFilter.Off)
        {
            throw new ExtractorException(ExtractorExceptionType.InvalidQualityPrecision);
        }

        this.imageQualityFilter = imageQualityFilter;
    }
	
	public ImageQualityFilter getImageQualityFilter() {		
		return this.imageQualityFilter;
	}
	
	public boolean isMultiFace() {
		return multiFace;
	}
	public void setMultiFace(boolean multiFace) {
		this.multiFace = multiFace;
	}
	public void setCropImageDebug(boolean cropImageDebug) {
		this.cropImageDebug = cropImageDebug;
	}
	
	public boolean getCropImageDebug() {
		return this.cropImageDebug;
	}
	
	public void setCropImagePercent(float cropImagePercent) {
		this.cropImagePercent = cropImagePercent;
	}
	
	public float getCropImagePercent() {
		return this.cropImagePercent;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		// This write order is the parcel layout that createFromParcel reads back: filter ordinal,
		// multiFace, cropImageDebug, cropImagePercent, liveness ordinal. Enums travel as ordinals,
		// so reordering either enum's constants changes how parcels decode.
		dest.writeInt(this.imageQualityFilter.ordinal());
		dest.writeInt(multiFace ? 1 : 0);
		dest.writeInt(cropImageDebug ? 1 : 0);
		dest.writeFloat(cropImagePercent);		
		dest.writeInt(this.livenessDetectionPrecission.ordinal());
	}
	
    public static final Parcelable.Creator<ExtractionConfig> CREATOR = new Parcelable.Creator<ExtractionConfig>() {
        public ExtractionConfig createFromParcel(Parcel in) {
        	
        	// The fresh instance starts with liveness Off, so the filter read next passes
        	// setImageQualityFilter's check whatever its value.
        	ExtractionConfig toReturn = new ExtractionConfig();
        	
        	try {
        	
        		toReturn.setImageQualityFilter(ImageQualityFilter.values()[in.readInt()]);
        		
        	}
        	catch (ExtractorException e) {
        		Log.e("EXTRACTOR", e.getExceptionType() + " " +e.getLocalizedMessage());
        	}
        	
            toReturn.setMultiFace(in.readInt() == 1);
            
            toReturn.setCropImageDebug(in.readInt() == 1);
            toReturn.setCropImagePercent(in.readFloat());
            // Liveness is read last, so the setter's rule applies to the filter just read. For
            // example, a filter of Off read with precision Low ends up as Low/Low.
            toReturn.setLivenessDetectionPrecission(LivenessDetectionPrecision.values()[in.readInt()]);
            
            return toReturn;
        }
 
        public ExtractionConfig[] newArray(int size) {
            return new ExtractionConfig[size];
        }
    };

	public LivenessDetectionPrecision getLivenessDetectionPrecission() {
		return livenessDetectionPrecission;
	}

	/**
	 * A non-Off precision raises an Off filter to Low instead of throwing. Setting Off leaves the
	 * filter unchanged.
	 */
	public void setLivenessDetectionPrecission(
			LivenessDetectionPrecision livenessDetectionPrecission) {
		
		if (livenessDetectionPrecission != LivenessDetectionPrecision.Off) {
			
			if (this.imageQualityFilter == ImageQualityFilter.Off)
			{
				this.imageQualityFilter = ImageQualityFilter.Low;
			}			
		}		
		
		this.livenessDetectionPrecission = livenessDetectionPrecission;
	}
	
}
