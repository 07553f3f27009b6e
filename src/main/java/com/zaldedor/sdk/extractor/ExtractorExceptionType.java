package com.zaldedor.sdk.extractor;

/**
 * Types of exceptions from the extractor process.
 */
public enum ExtractorExceptionType {

	/**
	 * Undefined exception.
	 */
	Undefined(10000),

	/**
	 * Invalid minimum IOD parameter.
	 */
	InvalidMinIOD(10001),

	/**
	 * Invalid maximum IOD parameter.
	 */
	InvalidMaxIOD(10002),

	/**
	 * Invalid quality precision parameter.
	 */
	InvalidQualityPrecision(10003),

	/**
	 * Invalid liveness precision parameter.
	 */
	InvalidLivenessPrecision(10004),

	/**
	 * Invalid number of enrolled samples.
	 */
	InvalidNumSamples(10101),

	/**
	 * Invalid minimum number of valid samples.
	 */
	InvalidNumPatterns(10102),
	
	/**
	 * Error in detection process.
	 */
	DetectionProcessError(10103),
	
	/**
	 * Extraction process has not started.
	 */
	ExtractionProcessNotStarted(10104),

	/**
	 * The extraction process is already in progress.
	 */
	ExtractionProcessInProgress(10105),

	/**
	 * Erroneous left eye parameter.
	 */
	InvalidLeftEye(10106),

	/**
	 * Erroneous right eye.
	 */
	InvalidRightEye(10107),

	/**
	 * Erroneous eyes.
	 */
	InvalidEyes(10108),

	/**
	 * Error in extraction process.
	 */
	ExtractionProcessError(10109),
	
	/**
	 * Invalid liveness sequence.
	 */
	InvalidLivenessSequence(10110);

	/**
	 * Value of the exception type.
	 */
	private int _value;

	/**
	 * Builder
	 * @param value Value of exception type.
	 */
	private ExtractorExceptionType(int value) { _value = value; }

	/**
	 * Get value of exception type.
	 * @param value Exception type
	 * @return Value of exception type.
	 * @throws NullPointerException value is null
	 */
	public static int getValue(ExtractorExceptionType value) {
		// A null type throws rather than mapping to a code.
		if (value == null) throw new NullPointerException();
		return value._value;
	}

	/**
	 * Get exception type.
	 * @param value Value of exception type
	 * @return Exception type, or null if no type has that value.
	 */
	public static ExtractorExceptionType getEnum(int value) {
		// Codes from 10000 to 10004 cover configuration parameters. Codes from 10101 up cover the
		// extraction and liveness process.
		ExtractorExceptionType[] array = ExtractorExceptionType.values();
		for (int i = 0; i < array.length; i++) {
			if (array[i]._value == value) return array[i];
		}
		// An unknown code gives null, so ExtractorException(int) can hold a null type.
		return null;
	}

}
