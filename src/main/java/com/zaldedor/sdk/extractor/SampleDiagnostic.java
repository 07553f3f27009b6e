package com.zaldedor.sdk.extractor;

/**
 * Contains the possible values to set to SampleDiagnostic from FaceFrameInfo objects.
 * A brief description of the tracking status from a single face image.
 */
public enum SampleDiagnostic {
    /**
     * The face is perfectly inside the captured area.
     */
	Ok (0),
    /**
     * The face is not detected.
     */
    FaceNotFound (1),
    /**
     * The center of the face must fit in a specific area inside the capture preview.
     */
    RightEyeNotFound (2),
    /**
     * The center of the face must fit in a specific area inside the capture preview.
     */
    LeftEyeNotFound (3),
    /**
     * The center of the face must fit in a specific area inside the capture preview.
     */
    EyesNotFound (4),
    /**
     * The size of the face must be inside the detection boundaries.
     */
    FaceTooFar (5),
    /**
     * The size of the face must be inside the detection boundaries.
     */
    FaceTooClose (6),
    /**
     * The horizontal rolling angle must be kept under a limit.
     */
    TooCloseToWindowSide (7),
    /**
     * The pitch and yaw angles must be kept under a limit.
     */
    AngleExceeded (8),
    /**
     * The quality of the image is below the limit.
     */
    QualityCheckFailed (9),
    /**
     * No evaluated.
     */
    NotRated (10);

    /**
     * Codes run from 0 to 10. Ok is 0 and NotRated is 10, whereas LivenessDiagnostic uses 0 for
     * NotRated, so a code means nothing without its enum.
     */
    SampleDiagnostic(int value)
    {
        _value = value;
    }

    private int _value;
    /**
     *
     * @param value SampleDiagnostic
     * @return Value that matches SampleDiagnostic
     */
    public static int getValue(SampleDiagnostic value) {
        // Throws explicitly, so a null never reaches native code as a code.
        if (value == null) throw new NullPointerException();
        return value._value;
    }
    /**
     *
     * @param value SampleDiagnostic mode
     * @return SampleDiagnostic object that matches value
     */
    public static SampleDiagnostic getEnum(int value) {
        // Linear scan over eleven constants. A code outside 0 to 10 returns null.
        for (SampleDiagnostic v : values()) if (v._value == value) return v;
        return null;
    }
}
