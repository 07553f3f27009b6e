package com.zaldedor.sdk.imaging;

/**
 * Contains image data
 */
public class Image {
    /**
     * Starts at 0 until a constructor assigns a handle.
     */
    private long ptr = 0;

    static {
        System.loadLibrary("FPhi.Extractor");
    }

    /**
     * Constructor by Default
     */
    public Image() {
        ptr = nCreate();
    }

    /**
     * pointer constructor
     * @param ptrNative Pointer to native object
     */
    public Image(long ptrNative) {
        // Wraps the given handle as is, without passing it to any native call. The handle then
        // belongs to this Image, which destroys it in finalize.
        ptr = ptrNative;
    }

    /**
     * Copy constructor
     * @param copy To copy
     */
    public Image(Image copy) {
        if (copy == null) throw new NullPointerException();
        // The copy holds the handle nCreate2 returns, never the source's ptr.
        ptr = nCreate2(copy.ptr);
    }

    /**
     * Creates an Image from an array of bytes
     *
     * @param buffer      The buffer
     * @param height      Height of image
     * @param width       Width of image
     * @param imageFormat ImageFormat of buffer
     */
    public Image(byte[] buffer, int height, int width, ImageFormat imageFormat) {
        // Both null checks run before nCreate, so a null argument throws before any native object
        // exists.
        if (buffer == null) throw new NullPointerException();
        if (imageFormat == null) throw new NullPointerException();
        // The object must exist before nInitialize can fill it. The format crosses as its integer
        // code, and height comes before width.
        ptr = nCreate();
        nInitialize(ptr, buffer, height, width, ImageFormat.getValue(imageFormat));
    }

    /**
     * Destructor
     */
    @Override
    protected void finalize() throws Throwable {
        nDestroy(ptr);
        super.finalize();
    }

    /**
     * Returns native pointer
     *
     * @return Native pointer
     */
    public long getPtr() {
        return ptr;
    }

    /**
     * Initializes the image
     *
     * @param buffer      The buffer
     * @param height      Height of image
     * @param width       Width of image
     * @param imageFormat ImageFormat of buffer
     */
    public void initialize(byte[] buffer, int height, int width, ImageFormat imageFormat) {
        // Checked before the native call, so a null argument leaves the current image data
        // untouched.
        if (buffer == null) throw new NullPointerException();
        if (imageFormat == null) throw new NullPointerException();
        nInitialize(ptr, buffer, height, width, ImageFormat.getValue(imageFormat));
    }

    /**
     * Returns the Height of the image
     *
     * @return Height of the image
     */
    public int getHeight() {
        return nGetHeight(ptr);
    }

    /**
     * Returns the Width of the image
     *
     * @return Width of the image
     */
    public int getWidth() {
        return nGetWidth(ptr);
    }

    /**
     * Rotates the current image clockwise.
     *
     * @param revolutions Number of quarter turns
     * @return Reference to rotated image.
     */
    public Image rotateClockwise(int revolutions) {
        // Revolutions count quarter turns: 1 is 90 degrees and 2 is 180 degrees. The result is
        // whatever Image the native call returns.
        return nRotateClockwise(ptr, revolutions);
    }

    /* ////////////////////////////////////////////////////////////////////// */
    //                          Natives section                             //
    /* ////////////////////////////////////////////////////////////////////// */
    //                     Constructors and destructor                      //
    //**************************************************************************
    private native long 	nCreate(						);
    private native long 	nCreate2(long ptr				);
    private native void 	nDestroy(long ptr				);
    //**************************************************************************
    //                                Methods                                  //
    //**************************************************************************        
    private native void		nInitialize(long ptr, byte[] imageBuffer, int height, int width, int imageFormat);
    private native int 		nGetHeight(long ptr				);
    private native int 		nGetWidth(long ptr				);
    private native Image 	nRotateClockwise(long ptr, int revolutions);
}
