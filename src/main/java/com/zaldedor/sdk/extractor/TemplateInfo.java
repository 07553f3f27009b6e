package com.zaldedor.sdk.extractor;

/**
 * Wraps a native object that holds two float scores, one for the eye area contrast and one for
 * face quality.
 */
public class TemplateInfo
{
	// Pointer to Native object
	private long ptr;
	
	static
	{
		// Runs once, when the class is first initialized. If the library cannot be loaded, the
		// class cannot be used.
		System.loadLibrary( "FPhi.Extractor" );
	}
	
	// default constructor
	public TemplateInfo( ) { ptr = nCreate(); }
	// constructor by cpy ptr
	public TemplateInfo( long ptrNative ) { ptr = ptrNative; }
	 //constructor by cpy ref
	public TemplateInfo( TemplateInfo templateInfo )
	{ 
		if ( templateInfo==null )throw new NullPointerException();
		// The copy holds the handle nCreate2 returns, never the source's ptr.
		ptr = nCreate2( templateInfo.ptr ); 
	}
	 //destructor
	@Override
	protected void finalize() throws Throwable 
	{
		// Every instance, including one built from a raw pointer, passes its handle to nDestroy.
		nDestroy(ptr);
		super.finalize();
	}
	
	//get ptr
	public long getPtr() { return ptr; }
	
	//get eye glasses score
	// @return Relative quality of the contrast of the eye area
	public float getEyeGlassesScore() { return nGetEyeGlassesScore(ptr); }
	//set eye glasses score
	// @param eyeGlassesScore Relative quality of the contrast of the eye area
	public void setEyeGlassesScore(float eyeGlassesScore){ nSetEyeGlassesScore(ptr, eyeGlassesScore); }
	
	//get property TemplateScore
	// @return Quality score of the face
	public float getTemplateScore() { return nGetTemplateScore(ptr); }
	//set property TemplateScore
	// @param templateScore Quality score of the face
	public void setTemplateScore(float templateScore) { nSetTemplateScore(ptr, templateScore); }
	
	//Natives
	private native long 	nCreate 					(					);
	private native long 	nCreate2 					( long ptr			);
	private native void 	nDestroy 					( long ptr			);
	/**
	 * Both scores cross the native boundary as float, with no conversion.
	 */
	private native float 	nGetEyeGlassesScore 		( long ptr			); 
    private native void 	nSetEyeGlassesScore 		( long ptr, float in);	
    private native float 	nGetTemplateScore 			( long ptr			); 
    private native void 	nSetTemplateScore 			( long ptr, float in);	
}
