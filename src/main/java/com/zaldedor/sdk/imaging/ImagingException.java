/*
 * Checked exception holding an ImagingExceptionType, built from the type or from its integer code.
 */
package com.zaldedor.sdk.imaging;

public class ImagingException extends Exception
{
	private ImagingExceptionType exceptionType;
	public ImagingException( int value )
	{
		// Codes with no matching type leave exceptionType null.
		exceptionType = ImagingExceptionType.getEnum( value );
	}
	public ImagingException( ImagingExceptionType type )
	{
		exceptionType = type;
	}
	public ImagingExceptionType getExceptionType()
	{
		return exceptionType;
	}
}
