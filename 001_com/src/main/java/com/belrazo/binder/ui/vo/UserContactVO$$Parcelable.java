/*
 * Parcels a UserContactVO for Android by writing an int marker and, when the value is present, its
 * item id and object id strings. getParcel returns whatever the wrapper holds, whether it came
 * from the object constructor or was read from a parcel.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class UserContactVO$$Parcelable implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.UserContactVO> {

    private com.belrazo.binder.ui.vo.UserContactVO wrapped;

    /**
     * Android reads this public static field to recreate the wrapper; newArray returns an array of
     * nulls of the given size.
     */
    public static final com.belrazo.binder.ui.vo.UserContactVO$$Parcelable.UserContactVOParcelableCreator CREATOR = new com.belrazo.binder.ui.vo.UserContactVO$$Parcelable.UserContactVOParcelableCreator();

    public static final class UserContactVOParcelableCreator implements Parcelable.Creator<com.belrazo.binder.ui.vo.UserContactVO$$Parcelable> {

        @Override
        public com.belrazo.binder.ui.vo.UserContactVO$$Parcelable createFromParcel(Parcel parcel) {
            return new com.belrazo.binder.ui.vo.UserContactVO$$Parcelable(parcel);
        }

        @Override
        public com.belrazo.binder.ui.vo.UserContactVO$$Parcelable[] newArray(int size) {
            return new com.belrazo.binder.ui.vo.UserContactVO$$Parcelable[size];
        }
    }
    
    public UserContactVO$$Parcelable(Parcel parcel) {
        com.belrazo.binder.ui.vo.UserContactVO value;
        // The marker read here decides the outcome: -1 yields a null contact, and anything else
        // reads two strings next.
        if (parcel.readInt() == -1) {
            value = null;
        } else  {
            value = readUserContactVO(parcel);
        }
        wrapped = value;
    }
    
    /**
     * Keeps the reference as given, null included; writeToParcel handles the null case.
     */
    public UserContactVO$$Parcelable(com.belrazo.binder.ui.vo.UserContactVO object) {
        wrapped = object;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        if (wrapped == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            writeUserContactVO(wrapped, parcel, flags);
        }
    }

    private com.belrazo.binder.ui.vo.UserContactVO readUserContactVO(Parcel parcel) {
        com.belrazo.binder.ui.vo.UserContactVO userContactVO;
        // The object is filled through setItemId and then setObjectId, the same order in which the
        // strings were written.
        userContactVO = new com.belrazo.binder.ui.vo.UserContactVO();
        userContactVO.setItemId((java.lang.String)parcel.readString());
        userContactVO.setObjectId((java.lang.String)parcel.readString());
        com.belrazo.binder.ui.vo.UserContactVO result = userContactVO;
        return result;
    }

    private void writeUserContactVO(com.belrazo.binder.ui.vo.UserContactVO source, Parcel parcel, int flags) {
        // Only the two ids are written, item id then object id. Changing the order here requires
        // the same change in readUserContactVO.
        parcel.writeString((java.lang.String)source.getItemId());
        parcel.writeString((java.lang.String)source.getObjectId());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public com.belrazo.binder.ui.vo.UserContactVO getParcel() {
        return wrapped;
    }
}
