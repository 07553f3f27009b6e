package com.zaldedor.sdk.extractor;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Point;

import com.zaldedor.sdk.imaging.Image;
import com.zaldedor.sdk.imaging.ImageFormat;
import com.zaldedor.sdk.imaging.ImagingException;
import com.zaldedor.sdk.imaging.ImagingExceptionType;

import java.nio.ByteBuffer;

/**
 * Enrollment detector and extractor class.
 */
public class Extractor {

	/**
	 * Native object pointer.
	 */
	private long ptr;

	/**
	 * Loading shared library.
	 */
	static {
		// Runs when the class is first initialised, so the native library is loaded before any
		// native method below, including the static nGetVersion, can be called. System.loadLibrary
		// ignores a library that is already loaded, so the other classes that load the same name
		// do no harm.
		System.loadLibrary("FPhi.Extractor");
	}

	/**
	 * Builder.
	 * @throws ExtractorException An error occurred in the extractor process. Consult error type (@see ExtractorException).
	 * */
	public Extractor() throws ExtractorException { ptr = nCreate(); }

	/**
	 * Copy builder.
	 * @throws NullPointerException Copy pointer is null.
	 * @throws ExtractorException An error occurred in the extractor process. Consult error type (@see ExtractorException).
	 * */
	public Extractor(Extractor copy) throws ExtractorException {
		// The null check comes before copy.ptr is read, so a null argument throws here and nothing
		// reaches the native layer.
		if (copy == null) throw new NullPointerException();
		// This wrapper keeps the pointer that nCreate2 returns and releases it in its own
		// finalize. The source object keeps its own pointer.
		ptr = nCreate2(copy.ptr);
	}

	/**
	 * Builder with parameters.
	 * @param ecm Configuration of extractor.
	 * @throws NullPointerException Config pointer is null.
	 * @throws ExtractorException An error occurred in the extractor process. Consult error type (@see ExtractorException).
	 * */
	public Extractor(ExtractorConfigurationManager ecm) throws ExtractorException {
		// The check fails fast, before getPtr is called on a null configuration.
		if (ecm == null) throw new NullPointerException();
		ptr = nCreateWithConfiguration(ecm.getPtr());
	}

	/**
	 * Destructor
	 * @throws Throwable Destructor message.
	 */
	@Override
	protected void finalize() throws Throwable {
        // ptr is released once, when the collector finalises this wrapper. The native release runs
        // before super.finalize. ptr is not cleared afterwards.
        nDestroy(ptr);
        super.finalize();
	}

	/**
	 * Detect faces in the image.
	 * @param image the 32 bpp image format.
	 * @return List of faces detected  in image.
	 * @throws NullPointerException image is null.
	 * @throws ExtractorException An error occurred in the extractor process. Consult error type (@see ExtractorException).
	 * @throws ImagingException Invalid image format.
	 */
	public ExtractionResult[] detect(Bitmap image) throws ExtractorException, ImagingException {
		// Null is rejected before getConfig is called.
		if (image == null) throw new NullPointerException();
		// The buffer size below assumes 4 bytes per pixel, which holds only for ARGB_8888. Any
		// other config is rejected before anything is allocated.
		if (image.getConfig() != Config.ARGB_8888) throw new ImagingException(ImagingExceptionType.InvalidImageFormat);
		// Holds one full frame, for example 640 x 480 x 4 = 1,228,800 bytes. The buffer is a heap
		// buffer, so array() below returns its backing array.
		ByteBuffer byteBuffer = ByteBuffer.allocate(image.getWidth() * image.getHeight() * 4);
		// For ARGB_8888, the pixels are copied in memory order, which is R, G, B, A bytes. That is
		// why RGBA_32bpp is passed below and not an ARGB format.
		image.copyPixelsToBuffer(byteBuffer);
		// A Bitmap is taken as it stands, so the rotation is always 0.
		return nDetect(ptr, ImageFormat.getValue(ImageFormat.RGBA_32bpp), byteBuffer.array(), image.getWidth(), image.getHeight(), 0);
	}

