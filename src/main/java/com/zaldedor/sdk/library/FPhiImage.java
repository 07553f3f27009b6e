/*
 * Bundles a captured image buffer with its detection result, detection time, rotation, size and
 * bitmap config. Only width, height and format have setters. The buffer and private fields are
 * otherwise set only by the full constructor, while the package-access fields can also be written
 * by code in this package.
 */
package com.zaldedor.sdk.library;

import android.graphics.Bitmap;

import com.zaldedor.sdk.extractor.ExtractionResult;

import java.nio.ByteBuffer;

public class FPhiImage {
	
	long timeDetect;
	int rotation;
	private int width;
	private int height;
	private ByteBuffer image;
	/**
	 * This is a one-element array, and getDetectResult reads slot 0, which stays null after the
	 * no-argument constructor.
	 */
	ExtractionResult imageResult[];
	private Bitmap.Config imageFormat;
	
	
	public FPhiImage()
	{
		this.imageResult = new ExtractionResult[1];
	}
	
	/**
	 * The buffer is stored by reference, not copied, so getImage returns the caller's own
	 * ByteBuffer.
	 */
	public FPhiImage(ByteBuffer image, ExtractionResult imageResult, long time, int rotation, int width, int height,Bitmap.Config imageFormat)
	{
		super();
		this.image = image;
		this.imageResult = new ExtractionResult[1];
		this.imageResult[0] = imageResult;
		this.timeDetect = time;
		this.rotation = rotation;
		this.width = width;
		this.height = height;
		this.imageFormat = imageFormat;
	}

	public ByteBuffer getImage() {
		return image;
	}



	public ExtractionResult getDetectResult() {
		return imageResult[0];
	}
	
	public long getTimeDetect() {
		return timeDetect;
	}
	
	public int getRotation() {
		return rotation;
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
	
	public Bitmap.Config getFormat()
	{
		return imageFormat;
	}
	
	public void setFormat(Bitmap.Config format)
	{
		this.imageFormat = format;
	}
	
}
