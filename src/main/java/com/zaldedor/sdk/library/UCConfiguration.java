/*
 * Holds user-control settings: mode, optional camera preview size, debug flag, a nested
 * ExtractionConfig and UCCustomized, free-form string parameters and a scene timeout. All of these
 * are written to and read from Android Parcels in one fixed order. Both constructors create the
 * nested objects and an empty parameter map. enableImages stores nothing here; it sets the flag on
 * the process-wide Singleton instead.
 */
package com.zaldedor.sdk.library;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class UCConfiguration implements Parcelable
{

	private UCMode mode;
	private Point cameraPreviewSize;
	private ExtractionConfig extractionConfig;
	private boolean debug;
	private HashMap<String,String> parameters = null;
	private UCCustomized customizedUserControl;
	private float sceneTimeout = 0;
	
	public static int MAX_NUM_PATTERNS = 15;
	
	public float getSceneTimeout() {
		return sceneTimeout;
	}

	public void setSceneTimeout(float sceneTimeout) {
		this.sceneTimeout = sceneTimeout;
	}

	public UCConfiguration()
	{
        this.mode = UCMode.Authenticate;
        this.debug = false;
        // The no-argument ExtractionConfig is used whatever the mode, so liveness precision starts
        // Off even for WizardLiveness.
        this.extractionConfig = new ExtractionConfig();
        this.customizedUserControl = new UCCustomized();
        this.parameters = new HashMap<String,String>();
	}
	

	public UCConfiguration(UCMode mode) 
	{
		this.mode = mode;
		this.debug = false;
		this.extractionConfig = new ExtractionConfig();
		this.customizedUserControl = new UCCustomized();
		this.parameters = new HashMap<String,String>();
	}
	
	/**
	 * A later put with the same key replaces the earlier value.
	 */
	public void setParam(String key, String value)
	{
		this.parameters.put(key, value);
	}
	
	public String getParam(String key)
	{
		return this.parameters.get(key);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		
		// Write order: mode ordinal, presence flag, then x and y, debug, nested config,
		// customization, parameter count followed by key/value pairs, and timeout.
		// createFromParcel must read in this same order.
		out.writeInt(this.mode.ordinal());
		
		// The 0/1 presence flag lets a null preview size round-trip. For example, a 1280x720 point
		// writes 1, 1280, 720, while null writes only 0.
		out.writeInt(this.cameraPreviewSize == null ? 0 : 1);
		
		if (this.cameraPreviewSize != null)
		{
			out.writeInt(this.cameraPreviewSize.x);
        	out.writeInt(this.cameraPreviewSize.y);
		}

		out.writeInt(this.debug ? 1 : 0);

		out.writeParcelable(this.extractionConfig, flags);
		out.writeParcelable(this.customizedUserControl, flags);
		
		// Pairs follow HashMap iteration order, which is unspecified. Reading them back puts each
		// pair by key, so the order does not matter.
		out.writeInt(this.parameters.size());
		for (String key : this.parameters.keySet())
		{
			out.writeString(key);
			out.writeString(this.parameters.get(key));
		}
		
		out.writeFloat(this.sceneTimeout);
	}
	
    public static final Parcelable.Creator<UCConfiguration> CREATOR = new Parcelable.Creator<UCConfiguration>() {
    	
        public UCConfiguration createFromParcel(Parcel in) {
        	
        	// The no-argument constructor supplies an empty map for the loop below. Its default
        	// nested objects are replaced by the ones read from the parcel.
        	UCConfiguration toReturn = new UCConfiguration();
        	toReturn.mode = UCMode.values()[in.readInt()];
        	    
        	if (in.readInt() != 0) 
        	{
        		// Java evaluates arguments left to right, so the first readInt is x and the second
        		// is y, matching the write order.
        		toReturn.cameraPreviewSize= new Point(in.readInt(), in.readInt());
        	}   	

        	toReturn.debug = in.readInt() == 1;
        	// The class loaders let Parcel find each nested type's CREATOR.
        	toReturn.extractionConfig = in.readParcelable(ExtractionConfig.class.getClassLoader());
        	toReturn.customizedUserControl = in.readParcelable(UCCustomized.class.getClassLoader());
        	
        	int count = in.readInt();
        	
        	for (int i=0; i < count;i++)
        	{
        		toReturn.parameters.put(in.readString(), in.readString());
        	}
        	
        	toReturn.sceneTimeout = in.readFloat();
        	
            return toReturn;
        }
 
        public UCConfiguration[] newArray(int size) {
            return new UCConfiguration[size];
        }
    };

	public Point getCameraPreviewSize() {
		return cameraPreviewSize;
	}

	public void setCameraPreviewSize(Point cameraPreviewSize) {
		this.cameraPreviewSize = cameraPreviewSize;
	}

	public UCMode getMode() {
		return mode;
	}

	public void setMode(UCMode mode) {
		this.mode = mode;
	}

	public ExtractionConfig getExtractionConfig() {
		return extractionConfig;
	}

	private void setExtractionConfig(ExtractionConfig extractionConfig) {
		this.extractionConfig = extractionConfig;
	}

	public boolean getDebug() {
		return this.debug;
	}
	
	public void setDebug(boolean debug) {
		this.debug = debug;
	}
	
	public void enableImages(boolean enable) {
		Singleton.getInstance().enableImages(enable);
	}

	public UCCustomized getCustomizedUserControl() {
		return customizedUserControl;
	}

	private void setCustomizedUserControl(UCCustomized customizedUserControl) {
		this.customizedUserControl = customizedUserControl;
	}

}
