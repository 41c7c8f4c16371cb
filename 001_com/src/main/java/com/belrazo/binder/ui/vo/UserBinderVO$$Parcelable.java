/*
 * Wraps a UserBinderVO so it can pass through an Android Parcel, implementing Parceler's
 * ParcelWrapper so that getParcel hands back the wrapped object. Writing puts a marker int first,
 * -1 for null or 1 otherwise, then the item id and object id strings. Reading checks the marker
 * and rebuilds a fresh UserBinderVO through its setters.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class UserBinderVO$$Parcelable implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.UserBinderVO> {

    private com.belrazo.binder.ui.vo.UserBinderVO wrapped;

    /**
     * Android finds this static CREATOR by name to rebuild the wrapper from a parcel.
     */
    public static final com.belrazo.binder.ui.vo.UserBinderVO$$Parcelable.UserBinderVOParcelableCreator CREATOR = new com.belrazo.binder.ui.vo.UserBinderVO$$Parcelable.UserBinderVOParcelableCreator();

    public static final class UserBinderVOParcelableCreator implements Parcelable.Creator<com.belrazo.binder.ui.vo.UserBinderVO$$Parcelable> {

        @Override
        public com.belrazo.binder.ui.vo.UserBinderVO$$Parcelable createFromParcel(Parcel parcel) {
            return new com.belrazo.binder.ui.vo.UserBinderVO$$Parcelable(parcel);
        }

        @Override
        public com.belrazo.binder.ui.vo.UserBinderVO$$Parcelable[] newArray(int size) {
            return new com.belrazo.binder.ui.vo.UserBinderVO$$Parcelable[size];
        }
    }
    
    public UserBinderVO$$Parcelable(Parcel parcel) {
        com.belrazo.binder.ui.vo.UserBinderVO value;
        // Only -1 means null; any other marker is taken as a present value.
        if (parcel.readInt() == -1) {
            value = null;
        } else  {
            value = readUserBinderVO(parcel);
        }
        wrapped = value;
    }
    
    public UserBinderVO$$Parcelable(com.belrazo.binder.ui.vo.UserBinderVO object) {
        wrapped = object;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        if (wrapped == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            writeUserBinderVO(wrapped, parcel, flags);
        }
    }

    private com.belrazo.binder.ui.vo.UserBinderVO readUserBinderVO(Parcel parcel) {
        com.belrazo.binder.ui.vo.UserBinderVO userBinderVO;
        // Builds a new instance and fills it in the same order the writer used: item id, then
        // object id.
        userBinderVO = new com.belrazo.binder.ui.vo.UserBinderVO();
        userBinderVO.setItemId((java.lang.String)parcel.readString());
        userBinderVO.setObjectId((java.lang.String)parcel.readString());
        com.belrazo.binder.ui.vo.UserBinderVO result = userBinderVO;
        return result;
    }

    private void writeUserBinderVO(com.belrazo.binder.ui.vo.UserBinderVO source, Parcel parcel, int flags) {
        // The order must stay item id then object id to match readUserBinderVO. Only these two
        // values are carried, so nothing else on the object survives the trip.
        parcel.writeString((java.lang.String)source.getItemId());
        parcel.writeString((java.lang.String)source.getObjectId());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public com.belrazo.binder.ui.vo.UserBinderVO getParcel() {
        return wrapped;
    }
}
