package com.zaldedor.sdk.extractor;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.zaldedor.sdk.imaging.Rectangle;

/** 
 * Clase para guardar los resultados obtenidos a partir de la informacion procesada por el Extractor
 */
public class ExtractionResult implements Parcelable {
	static {
		System.loadLibrary("FPhi.Extractor");
	}

	/** Interfaz "Parcelable.Creator" */
	public static final Parcelable.Creator<ExtractionResult> CREATOR = new Parcelable.Creator<ExtractionResult>() {
		@Override
		public ExtractionResult[] newArray(int size) {
			return new ExtractionResult[size];
		}

		@Override
		public ExtractionResult createFromParcel(Parcel parcel) {
			ExtractionResult o = null;

			try {
				o = new ExtractionResult(parcel);
			} catch (ExtractorException e) {
				e.printStackTrace();
			}

			return o;
		}
	};

	/** Constructor. */
	public ExtractionResult() {
		ptr = nCreate();
	}

	/** Constructor. 
	 * @param ptrNativo Puntero al objeto nativo subyacente 
	 */
	public ExtractionResult(long ptrNativo) {
		ptr = ptrNativo;
	}

	/////////////////////////////////////////
	// PARCELABLE
	/////////////////////////////////////////
	/**
	 * Constructor.
	 * 
	 * @param source
	 *            Origen de datos
	 * @throws ExtractorException
	 */
	public ExtractionResult(Parcel source) throws ExtractorException {
		if (source == null)
			throw new NullPointerException();

		ptr = nCreate();

		if (source.readInt() != 0) {
			setFace(new Rect(source.readInt(), source.readInt(), source.readInt(), source.readInt()));
		}

		setFaceAvailable(source.readInt() == 1);

		setFinalDiagnostic(FinalDiagnostic.values()[source.readInt()]);

		if (source.readInt() != 0) {
			setLeftEye(new Point(source.readInt(), source.readInt()));
		}

		setLeftEyeAvailable(source.readInt() == 1);

		if (source.readInt() != 0) {
			setRightEye(new Point(source.readInt(), source.readInt()));
		}

		setRightEyeAvailable(1 == source.readInt());

		setSampleDiagnostic(SampleDiagnostic.values()[source.readInt()]);

		setValidPatterns(source.readInt());

		if (getFinalDiagnostic() == FinalDiagnostic.TemplateCreated) {
			int templateLength = source.readInt();
			if (templateLength > 0) {
				byte[] templateArray = new byte[templateLength];
				source.readByteArray(templateArray);
				setTemplate(templateArray);
			}
			else
				setTemplate(null);
		}

		setLivenessDiagnostic(LivenessDiagnostic.values()[source.readInt()]);

		TemplateInfo templateInfo = new TemplateInfo();
		templateInfo.setEyeGlassesScore(source.readFloat());
		templateInfo.setTemplateScore(source.readFloat());
		setTemplateInfo(templateInfo);
	}

	/****************************
	 * REGION NATIVOS
	 ****************************/
	private long ptr;

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#finalize()
	 */
	@Override
	protected void finalize() throws Throwable {
		nDestroy(ptr);
		super.finalize();
	}

	private native long nCreate();

	private native void nDestroy(long ptr);

	private native Rectangle nGetFace(long ptr);

	private native boolean nGetFaceAvailable(long ptr);

	private native int nGetFinalDiagnostic(long ptr);

	private native com.zaldedor.sdk.imaging.Point nGetLeftEye(long ptr);

	private native boolean nGetLeftEyeAvailable(long ptr);

	private native com.zaldedor.sdk.imaging.Point nGetRightEye(long ptr);

	private native boolean nGetRightEyeAvailable(long ptr);

	private native int nGetSampleDiagnostic(long ptr);

	private native byte[] nGetTemplate(long ptr);

	private native int nGetValidPatterns(long ptr);

	private native int nGetLivenessDiagnostic(long ptr);

	private native TemplateInfo nGetTemplateInfo(long ptr);

	private native void nSetFace(long ptr, Rectangle face);

	private native void nSetFaceAvailable(long ptr, boolean available);

	private native void nSetFinalDiagnostic(long ptr, int diagnostic);

	private native void nSetLeftEye(long ptr, com.zaldedor.sdk.imaging.Point eye);

	private native void nSetLeftEyeAvailable(long ptr, boolean available);

