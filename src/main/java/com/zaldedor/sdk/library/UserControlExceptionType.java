package com.zaldedor.sdk.library;

public enum UserControlExceptionType {
    /**
     * None
     */
    None(0),
    /**
     * The extraction has not been initialized correctly.
     */
    ExtractionLicenseError(1),
    /**
     * There was a problem with capture screen.
     */
    UnexpectedCaptureError(2),
    /**
     * The UserControl or extractor have not been initialized correctly.
     */
    ControlNotInitializedError(3),
    /**
     * There was a problem with the camera.
     */
    HardwareError(4),
    /**
     * The extractor has not been configured correctly.
     */
    BadExtractorConfiguration(5),
    /**
     * FPhiUC has been stopped manually.
     */
    StoppedManually(6),
    /**
     * FPhiUC has been stopped for inactivity.
     */
    Timeout(7),
    /**
     * FPhiUC has been stopped, camera permission denied.
     */
    CameraPermissionDenied(8),
    /**
     * FPhiUC has been stopped, settings permission denied.
     */
    SettingsPermissionDenied(9);

    /**
     * This explicit code is what gets parcelled, not the ordinal. Constants may be reordered, but
     * changing a code changes how already-written parcels decode.
     */
    private int _value;

    UserControlExceptionType(int Value) {
        this._value = Value;
    }

    public static int getValue(UserControlExceptionType result) {
        // Rejects null outright. Callers check for null first and write a 0 flag instead.
        if (result == null)
            throw new NullPointerException();

        return result._value;
    }

    public static UserControlExceptionType getEnum(int value) {
        // Linear scan over the codes. An unknown code, for example 10, returns null rather than
        // throwing.
        for (int i = 0; i < UserControlExceptionType.values().length; i++) {
            if (UserControlExceptionType.values()[i]._value == value) {
                return UserControlExceptionType.values()[i];
            }
        }
        return null;
    }
}
