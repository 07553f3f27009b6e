/*
 * Holds one frame's raw bytes together with its extraction result, capture time, rotation, size
 * and image format, as a mutable holder with a getter and setter for each value. The no-argument
 * constructor leaves every reference null and every number zero until the setters fill them.
 */
package com.zaldedor.sdk.library;

import com.zaldedor.sdk.extractor.ExtractionResult;
import com.zaldedor.sdk.imaging.ImageFormat;

public class ExtractParams {
	private int width;
	private int height;
	/**
	 * This field has package access, unlike the others, so code in this package can read or write
	 * it directly as well as through getTime and setTime.
	 */
	long time;
	private byte[] extractImageData;
	private ExtractionResult extractionResult; 
	private ImageFormat format;
	private int extractRotation;

	public ExtractParams()
	{
	}
	
	/**
	 * The rotation argument is stored as extractRotation. The byte array is stored by reference,
	 * so later changes to the caller's array show through getExtractImageData.
	 */
	public ExtractParams(byte[] extractImageData, ExtractionResult extractionResult, long time, int rotation, int width, int height, ImageFormat format) 
	{
		super();
		this.extractImageData = extractImageData;
		this.extractionResult = extractionResult;
		this.extractRotation = rotation;
		this.width = width;
		this.height = height;
		this.time = time;
		this.format = format;
	}
	
	public byte[] getExtractImageData() 
	{
		return extractImageData;
	}
	
	public void setExtractImageData(byte[] extractImageData) 
	{
		this.extractImageData = extractImageData;
	}

	public int getExtractRotation() 
	{
		return extractRotation;
	}

	public void setExtractRotation(int extractRotation) 
	{
		this.extractRotation = extractRotation;
	}
	
	public ExtractionResult getExtractionResult() 
	{
		return extractionResult;
	}

	public void setExtractionResult(ExtractionResult extractionResult) 
	{
		this.extractionResult = extractionResult;
	}

	public int getWidth() 
	{
		return width;
	}

	public void setWidth(int width) 
	{
		this.width = width;
	}

	public int getHeight() 
	{
		return height;
	}

	public void setHeight(int height) 
	{
		this.height = height;
	}
	
	public void setTime(long time) 
	{
		this.time = time;
	}

	public long getTime() 
	{
		return time;
	}

	public ImageFormat getFormat()
	{
		return format;
	}
	
	public void setFormat(ImageFormat format)
	{
		this.format = format;
	}


}
