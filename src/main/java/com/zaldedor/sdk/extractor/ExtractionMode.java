package com.zaldedor.sdk.extractor;

/** 
 * Enumerador con los diferentes modos de extraccion posibles de las plantillas.
 */
public enum ExtractionMode {
	/** Plantilla destinada a registro. */
	Register(0),
	/** Plantilla destinada a autenticacion. */
	Authenticate(1);

	private int _value;

	private ExtractionMode(int value) {
		_value = value;
	}

	public static int getValue(ExtractionMode value) {
		if (value == null)
			throw new NullPointerException();
		return value._value;
	}

	public static ExtractionMode getEnum(int value) {
		ExtractionMode[] values = ExtractionMode.values();
		for (int i = 0; i < values.length; i++) {
			if (values[i]._value == value) {
				return values[i];
			}
		}
		return null;
	}
}
