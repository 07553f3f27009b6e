package com.zaldedor.sdk.library;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldedor.sdk.extractor.FinalDiagnostic;
import com.zaldedor.sdk.extractor.LivenessDiagnostic;

import java.util.List;

/**
 * The UCResult class is a parcelable class was used in order to return result parameters to an intent.
 *
 */
public class UCResult implements Parcelable {

    private byte[] _template;
    private FinalDiagnostic _finalDiagnostic;
    private LivenessDiagnostic _livenessDiagnostic;
    private UserControlException _exception;

    /**
     * Gets final diagnostic.
     *
     * @return the final diagnostic
     */
    public FinalDiagnostic getFinalDiagnostic() {
        return _finalDiagnostic;
    }

    /**
     * Gets template.
     *
     * @return the template
     */
    public byte[] getTemplate() {
        return _template;
    }

    /**
     * Gets liveness diagnostic.
     *
     * @return the liveness diagnostic
     */
    public LivenessDiagnostic getLivenessDiagnostic() {
        return _livenessDiagnostic;
    }

    public UCResult() {
    }

    /**
     * Instantiates a new UserControl result.
     *
     * @param result the result parameters
     */
    public UCResult(FinalDiagnostic result, byte[] template, LivenessDiagnostic livenessDiagnostic) {
        _finalDiagnostic = result;
        _template = template;
        _livenessDiagnostic = livenessDiagnostic;
    }

    /**
     * Instantiates a new UserControl result (exception result).
     *
     * @param exception the exception
     */
    public UCResult(UserControlException exception) {
        // An exception result leaves the template and both diagnostics null, so all three are
        // written with a 0 flag.
        _exception = exception;
    }

    /**
     * The image goes into the process-wide Singleton, not into this object. Images are therefore
     * never parcelled with the result.
     */
    public void addImage(FPhiImage image) {
        Singleton.getInstance().addImage(image);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each field is written as a 0/1 presence flag, then its value if the flag is 1.
        // createFromParcel reads them in this same order: template, final diagnostic, liveness
        // diagnostic, exception. Changing the order here without changing it there misreads every
        // later field.
        if (_template != null) {
            dest.writeInt(1);
            // The length goes ahead of the array so the reader can allocate a buffer of exactly
            // that size. Parcel.readByteArray(byte[]) requires the destination length to match the
            // one it wrote.
            int lenght = _template.length;
            dest.writeInt(lenght);
            dest.writeByteArray(_template);
        } else {
            dest.writeInt(0);
        }
        if (_finalDiagnostic != null) {
            dest.writeInt(1);
            dest.writeInt(FinalDiagnostic.getValue(_finalDiagnostic));
        } else {
            dest.writeInt(0);
        }
        if (_livenessDiagnostic != null) {
            dest.writeInt(1);
            dest.writeInt(LivenessDiagnostic.getValue(_livenessDiagnostic));
        } else {
            dest.writeInt(0);
        }

        if (_exception != null) {
            dest.writeInt(1);
            dest.writeParcelable(_exception,flags);
        } else {
            dest.writeInt(0);
        }
    }

    public static final Parcelable.Creator<UCResult> CREATOR = new Parcelable.Creator<UCResult>() {

        public UCResult[] newArray(int size) {
            return new UCResult[size];
        }

        public UCResult createFromParcel(Parcel source) {
            UCResult toReturn;
            toReturn = new UCResult();
            // A flag of 0 skips the value and leaves the field null, matching the null branches in
            // writeToParcel.
            int templateFlag = source.readInt();
            if (templateFlag != 0) {
                int lenght = source.readInt();
                byte[] tempTemplate = new byte[lenght];
                source.readByteArray(tempTemplate);
                toReturn._template = tempTemplate;
            }
            if (source.readInt() != 0) {
                toReturn._finalDiagnostic = FinalDiagnostic.getEnum(source.readInt());
            }
            if (source.readInt() != 0) {
                toReturn._livenessDiagnostic = LivenessDiagnostic.getEnum(source.readInt());
            }
            if (source.readInt() != 0) {
                toReturn._exception = source.readParcelable(UserControlException.class.getClassLoader());
            }
            return toReturn;
        }
    };

    /**
     * Gets images.
     *
     * @return the images
     */
    public List<FPhiImage> getImages() {
        // Returns whatever the shared Singleton holds now. The activity resets that list at the
        // start of each capture session.
        return Singleton.getInstance().getImageList();
    }

    /**
     * Gets the exception (when an error occurs while the UserControl is active)
     *
     * @return the exception
     */
    public UserControlException getException() {
        return _exception;
    }

    /**
     * Sets the exception (if it is required).
     *
     * @param exception the exception
     */
    public void setException(UserControlException exception) {
        _exception = exception;
    }
}
