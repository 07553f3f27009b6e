/*
 * Holds per-instance visibility flags for footer, header and face, plus a text-casing mode that is
 * static and so shared by all instances. getFormattedText applies that shared mode to a string.
 * Calling setTextFormat on any instance, or unparceling any instance, changes the format for the
 * whole process.
 */
package com.zaldedor.sdk.library;

import android.os.Parcel;
import android.os.Parcelable;

public class UCCustomized implements Parcelable
{
	public UCCustomized() {

	}

	private boolean footerVisibility = true;
	private boolean headerVisibility = true;
	private boolean faceVisibility = false;
	private static TextFormat textFormat = TextFormat.Capitalize;
	
	/**
	 * Casing uses the English locale, so results do not depend on the device language. Capitalize
	 * upper-cases the first character and lower-cases the rest, so "hELLO wORLD" becomes "Hello
	 * world". Null text throws, and Capitalize also throws on an empty string because substring(0,
	 * 1) needs a character.
	 */
	public static String getFormattedText(String text)
	{
		String formattedText = text.toUpperCase(java.util.Locale.ENGLISH);

		switch (textFormat) {
			case Capitalize:
				formattedText = text.substring(0, 1).toUpperCase(java.util.Locale.ENGLISH) + text.substring(1).toLowerCase(java.util.Locale.ENGLISH);
				break;
			case AllLower:
				formattedText = text.toLowerCase(java.util.Locale.ENGLISH);
				break;
			case AllUpper:
				formattedText = text.toUpperCase(java.util.Locale.ENGLISH);
				break;
		}
		
		return formattedText;
	}
	
	public boolean getfooterVisibility() {
		return footerVisibility;
	}

	public void setfooterVisibility(boolean footerVisibility) {
		this.footerVisibility= footerVisibility;
	}
	
	public boolean getheaderVisibility() {
		return headerVisibility;
	}

	public void setheaderVisibility(boolean headerVisibility) {
		this.headerVisibility= headerVisibility;
	}

	public boolean getfaceVisibility() {
		return faceVisibility;
	}

	public void setfaceVisibility(boolean faceVisibility) {
		this.faceVisibility= faceVisibility;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
        dest.writeInt(this.footerVisibility ? 1 : 0);
        dest.writeInt(this.headerVisibility ? 1 : 0);        
        dest.writeInt(this.faceVisibility ? 1 : 0);
		// The shared format is written with each instance, so reading any parcel restores it
		// globally.
		dest.writeInt(textFormat.ordinal());
    }
	
	
	public static final Parcelable.Creator<UCCustomized> CREATOR = new Parcelable.Creator<UCCustomized>() {
        public UCCustomized createFromParcel(Parcel in)
        {
        	UCCustomized toReturn = new UCCustomized();

            toReturn.footerVisibility = in.readInt() == 1;
            toReturn.headerVisibility = in.readInt() == 1;
            toReturn.faceVisibility = in.readInt() == 1;
			// This assigns the static field, not a field of toReturn.
			textFormat = TextFormat.values()[in.readInt()];

            return toReturn;
        }
 
        public UCCustomized[] newArray(int size) 
        {
            return new UCCustomized[size];
        }
    };

	public TextFormat getTextFormat() {
		return textFormat;
	}

	public void setTextFormat(TextFormat textFormat) {
		UCCustomized.textFormat = textFormat;
	}

	public enum TextFormat
	{
		AllUpper,
		AllLower,
		Capitalize
	}
}