	/**
	 * Detect faces in the image.
	 * @param imageFormat Describes the image format specified in imageBuffer parameter.
	 * @param imageBuffer Byte array that contains the image.
	 * @param widthStep Width of the image.
	 * @param heightStep Height of the image.
	 * @param rotation Rotation of the image.
	 * @return List of faces detected  in image.
	 * @throws NullPointerException imageBuffer is null.
	 * @throws ExtractorException An error occurred in the extractor process. Consult error type (@see ExtractorException).
	 * @throws ImagingException Invalid image format.
	 */
	public ExtractionResult[] detect(ImageFormat imageFormat, byte[] imageBuffer, int widthStep, int heightStep, int rotation) throws ExtractorException, ImagingException {
		if (imageBuffer == null) throw new NullPointerException();
		// The buffer, sizes and rotation are passed unchanged. Java does not check them against
		// the format.
		return nDetect(ptr, ImageFormat.getValue(imageFormat), imageBuffer, widthStep, heightStep, rotation);
	}

	/**
	 * Detect faces in the image.
	 * @param image A native image.
	 * @return List of faces detected  in image.
	 * @throws NullPointerException image is null.
	 * @throws ExtractorException An error occurred in the extractor process. Consult error type (@see ExtractorException).
	 * @throws ImagingException Invalid image format.
	 */
	public ExtractionResult[] detect(Image image) throws ExtractorException, ImagingException {
		if (image == null) throw new NullPointerException();
		// Only the native image handle is passed, so no pixels are copied on the Java side.
		return nDetectN(ptr, image.getPtr());
	}

	/**
	 * Extract facial information from the image.
	 * @param image the 32 bpp image format.
	 * @return face attribute extracted.
	 * @throws NullPointerException image is null.
	 * @throws ExtractorException An error occurred in the extractor process. Consult error type (@see ExtractorException).
	 * @throws ImagingException Invalid image format.
	 */
	public ExtractionResult[] extractNext(Bitmap image) throws ExtractorException, ImagingException {
		if (image == null) throw new NullPointerException();
		// Same rule as detect: the 4-bytes-per-pixel sizing below needs ARGB_8888.
		if (image.getConfig() != Config.ARGB_8888) throw new ImagingException(ImagingExceptionType.InvalidImageFormat);
		ByteBuffer byteBuffer = ByteBuffer.allocate(image.getWidth() * image.getHeight() * 4);
		image.copyPixelsToBuffer(byteBuffer);
		// The array overloads return every result the native call gives. The overloads that take
		// eye positions return a single result.
		return nExtractNext(ptr, ImageFormat.getValue(ImageFormat.RGBA_32bpp), byteBuffer.array(), image.getWidth(), image.getHeight(), 0);
	}

	/**
	 * Extract facial information from the image.
	 * @param imageFormat Describes the image format specified in imageBuffer parameter.
	 * @param imageBuffer Byte array that contains the image.
	 * @param widthStep Width of the image.
	 * @param heightStep Height of the image.
	 * @param rotation Rotation of the image.
	 * @return face attribute extracted.
	 * @throws NullPointerException imageBuffer is null.
	 * @throws ExtractorException An error occurred in the extractor process. Consult error type (@see ExtractorException).
	 * @throws ImagingException Invalid image format.
	 */
	public ExtractionResult[] extractNext(ImageFormat imageFormat, byte[] imageBuffer, int widthStep, int heightStep, int rotation) throws ExtractorException, ImagingException {
		if (imageBuffer == null) throw new NullPointerException();
		return nExtractNext(ptr, ImageFormat.getValue(imageFormat), imageBuffer, widthStep, heightStep, rotation);
	}

	/**
	 * Extract facial information from the image.
	 * @param image A native image.
	 * @return face attribute extracted.
	 * @throws NullPointerException image is null.
	 * @throws ExtractorException An error occurred in the extractor process. Consult error type (@see ExtractorException).
	 * @throws ImagingException Invalid image format.
	 */
	public ExtractionResult[] extractNext(Image image) throws ExtractorException, ImagingException {
		if (image == null) throw new NullPointerException();
		return nExtractNextN(ptr, image.getPtr());
	}