	private native void nSetRightEye(long ptr, com.zaldedor.sdk.imaging.Point eye);

	private native void nSetRightEyeAvailable(long ptr, boolean available);

	private native void nSetSampleDiagnostic(long ptr, int diagnostic);

	private native void nSetTemplate(long ptr, byte[] template);

	private native void nSetValidPatterns(long ptr, int patterns);

	private native void nSetLivenessDiagnostic(long ptr, int diagnostic);

	private native void nSetTemplateInfo(long ptr, long templateInfoPtr);

	/****************************
	 * FIN REGION NATIVOS
	 ****************************/
	/**
	 * Metodo para obtener la region de la cara en la imagen procesada
	 * 
	 * @return Rectangulo con la cara de la imagen
	 */
	public Rect getFace() {
		Rectangle r = nGetFace(ptr);
		return (r == null ? null : new Rect(r.x, r.y, r.x + r.width, r.y + r.height));
	}

	/**
	 * Metodo para saber si la region de la cara esta disponible
	 * 
	 * @return True en el caso de disponer de region de la cara
	 */
	public boolean getFaceAvailable() {
		return nGetFaceAvailable(ptr);
	}

	/**
	 * Metodo para obtener el diagnostico final
	 * 
	 * @return Enumerador de tipo FinalDiagnostic con el dianostico final
	 * @throws ExtractorException
	 */
	public FinalDiagnostic getFinalDiagnostic() throws ExtractorException {
		return FinalDiagnostic.getEnum(nGetFinalDiagnostic(ptr));
	}

	/**
	 * Metodo punto con las coordenadas del ojo izquierdo
	 * 
	 * @return Punto izquierdo
	 */
	public Point getLeftEye() {
		com.zaldedor.sdk.imaging.Point p = nGetLeftEye(ptr);
		return (p == null ? null : new Point(p.x, p.y));
	}

	/**
	 * Metodo para saber si el ojo izquierdo esta disponible
	 * 
	 * @return True en caso de estarlo
	 */
	public boolean getLeftEyeAvailable() {
		return nGetLeftEyeAvailable(ptr);
	}

	/**
	 * Metodo punto con las coordenadas del ojo derecho
	 * 
	 * @return Punto derecho
	 */
	public Point getRightEye() {
		com.zaldedor.sdk.imaging.Point p = nGetRightEye(ptr);
		return (p == null ? null : new Point(p.x, p.y));
	}

	/**
	 * Metodo para saber si el ojo derecho esta disponible
	 * 
	 * @return True en caso de estarlo
	 */
	public boolean getRightEyeAvailable() {
		return nGetRightEyeAvailable(ptr);
	}

	/**
	 * Metodo para obtener el diagnostico obtenido del procesado de la imagen
	 * 
	 * @return Enumerador de tipo SampleDiagnostic con el resultado del procesado
	 * @throws ExtractorException
	 */
	public SampleDiagnostic getSampleDiagnostic() throws ExtractorException {
		return SampleDiagnostic.getEnum(nGetSampleDiagnostic(ptr));
	}

	/**
	 * Metodo para obtener la plantilla resultante del proceso de deteccion
	 * 
	 * @return Array de bytes con la plantilla
	 */
	public byte[] getTemplate() {
		return nGetTemplate(ptr);
	}

	/**
	 * Metodo para obtener los patrones que se han procesado durante la ejecucion
	 * 
	 * @return Campo de bits con los diferentes patrones
	 */
	public int getValidPatterns() {
		return nGetValidPatterns(ptr);
	}

	/**
	 * Metodo para obtener el diagnostico de vida
	 * 
	 * @throws ExtractorException
	 */
	public LivenessDiagnostic getLivenessDiagnostic() throws ExtractorException {
		return LivenessDiagnostic.getEnum(nGetLivenessDiagnostic(ptr));
	}

	/**
	 * Metodo para obtener la informacion de la plantilla extraida
	 * 
	 * @throws ExtractorException
	 */
	public TemplateInfo getTemplateInfo() throws ExtractorException {
		TemplateInfo t = nGetTemplateInfo(ptr);
		TemplateInfo result = (t == null ? null : new TemplateInfo());
		if (result != null) {
			result.setEyeGlassesScore(t.getEyeGlassesScore());
			result.setTemplateScore(t.getTemplateScore());
		}
		return result;
	}

