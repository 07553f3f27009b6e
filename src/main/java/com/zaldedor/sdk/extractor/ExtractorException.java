package com.zaldedor.sdk.extractor;

/**
 * Class that represents an exception from the extractor process.
 */
@SuppressWarnings("serial")
public class ExtractorException extends Exception {

	/**
	 * Exception type.
	 */
	private ExtractorExceptionType exceptionType;

	/**
	 * Builder
	 * @param exceptionType Exception type.
	 * @see ExtractorExceptionType
	 */
	public ExtractorException(int exceptionType) { this.exceptionType = ExtractorExceptionType.getEnum(exceptionType); }

	/**
	 * Builder
	 * @param exceptionType Exception type.
	 * @see ExtractorExceptionType
	 */
	public ExtractorException(ExtractorExceptionType exceptionType) { this.exceptionType = exceptionType; }

	/**
	 * Retrieve the exception type.
	 * @return Exception type (@see ExtractorExceptionType).
	 * @see ExtractorExceptionType
	 */
	public ExtractorExceptionType getExceptionType() { return this.exceptionType; }

}
