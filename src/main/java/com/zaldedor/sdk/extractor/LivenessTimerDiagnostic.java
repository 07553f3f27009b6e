package com.zaldedor.sdk.extractor;

/**
 * Holds the timing result that LivenessTimer.evaluate returns, behind a native handle.
 */
public class LivenessTimerDiagnostic
{
	// Pointer to Native object
	private long ptr;
	
	static
	{
		System.loadLibrary( "FPhi.Extractor" );
	}
	
	// default constructor
	public LivenessTimerDiagnostic( ) { ptr = nCreate(); }
	// constructor by cpy ptr
	public LivenessTimerDiagnostic( long ptrNative ) { ptr = ptrNative; }
	// constructor by cpy ref
	public LivenessTimerDiagnostic( LivenessTimerDiagnostic livenessDiagnostic )
	{
		if ( livenessDiagnostic==null )throw new NullPointerException();
		// The copy holds the handle nCreate2 returns, never the source's ptr.
		ptr = nCreate2( livenessDiagnostic.ptr ); 
	}
	// destructor
	@Override
	protected void finalize() throws Throwable 
	{
		// Every instance, including one built from a raw pointer, passes its handle to nDestroy.
		nDestroy(ptr);
		super.finalize();
	}
	 //get ptr
	public long getPtr() { return ptr; }
	
	//get relative FPS Error
	// @return Relative FPS error (current FPS vs. target FPS)
	public float getRelativeFpsError() { return nGetRelativeFpsError(ptr); }
	//set relative FPS Error
	// @param fpsError Relative FPS error (current FPS vs. target FPS)
	public void setRelativeFpsError(float fpsError){ nSetRelativeFpsError(ptr, fpsError); }
	
	//get property PerformanceGoodness
	//value of performance goodness
	public float getPerformanceGoodness() { return nGetPerformanceGoodness(ptr); }
	//set property PerformanceGoodness
	//value of performance goodness
	public void setPerformanceGoodness(int performanceGoodness ) { nSetPerformanceGoodness(ptr, performanceGoodness); }
	
	//Natives
	private native long 	nCreate 					(					);
	private native long 	nCreate2 					( long ptr			);
	private native void 	nDestroy 					( long ptr			);
	/**
	 * The relative FPS error stays a float in both directions.
	 */
	private native float 	nGetRelativeFpsError  		( long ptr			); 
    private native void 	nSetRelativeFpsError 		( long ptr, float in);
    /**
     * The native value is an int, which getPerformanceGoodness widens to float, so 3 reads as
     * 3.0f. The setter also takes an int, so a fractional value cannot be stored.
     */
    private native int  	nGetPerformanceGoodness  	( long ptr			); 
    private native void 	nSetPerformanceGoodness 	( long ptr, int in	);
}