	public void setFace(Rect in) throws ExtractorException {
		if (in == null)
			throw new NullPointerException();
		Rectangle r = new Rectangle(in.left, in.top, in.width(), in.height());
		nSetFace(ptr, r);
	}

	public void setFaceAvailable(boolean in) {
		nSetFaceAvailable(ptr, in);
	}

	public void setFinalDiagnostic(FinalDiagnostic in) throws ExtractorException {
		if (in == null)
			throw new NullPointerException();
		nSetFinalDiagnostic(ptr, FinalDiagnostic.getValue(in));
	}

	public void setLeftEye(Point in) throws ExtractorException {
		if (in == null)
			throw new NullPointerException();
		com.zaldedor.sdk.imaging.Point p = new com.zaldedor.sdk.imaging.Point(in.x, in.y);
		nSetLeftEye(ptr, p);
	}

	public void setLeftEyeAvailable(boolean in) {
		nSetLeftEyeAvailable(ptr, in);
	}

	public void setRightEye(Point in) throws ExtractorException {
		if (in == null)
			throw new NullPointerException();
		com.zaldedor.sdk.imaging.Point p = new com.zaldedor.sdk.imaging.Point(in.x, in.y);
		nSetRightEye(ptr, p);
	}

	public void setRightEyeAvailable(boolean in) {
		nSetRightEyeAvailable(ptr, in);
	}

	public void setSampleDiagnostic(SampleDiagnostic in) throws ExtractorException {
		if (in == null)
			throw new NullPointerException();
		nSetSampleDiagnostic(ptr, SampleDiagnostic.getValue(in));
	}

	public void setTemplate(byte[] in) {
		nSetTemplate(ptr, in);
	}

	public void setValidPatterns(int in) {
		nSetValidPatterns(ptr, in);
	}

	public void setLivenessDiagnostic(LivenessDiagnostic in) throws ExtractorException {
		if (in == null)
			throw new NullPointerException();
		nSetLivenessDiagnostic(ptr, LivenessDiagnostic.getValue(in));
	}

	public void setTemplateInfo(TemplateInfo in) throws ExtractorException {
		if (in == null)
			throw new NullPointerException();
		nSetTemplateInfo(ptr, in.getPtr());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {

		if (dest == null)
			throw new NullPointerException();

		dest.writeInt(getFace() == null ? 0 : 1);
		if (getFace() != null) {
			dest.writeInt(getFace().left);
			dest.writeInt(getFace().top);
			dest.writeInt(getFace().right);
			dest.writeInt(getFace().bottom);
		}

		dest.writeInt(getFaceAvailable() ? 1 : 0);
		try {
			dest.writeInt(getFinalDiagnostic().ordinal());
		} catch (ExtractorException e) {
			e.printStackTrace();
		}

		dest.writeInt(getLeftEye() == null ? 0 : 1);
		if (getLeftEye() != null) {
			dest.writeInt(getLeftEye().x);
			dest.writeInt(getLeftEye().y);
		}

		dest.writeInt(getLeftEyeAvailable() ? 1 : 0);

		dest.writeInt(getRightEye() == null ? 0 : 1);
		if (getRightEye() != null) {
			dest.writeInt(getRightEye().x);
			dest.writeInt(getRightEye().y);
		}

		dest.writeInt(getRightEyeAvailable() ? 1 : 0);
		try {
			dest.writeInt(getSampleDiagnostic().ordinal());
		} catch (ExtractorException e) {

			e.printStackTrace();
		}

		dest.writeInt(getValidPatterns());

		try {
			if (getFinalDiagnostic() == FinalDiagnostic.TemplateCreated) {
				if (getTemplate() != null) {
					dest.writeInt(getTemplate().length);
					dest.writeByteArray(getTemplate());
				}
				else
					dest.writeInt(0);
			}
		} catch (ExtractorException e) {
			e.printStackTrace();
		}

		try {
			dest.writeInt(getLivenessDiagnostic().ordinal());
		} catch (ExtractorException e) {
			e.printStackTrace();
		}

		try {
			dest.writeFloat(getTemplateInfo().getEyeGlassesScore());
			dest.writeFloat(getTemplateInfo().getTemplateScore());
		} catch (ExtractorException e) {
			e.printStackTrace();

		}

	}

}
