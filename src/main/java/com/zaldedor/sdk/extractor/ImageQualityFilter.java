package com.zaldedor.sdk.extractor;

/**
 * Image quality filter.
 */
public enum ImageQualityFilter {

    /**
     * Quality filter disable.
     */
    Off(0),

    /**
     * Quality filter level low.
     */
    Low(1),

    /**
     * Quality filter level medium.
     */
    Medium(2),

    /**
     * Quality filter level high.
     */
    High(3),
    /**
     * Values match the declaration order from 0 to 3. Parcel code relies on that order, so new
     * levels belong at the end.
     */
    ;

    /**
     * Value associated to the filter level.
     */
    private int _value;

    /**
     * Builder.
     * @param value Value to define.
     */
    private ImageQualityFilter(int value) { _value = value; }

    /**
     * Obtain the value associated to the image quality type.
     * @param value Image quality type.
     * @return Value associated to the image quality type.
     * @throws NullPointerException value is null.
     */
    public static int getValue(ImageQualityFilter value) {
        if (value == null) throw new NullPointerException();
        return value._value;
    }

    /**
     * Obtain the image quality type associated to the value.
     * @param value Value of image quality type.
     * @return Image quality type, or null if there is none.
     */
    public static ImageQualityFilter getEnum(int value) {
        // This is a linear scan over four constants.
        ImageQualityFilter[] array = ImageQualityFilter.values();
        for (int i = 0; i < array.length; i++) {
            if (array[i]._value == value) return array[i];
        }
        // Unknown native values give null, so callers must handle it.
        return null;
    }

}
