package com.zaldedor.sdk.extractor;

/**
 * Wraps a native object through the handle in ptr. Every accessor passes ptr to native code.
 */
public class LivenessResult
{
	// Pointer to Native object
	private long ptr;
	
	static
	{
		// Runs once, when the class is first initialized. If the library cannot be loaded, the
		// class cannot be used.
		System.loadLibrary( "FPhi.Extractor" );
	}
	
	//default constructor
	public LivenessResult( ) { ptr = nCreate(); }
	//constructor by cpy ptr
	public LivenessResult( long ptrNative ) { ptr = ptrNative; }
	 //constructor by cpy ref
	public LivenessResult( LivenessResult livenessResult )
	{ 
		if ( livenessResult==null )throw new NullPointerException();
		// The copy takes the handle nCreate2 returns, not the source's ptr, so the two instances
		// hold different handles.
		ptr = nCreate2( livenessResult.ptr ); 
	}
	
	// destructor
	@Override
	protected void finalize() throws Throwable 
	{
		// Every instance passes its handle to nDestroy, including one built from a raw pointer. A
		// pointer handed to that constructor therefore belongs to this instance.
		nDestroy(ptr);
		super.finalize();
	}
	 //get ptr
	public long getPtr() { return ptr; }
	
	//get LivenessDiagnostic
	// @return A brief description of the liveness assessment status
	public LivenessDiagnostic getLivenessDiagnostic() { return LivenessDiagnostic.getEnum(nGetLivenessDiagnostic(ptr)); }
	//set LivenessDiagnostic
	// @param in A brief description of the liveness assessment status
	public void setLivenessDiagnostic(LivenessDiagnostic in){ if ( in==null ) throw new NullPointerException(); nSetLivenessDiagnostic(ptr, LivenessDiagnostic.getValue(in)); }
	
	//get property Penalty
	// @return Result of the liveness evaluation
	public int getPenalty() { return nGetPenalty(ptr); }
	//set property Penalty
	// *param penalty Result of the liveness evaluation
	public void setPenalty(int penalty ) { nSetPenalty(ptr, penalty); }
	
	//Natives
	private native long 	nCreate 					(					);
	private native long 	nCreate2 					( long ptr			);
	private native void 	nDestroy 					( long ptr			);
	/**
	 * Returns the raw code. getLivenessDiagnostic maps it and yields null for a code
	 * LivenessDiagnostic does not list.
	 */
	private native int  	nGetLivenessDiagnostic 		( long ptr			);
	private native void 	nSetLivenessDiagnostic 		( long ptr, int in	);
	private native int  	nGetPenalty  				( long ptr			); 
    private native void 	nSetPenalty 				( long ptr, int in	);
}
