package com.zaldedor.sdk.imaging;

/**
 * Contains the possible values to set to ImageFormat from Image objects
 */
public enum ImageFormat {

    /**
     * The image format comes from an undefined data source.
     */
    None(0),
    /**
     * The image format comes from a source with 8 bits per pixel.
     */
    Gray_8bpp (1),
    /**
     * The image format comes from a source with 24 bits per pixel.
     */
    RGB_24bpp(2),
    /**
     * The image format comes from a source with 24 bits per pixel.
     */
    BGR_24bpp(3),
    /**
     * The image format comes from a source with 32 bits per pixel.
     */
    ARGB_32bpp(4),
    /**
     * The image format comes from a YUV source.
     */
    YUV_NV21 (5),
    /**
     * The image format comes from a source with 32 bits per pixel.
     */
    ABGR_32bpp (6),
    /**
     * The image format comes from a source with 32 bits per pixel.
     */
    BGRA_32bpp (7),
    /**
     * The image format comes from a source with 32 bits per pixel.
     */
    RGBA_32bpp (8);

    /**
     * This integer code is what Image passes to nInitialize.
     */
    private int _value;

    /**
     * Codes run from 0 to 8 in declaration order. RGB and BGR, and the four 32-bit formats, differ
     * only in channel order.
     */
    ImageFormat(int value) {
        _value = value;
    }

    /**
     * Returns value of ImageFormat
     *
     * @param value ImageFormat value
     * @return Value of ImageFormat
     */
    public static int getValue(ImageFormat value) {
        // Throws explicitly, so no format code is sent for a null.
        if (value == null) throw new NullPointerException();
        return value._value;
    }

    /**
     * Returns Enum of value
     *
     * @param value ImageFormat value
     * @return Enum of value
     */
    public static ImageFormat getEnum(int value) {
        // An unknown code returns null. None is a real constant with code 0 and is not the same as
        // null.
        for (ImageFormat v : values()) if (v._value == value) return v;
        return null;
    }
}
