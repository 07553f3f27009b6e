/*
 * Maps each imaging exception type to a fixed integer code, 10000 to 10002, and back again.
 */
package com.zaldedor.sdk.imaging;

/*
 * Exception type enumeration.
 */
public enum ImagingExceptionType 
{
	/**
	 * Undefined
	 */
	Undefined 			( 10000 ),
	/**
	 * Invalid Image
	 */
	InvalidImage 		( 10001 ),
	/**
	 * Invalid format
	 */
	InvalidImageFormat  ( 10002 );
    
	private ImagingExceptionType(int value) {
		_value = value;
    }
    private int _value;
    
	public static int getValue(ImagingExceptionType value) {
        if (value == null) throw new NullPointerException();
        return value._value;
    }

    /**
     * Linear search over values(); a code with no match, such as 9999, returns null rather than
     * throwing.
     */
    public static ImagingExceptionType getEnum(int value) {
        for (ImagingExceptionType v : values()) if (v._value == value) return v;
        return null;
    }
}
