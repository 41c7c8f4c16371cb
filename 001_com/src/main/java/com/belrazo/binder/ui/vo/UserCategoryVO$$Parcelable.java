/*
 * Lets a UserCategoryVO travel in an Android Parcel as Parceler's ParcelWrapper. The parcel form
 * is a presence int followed by the item id and object id strings. The Parcel constructor reverses
 * that, while the object constructor simply holds a value for writing.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class UserCategoryVO$$Parcelable implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.UserCategoryVO> {

    private com.belrazo.binder.ui.vo.UserCategoryVO wrapped;

    /**
     * Android looks this field up by name when unparcelling; createFromParcel delegates to the
     * Parcel constructor, and newArray allocates an empty array.
     */
    public static final com.belrazo.binder.ui.vo.UserCategoryVO$$Parcelable.UserCategoryVOParcelableCreator CREATOR = new com.belrazo.binder.ui.vo.UserCategoryVO$$Parcelable.UserCategoryVOParcelableCreator();

    public static final class UserCategoryVOParcelableCreator implements Parcelable.Creator<com.belrazo.binder.ui.vo.UserCategoryVO$$Parcelable> {

        @Override
        public com.belrazo.binder.ui.vo.UserCategoryVO$$Parcelable createFromParcel(Parcel parcel) {
            return new com.belrazo.binder.ui.vo.UserCategoryVO$$Parcelable(parcel);
        }

        @Override
        public com.belrazo.binder.ui.vo.UserCategoryVO$$Parcelable[] newArray(int size) {
            return new com.belrazo.binder.ui.vo.UserCategoryVO$$Parcelable[size];
        }
    }
    
    public UserCategoryVO$$Parcelable(Parcel parcel) {
        com.belrazo.binder.ui.vo.UserCategoryVO value;
        // A marker of -1 restores null; 1, or any value other than -1, goes on to read the two
        // strings.
        if (parcel.readInt() == -1) {
            value = null;
        } else  {
            value = readUserCategoryVO(parcel);
        }
        wrapped = value;
    }
    
    public UserCategoryVO$$Parcelable(com.belrazo.binder.ui.vo.UserCategoryVO object) {
        wrapped = object;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A null wrapped value writes only the -1 marker and no strings, so the reader must stop
        // after it.
        if (wrapped == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            writeUserCategoryVO(wrapped, parcel, flags);
        }
    }

    private com.belrazo.binder.ui.vo.UserCategoryVO readUserCategoryVO(Parcel parcel) {
        com.belrazo.binder.ui.vo.UserCategoryVO userCategoryVO;
        // A new object is filled through its setters rather than reusing any instance.
        userCategoryVO = new com.belrazo.binder.ui.vo.UserCategoryVO();
        userCategoryVO.setItemId((java.lang.String)parcel.readString());
        userCategoryVO.setObjectId((java.lang.String)parcel.readString());
        com.belrazo.binder.ui.vo.UserCategoryVO result = userCategoryVO;
        return result;
    }

    private void writeUserCategoryVO(com.belrazo.binder.ui.vo.UserCategoryVO source, Parcel parcel, int flags) {
        // Strings go out item id first and object id second, which readUserCategoryVO mirrors; no
        // other field is carried.
        parcel.writeString((java.lang.String)source.getItemId());
        parcel.writeString((java.lang.String)source.getObjectId());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public com.belrazo.binder.ui.vo.UserCategoryVO getParcel() {
        return wrapped;
    }
}
