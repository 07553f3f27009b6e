package com.zaldedor.sdk.library;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The UserControl class is a parcelable class was used to return an exception whe using an intent.
 *
 */
public class UserControlException extends RuntimeException implements Parcelable {
    private static final long serialVersionUID = 1L;
    /**
     * Only _message and _exceptionType cross a parcel. The cause and stack trace are never
     * written.
     */
    private String _message;
    private UserControlExceptionType _exceptionType;

    public UserControlException() {
    }

    /**
     * Instantiates a new UserControl.
     *
     * @param message the message
     */
    public UserControlException(String message) {
        super(message);
        _message = message;
    }

    /**
     * Instantiates a new UserControl.
     *
     * @param message the message
     * @param t       the t
     */
    public UserControlException(String message, Throwable t) {
        super(message, t);
        _message = message;
    }

    /**
     * Instantiates a new UserControl.
     *
     * @param type        the type
     */
    public UserControlException(UserControlExceptionType type) {
        // This constructor leaves _message null, and writeString accepts null.
        _exceptionType = type;
    }

    /**
     * Gets exception type.
     *
     * @return the exception type
     */
    public UserControlExceptionType getExceptionType() {
        return this._exceptionType;
    }


    public static final Parcelable.Creator<UserControlException> CREATOR = new Parcelable.Creator<UserControlException>() {

        public UserControlException[] newArray(int size) {
            return new UserControlException[size];
        }

        public UserControlException createFromParcel(Parcel source) {
            UserControlException toReturn;
            toReturn = new UserControlException(source.readString());
            int typeFlag = source.readInt();
            // A flag of 1 means a type code follows. Any other flag means no code was written, so
            // nothing more is read.
            if (typeFlag == 1)
                                toReturn._exceptionType = UserControlExceptionType.getEnum(source.readInt());
            else
            {
                                toReturn._exceptionType = null;
            }
            return toReturn;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match createFromParcel: message string, then presence flag, then type
        // code.
        dest.writeString(_message);
        if(_exceptionType != null) {
            dest.writeInt(1);
            dest.writeInt(UserControlExceptionType.getValue(_exceptionType));
        }
        else {
            dest.writeInt(0);
        }
    }
}
