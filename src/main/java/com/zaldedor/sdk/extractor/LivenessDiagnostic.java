package com.zaldedor.sdk.extractor;

/**
 *  Contains the possible values to set to the LivenessDiagnostic property from LivenessResult instances.
 *  A brief description of the liveness assessment status
 */
public enum LivenessDiagnostic {
    /**
     * No evaluated.
     */
	NotRated (0),
    /**
     * An artificial representation of a face has been detected.
     */
	PhotoDetected (1),
    /**
     * A face with liveness has been detected.
     */
	LivenessDetected (2),
    /**
     * The liveness detected has failed.
     */
	Unsuccess (3),
    /**
     * The liveness detected has shown a quality contrast more than three standard deviations lower than usual.
     */
	UnsuccessLowPerformance (4),
    /**
     * The liveness detected has noticed some lighted glare that might pertain to some glasses.
     */
	UnsuccessGlasses (5),
    /**
     * The liveness detected has noticed some lighted glare in the face but not due to any glasses.
     */
	UnsuccessLight (6);

    /**
     * Each constant carries the integer code exchanged with native code. Lookups match on this
     * code, never on the ordinal.
     */
    LivenessDiagnostic(int value) {
        _value = value;
    }
    private int _value;
    /**
     *
     * @param value LivenessDiagnostic value
     * @return Value that matches LivenessDiagnostic value
     */
    public static int getValue(LivenessDiagnostic value) {
        // Throws explicitly, so a null never reaches native code as a code.
        if (value == null) throw new NullPointerException();
        return value._value;
    }
    /**
     *
     * @param value LivenessDiagnostic value
     * @return LivenessDiagnostic object that matches value
     */
    public static LivenessDiagnostic getEnum(int value) {
        // A code outside 0 to 6 returns null instead of throwing, so callers of getEnum must
        // handle null.
        for (LivenessDiagnostic v : values()) if (v._value == value) return v;
        return null;
    }
}