	/**
	 * Extract facial information from the image.
	 * @param image the 32 bpp image format.
	 * @param leftEye Position in the image where the left eye is located.
	 * @param rightEye Position in the image where the right eye is located.
	 * @return face attribute extracted.
	 * @throws NullPointerException image, leftEye or rightEye is null.
	 * @throws ExtractorException An error occurred in the extractor process. Consult error type (@see ExtractorException).
	 * @throws ImagingException Invalid image format.
	 */
	public ExtractionResult extractNext(Bitmap image, Point leftEye, Point rightEye) throws ExtractorException, ImagingException {
		// All three arguments are checked before any pixel copy, so a null eye costs no
		// allocation.
		if (image == null) throw new NullPointerException();
		if (leftEye == null) throw new NullPointerException();
		if (rightEye == null) throw new NullPointerException();
		if (image.getConfig() != Config.ARGB_8888) throw new ImagingException(ImagingExceptionType.InvalidImageFormat);
		ByteBuffer byteBuffer = ByteBuffer.allocate(image.getWidth() * image.getHeight() * 4);
		image.copyPixelsToBuffer(byteBuffer);
		// The eye Points are split into x and y ints because the native call takes primitives. The
		// coordinates are in the Bitmap's pixel space with rotation 0.
		return nExtractNext2(ptr, ImageFormat.getValue(ImageFormat.RGBA_32bpp), byteBuffer.array(), image.getWidth(), image.getHeight(), 0, leftEye.x, leftEye.y, rightEye.x, rightEye.y);
	}

	/**
	 * Extract facial information from the image.
	 * @param imageFormat Describes the image format specified in imageBuffer parameter.
	 * @param imageBuffer Byte array that contains the image.
	 * @param widthStep Width of the image.
	 * @param heightStep Height of the image.
	 * @param rotation Rotation of the image.
	 * @param leftEye Position in the image where the left eye is located.
	 * @param rightEye Position in the image where the right eye is located.
	 * @return face attribute extracted.
	 * @throws NullPointerException imageBuffer, leftEye or rightEye is null.
	 * @throws ExtractorException An error occurred in the extractor process. Consult error type (@see ExtractorException).
	 * @throws ImagingException Invalid image format.
	 */
	public ExtractionResult extractNext(ImageFormat imageFormat, byte[] imageBuffer, int widthStep, int heightStep, int rotation, Point leftEye, Point rightEye) throws ExtractorException, ImagingException {
		if (imageBuffer == null) throw new NullPointerException();
		if (leftEye == null) throw new NullPointerException();
		if (rightEye == null) throw new NullPointerException();
		// The eye coordinates go with the given buffer and rotation and are passed unchanged.
		return nExtractNext2(ptr, ImageFormat.getValue(imageFormat), imageBuffer, widthStep, heightStep, rotation, leftEye.x, leftEye.y, rightEye.x, rightEye.y);
	}

	/**
	 * Extract facial information from the image.
	 * @param image A native image.
	 * @param leftEye Position in the image where the left eye is located.
	 * @param rightEye Position in the image where the right eye is located.
	 * @return face attribute extracted.
	 * @throws NullPointerException image, leftEye or rightEye is null.
	 * @throws ExtractorException An error occurred in the extractor process. Consult error type (@see ExtractorException).
	 * @throws ImagingException Invalid image format.
	 */
	public ExtractionResult extractNext(Image image, Point leftEye, Point rightEye) throws ExtractorException, ImagingException {
		if (image == null) throw new NullPointerException();
		if (leftEye == null) throw new NullPointerException();
		if (rightEye == null) throw new NullPointerException();
		// nExtractNext2N takes the same coordinate order as nExtractNext2: left x, left y, right
		// x, right y.
		return nExtractNext2N(ptr, image.getPtr(), leftEye.x, leftEye.y, rightEye.x, rightEye.y);
	}

	/**
	 * Check if extractor has been initialized with some configuration manager.
	 * @return true if valid configuration, false in other case.
	 * @throws ExtractorException An error occurred in the extractor process. Consult error type (@see ExtractorException).
	 */
	public boolean initiated() throws ExtractorException {
		return nInitiated(ptr);
	}

