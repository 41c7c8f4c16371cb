/*
 * Converts a UserObjectVO to and from an Android Parcel, acting as the ParcelWrapper that Parceler
 * expects. A leading int marks the value as null (-1) or present (1). A present value is followed
 * by the item id and object id strings, which the reading side feeds into a new UserObjectVO.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class UserObjectVO$$Parcelable implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.UserObjectVO> {

    private com.belrazo.binder.ui.vo.UserObjectVO wrapped;

    /**
     * Static creator that Android uses to turn a parcel back into this wrapper; both of its
     * methods delegate straight to a constructor or to array allocation.
     */
    public static final com.belrazo.binder.ui.vo.UserObjectVO$$Parcelable.UserObjectVOParcelableCreator CREATOR = new com.belrazo.binder.ui.vo.UserObjectVO$$Parcelable.UserObjectVOParcelableCreator();

    public static final class UserObjectVOParcelableCreator implements Parcelable.Creator<com.belrazo.binder.ui.vo.UserObjectVO$$Parcelable> {

        @Override
        public com.belrazo.binder.ui.vo.UserObjectVO$$Parcelable createFromParcel(Parcel parcel) {
            return new com.belrazo.binder.ui.vo.UserObjectVO$$Parcelable(parcel);
        }

        @Override
        public com.belrazo.binder.ui.vo.UserObjectVO$$Parcelable[] newArray(int size) {
            return new com.belrazo.binder.ui.vo.UserObjectVO$$Parcelable[size];
        }
    }
    
    public UserObjectVO$$Parcelable(Parcel parcel) {
        com.belrazo.binder.ui.vo.UserObjectVO value;
        // The marker is compared against -1 only, so a marker of 0 would still be read as a
        // present value.
        if (parcel.readInt() == -1) {
            value = null;
        } else  {
            value = readUserObjectVO(parcel);
        }
        wrapped = value;
    }
    
    /**
     * Stores the given object, possibly null, for a later writeToParcel.
     */
    public UserObjectVO$$Parcelable(com.belrazo.binder.ui.vo.UserObjectVO object) {
        wrapped = object;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // This null check and the -1 test in the Parcel constructor must stay paired.
        if (wrapped == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            writeUserObjectVO(wrapped, parcel, flags);
        }
    }

    private com.belrazo.binder.ui.vo.UserObjectVO readUserObjectVO(Parcel parcel) {
        com.belrazo.binder.ui.vo.UserObjectVO userObjectVO;
        userObjectVO = new com.belrazo.binder.ui.vo.UserObjectVO();
        userObjectVO.setItemId((java.lang.String)parcel.readString());
        userObjectVO.setObjectId((java.lang.String)parcel.readString());
        com.belrazo.binder.ui.vo.UserObjectVO result = userObjectVO;
        return result;
    }

    private void writeUserObjectVO(com.belrazo.binder.ui.vo.UserObjectVO source, Parcel parcel, int flags) {
        // Written in the order readUserObjectVO reads: item id, then object id.
        parcel.writeString((java.lang.String)source.getItemId());
        parcel.writeString((java.lang.String)source.getObjectId());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public com.belrazo.binder.ui.vo.UserObjectVO getParcel() {
        return wrapped;
    }
}
