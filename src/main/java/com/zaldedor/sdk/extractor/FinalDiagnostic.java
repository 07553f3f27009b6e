package com.zaldedor.sdk.extractor;

/**
 * Final diagnostic.
 */
public enum FinalDiagnostic {

	/**
	 * Insufficient valid frames.
	 */
	InsufficientValidSamples(0),

	/**
	 * Template creation in process.
	 */
	TemplateCreationInProgress(1),

	/**
	 * Template created.
	 */
	TemplateCreated(2),
	/**
	 * The semicolon ends the constant list so that fields and methods can follow.
	 */
	;

	/**
	 * The value associated to FinalDiagnostic.
	 */
	private int _value;

	/**
	 * Builder.
	 * @param value The value associated to FinalDiagnostic.
	 */
	private FinalDiagnostic(int value) { _value = value; }

	/**
	 * Obtains the value associated to FinalDiagnostic.
	 * @param value FinalDiagnostic of which obtain the value. 
	 * @return The value associated to FinalDiagnostic.
	 * @throws NullPointerException value is null.
	 */
	public static int getValue(FinalDiagnostic value) {
		if (value == null) throw new NullPointerException();
		return value._value;
	}

	/**
	 * Obtains the FinalDiagnostic associated to value.
	 * @param value Value of associated to FinalDiagnostic.
	 * @return The FinalDiagnostic associated to value, or null if there is none.
	 */
	public static FinalDiagnostic getEnum(int value) {
		// This is a linear scan. values() returns a new array on each call.
		FinalDiagnostic[] array = FinalDiagnostic.values();
		for (int i = 0; i < array.length; i++) {
			if (array[i]._value == value) return array[i];
		}
		// A value outside 0 to 2 gives null, not an exception.
		return null;
	}

}
