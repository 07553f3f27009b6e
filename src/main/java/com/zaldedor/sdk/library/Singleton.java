/*
 * Keeps one process-wide list of FPhiImage captures and a flag saying whether images are enabled.
 * getInstance creates the instance on first use. Reset replaces it with a new instance that has an
 * empty list but the same flag.
 */
package com.zaldedor.sdk.library;

import java.util.ArrayList;
import java.util.List;

public class Singleton {

	private static Singleton mInstance = null;
	private List<FPhiImage> _imageList = null;
	private boolean _enableImages = true;
	
	private Singleton()
	{
		_imageList  = new ArrayList<>();
	}
	
	private Singleton(boolean enableImages)
	{
		_enableImages = enableImages;
		_imageList  = new ArrayList<>();
	}
	
	public static Singleton getInstance(){
		if(mInstance == null)
		{
			mInstance = new Singleton();
		}
		
		return mInstance;
		
	}
	
	/**
	 * getImageList and getImages return the same live list, not a copy, so changes made through
	 * either one alter the stored images.
	 */
	public List<FPhiImage> getImageList()
	{
		return this._imageList;
	}
	
	public boolean isEmptyImages()
	{
		return _imageList.size() == 0;
	}
	
	public List<FPhiImage> getImages()
	{
		return _imageList;
	}
	
	public boolean isImagesEnabled()
	{
		return _enableImages;
	}
	
	public void enableImages(boolean enable)
	{
		_enableImages = enable;
	}
	
	public static void Reset()
	{
		if (mInstance == null)
		{
			mInstance = new Singleton();
		}
		else
		{
			// Only the enabled flag carries over. A list obtained before Reset belongs to the old
			// instance and no longer sees images added afterwards.
			mInstance = new Singleton(mInstance._enableImages);
		}
	}
	
	public void addImage(FPhiImage image)
	{
		_imageList.add(image);
	}
}