	/**
	 * Init the enrollment stream.
	 * @param minimumPatternNumber Number of valid samples minimum.
	 * @param samples Number of samples to enroll.
	 * @throws ExtractorException An error occurred in the extractor process. Consult error type (@see ExtractorException).
	 */
	public void initStreamExtraction(int minimumPatternNumber, int samples) throws ExtractorException {
		// Both counts are passed as is. No range check is made in Java.
		nInitStreamExtraction(ptr, minimumPatternNumber, samples);
	}

	/**
	 * Init the enrollment stream.
	 * @param samples Number of samples to enroll.
	 * @throws ExtractorException An error occurred in the extractor process. Consult error type (@see ExtractorException).
	 */
	public void initStreamExtraction(int samples) throws ExtractorException {
		// This overload passes only the sample count. The minimum-pattern value is left to the
		// native side.
		nInitStreamExtraction2(ptr, samples);
	}

	/**
	 * End the enrollment stream.
	 * @throws ExtractorException An error occurred in the extractor process. Consult error type (@see ExtractorException).
	 */
	public void stopStreamExtraction() throws ExtractorException {
		nStopStreamExtraction(ptr);
	}

	/**
	 * Retrieve a versioning string.
	 * @return String that contains a versioning string.
	 * @throws ExtractorException An error occurred in the extractor process. Consult error type (@see ExtractorException).
	 */
	public static String getVersion() throws ExtractorException {
		// Static, so it needs no Extractor instance or native object.
		return nGetVersion();
	}

	/**
	 * Evaluate the list of templates passed.
	 * @param templatesData List of templates.
	 * @return Information about templates.
	 * @throws ExtractorException An error occurred in the extractor process. Consult error type (@see ExtractorException).
	 * @deprecated Method deprecated (DO NOT USE)
	 */
	@Deprecated
	public TemplateInfo evaluateTemplates(byte[][] templatesData) throws ExtractorException {
		if (templatesData == null) throw new NullPointerException();
		return nEvaluateTemplates(ptr, templatesData);
	}

	public void initStreamExtractionSmart(ExtractionMode extractionMode) throws ExtractorException {
		if (extractionMode == null) throw new NullPointerException();
		// The native call receives the numeric value of the mode, not the enum.
		nInitStreamExtractionSmart(ptr, ExtractionMode.getValue(extractionMode));
	}

	public ExtractionResult extractNextSmart(Bitmap image) throws ExtractorException, ImagingException {
		if (image == null) throw new NullPointerException();
		// Same ARGB_8888 rule as detect, because the buffer below is sized at 4 bytes per pixel.
		if (image.getConfig() != Config.ARGB_8888) throw new ImagingException(ImagingExceptionType.InvalidImageFormat);
		ByteBuffer byteBuffer = ByteBuffer.allocate(image.getWidth() * image.getHeight() * 4);
		image.copyPixelsToBuffer(byteBuffer);
		// Returns one result per frame, unlike the array-returning extractNext(Bitmap).
		return nExtractNextSmart(ptr, ImageFormat.getValue(ImageFormat.RGBA_32bpp), byteBuffer.array(), image.getWidth(), image.getHeight(), 0);
	}

	public ExtractionResult extractNextSmart(ImageFormat imageFormat, byte[] imageBuffer, int widthStep, int heightStep, int rotation) throws ExtractorException, ImagingException {
		// imageFormat is checked here, before ImageFormat.getValue is called.
		if (imageFormat == null) throw new NullPointerException();
		if (imageBuffer == null) throw new NullPointerException();
		return nExtractNextSmart(ptr, ImageFormat.getValue(imageFormat), imageBuffer, widthStep, heightStep, rotation);
	}

	public ExtractionResult extractNextSmart(Image image) throws ExtractorException, ImagingException {
		if (image == null) throw new NullPointerException();
		return nExtractNextSmartN(ptr, image.getPtr());
	}

