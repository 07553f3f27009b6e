package com.zaldedor.sdk.extractor;

/**
 * Wraps a native timer. setValues fixes the time lapse in milliseconds and the frames per second,
 * add enqueues per-frame millisecond values, and isFull tells when enough frames and time are
 * queued for evaluate.
 */
public class LivenessTimer
{
	// Pointer to Native object
	private long ptr;
	
	static
	{
		// Runs once, when the class is first initialized. If the library cannot be loaded, the
		// class cannot be used.
		System.loadLibrary( "FPhi.Extractor" );
	}
	
	//constructor by default
	public LivenessTimer( ) { ptr = nCreate(); }
	
	//constructor by cpy ptr
	public LivenessTimer( long ptrNative ) { ptr = ptrNative; }
	
	// constructor by reference
	public LivenessTimer( LivenessTimer livenessTimer )
	{ 
		if ( livenessTimer==null ) throw new NullPointerException();
		// The copy holds the handle nCreate2 returns, never the source's ptr.
		ptr = nCreate2( livenessTimer.ptr ); 
	}
	
	// destructor
	@Override
	protected void finalize() throws Throwable 
	{
		// Every instance, including one built from a raw pointer, passes its handle to nDestroy.
		nDestroy(ptr);
		super.finalize();
	}
	
	// get native ptr
	public long getPtr(){ return ptr; }

	//Sets time and frames per second. Returns true if the parameter values were valid and the timer has been reset.
	public boolean setValues( int timeLapse, int fps ) { return nSetValues(ptr, timeLapse, fps); }

	//Gets the evaluation time, in milliseconds
	public int getTimeLapse() { return nGetTimeLapse(ptr); }

	//Gets the frames per second.
	public int getFps() { return nGetFps(ptr); }

	//To restart the count and the internal buffers.
	public void reset() { nReset(ptr); } 

	//Enqueues a new value for the ms counter.
	public boolean add( int ms ) { return nAdd(ptr, ms); }

	//It is true if the appropriate frames and time have been enqueued.
	public boolean isFull() { return nIsFull(ptr); }

	//Evaluates timing results
	public LivenessTimerDiagnostic evaluate() { return nEvaluate(ptr); }

	// *******************************************************************//
	// Native methods
	// *******************************************************************//
	private native long 					nCreate 					(								);
	private native long 					nCreate2 					( long ptr 						);
	private native void 					nDestroy 					( long ptr 						);
	/**
	 * Returns false when the values are rejected. Only on true has the timer also been reset.
	 */
	private native boolean 					nSetValues 					( long ptr, int tl, int fps 	);
	private native int 						nGetTimeLapse				( long ptr 						);
	private native int						nGetFps  					( long ptr 						); 
	private native void 					nReset 						( long ptr 						);
	private native boolean 					nAdd 						( long ptr, int ms 				);
	private native boolean 					nIsFull 					( long ptr 						);
	/**
	 * Unlike nCreate, this returns a Java LivenessTimerDiagnostic object directly instead of a
	 * long handle.
	 */
	private native LivenessTimerDiagnostic	nEvaluate  					( long ptr 						);
}
