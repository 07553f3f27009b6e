package com.zaldedor.sdk.extractor;

/**
 * Level of precision for liveness detection.
 */
public enum LivenessDetectionPrecision {
    /**
     * Liveness detection disabled.
     */
    Off(0),

    /**
     * Low level partial liveness.
     */
    Low(1),

    /**
     * Medium level partial liveness.
     */
    Medium(2),

    /**
     * High level partial liveness.
     */
    High(3),
    /**
     * Off through High map to 0 to 3, the same as their ordinals. Reordering the constants breaks
     * parcel round trips.
     */
    ;

    /**
     * Value associated to the precision level.
     */
    private int _value;

    /**
     * Builder.
     * @param value Value to define.
     */
    private LivenessDetectionPrecision(int value) { _value = value; }

    /**
     * Obtain the value associated to the liveness precision level.
     * @param value Liveness precision level.
     * @return Value associated to the liveness precision level.
     * @throws NullPointerException value is null.
     */
    public static int getValue(LivenessDetectionPrecision value) {
        // Null throws instead of mapping to a value.
        if (value == null) throw new NullPointerException();
        return value._value;
    }

    /**
     * Obtain the liveness precision level associated to the value.
     * @param value Value of liveness precision level.
     * @return Liveness precision level, or null if there is none.
     */
    public static LivenessDetectionPrecision getEnum(int value) {
        // This is a linear scan over the constants.
        LivenessDetectionPrecision[] array = LivenessDetectionPrecision.values();
        for (int i = 0; i < array.length; i++) {
            if (array[i]._value == value) return array[i];
        }
        // A value with no matching constant gives null, not an exception.
        return null;
    }
}