	public LivenessResult evaluateLiveness(ImageFormat imageFormat, byte[][] imageBuffer, int widthStep, int heightStep, int rotation, LivenessTimerDiagnostic livenessTimerDiagnostic, byte[] livenessReferenceTemplate) throws ExtractorException, ImagingException {
		// Every argument, and every frame, is checked before the native call, so the native side
		// never receives a null.
		if (imageFormat == null) throw new NullPointerException();
		if (imageBuffer  == null) throw new NullPointerException();
		// An empty frame array passes these checks and is handed on unchanged.
		for (int i = 0; i < imageBuffer .length; ++i)
			if (imageBuffer [i] == null) throw new NullPointerException();
		if (livenessTimerDiagnostic == null) throw new NullPointerException();
		if (livenessReferenceTemplate == null) throw new NullPointerException();
		// The argument order differs from nDetect: frames come before the format. All frames share
		// one format, width, height and rotation.
		return nEvaluateLiveness(ptr, imageBuffer, ImageFormat.getValue(imageFormat), widthStep, heightStep, rotation, livenessTimerDiagnostic.getPtr(), livenessReferenceTemplate);
	}

	public LivenessResult evaluateLiveness(Image[] images, LivenessTimerDiagnostic livenessTimerDiagnostic, byte[] livenessReferenceTemplate) throws ExtractorException, ImagingException {
		if (images  == null) throw new NullPointerException();
		// Every element is checked before any handle is read, so the loop below cannot fail
		// partway through.
		for (int i = 0; i < images .length; ++i) if (images [i] == null) throw new NullPointerException();
		if (livenessTimerDiagnostic == null) throw new NullPointerException();
		if (livenessReferenceTemplate == null) throw new NullPointerException();

		// The frame order is kept in the handle array. Only handles cross into native code, not
		// pixel data.
		long[] imagesPtr = new long[images.length];
		for (int i = 0; i < images.length; i++)
			imagesPtr[i] = images[i].getPtr();

		return nEvaluateLivenessN(ptr, imagesPtr, livenessTimerDiagnostic.getPtr(), livenessReferenceTemplate);
	}

	// Native interface
	private native long nCreate();
	private native long nCreate2(long copy);
	private native long nCreateWithConfiguration(long ecm);
	private native void nDestroy(long ptr);
	private native boolean nInitiated(long ptr);
	private native void nInitStreamExtraction(long ptr, int minimumPatternsNumber, int samples);
	private native void nInitStreamExtraction2(long ptr, int samples);
	private native void nStopStreamExtraction(long ptr);
	private native void nInitStreamExtractionSmart(long ptr, int extractionMode);
	private native ExtractionResult[] nExtractNext(long ptr, int imageFormat, byte[] imageBufferArray, int imageWidth, int imageHeight, int rotation);
	private native ExtractionResult nExtractNext2(long ptr, int imageFormat, byte[] imageBufferArray, int imageWidth, int imageHeight, int rotation, int positionLeftEyeX, int positionLeftEyeY, int positionRightEyeX, int positionRightEyeY);
	private native ExtractionResult[] nDetect(long ptr, int imageFormat, byte[] imageBufferArray, int imageWidth, int imageHeight, int rotation);
	private native ExtractionResult[] nExtractNextN(long ptr, long image);
	private native ExtractionResult nExtractNext2N(long ptr, long image, int positionLeftEyeX, int positionLeftEyeY, int positionRightEyeX, int positionRightEyeY);
	private native ExtractionResult nExtractNextSmart(long ptr, int imageFormat, byte[] imageBufferArray, int imageWidth, int imageHeight, int rotation);
	private native ExtractionResult[] nDetectN(long ptr, long image);
	private native ExtractionResult nExtractNextSmartN(long ptr, long image);
	private native LivenessResult nEvaluateLiveness(long ptr, byte[][] imageBufferArray, int imageFormat, int imageWidth, int imageHeight, int rotation, long livenessTimerDiagnosticHandler, byte[] livenessReferenceTemplate);
	private native LivenessResult nEvaluateLivenessN(long ptr, long[] imagesPtr, long livenessTimerDiagnosticHandler, byte[] livenessReferenceTemplate);
	private static native String nGetVersion();
	private native TemplateInfo nEvaluateTemplates(long ptr, byte[][] templatesData);
}
