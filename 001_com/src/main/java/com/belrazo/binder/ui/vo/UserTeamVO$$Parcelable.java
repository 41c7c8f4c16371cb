/*
 * Moves a UserTeamVO across an Android Parcel as a ParcelWrapper whose getParcel returns the held
 * value. Its parcel form is a presence int followed, only when the value is present, by the item
 * id and object id strings. The Parcel constructor decodes exactly that shape.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class UserTeamVO$$Parcelable implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.UserTeamVO> {

    private com.belrazo.binder.ui.vo.UserTeamVO wrapped;

    /**
     * Public static creator that Android requires; createFromParcel runs the Parcel constructor.
     */
    public static final com.belrazo.binder.ui.vo.UserTeamVO$$Parcelable.UserTeamVOParcelableCreator CREATOR = new com.belrazo.binder.ui.vo.UserTeamVO$$Parcelable.UserTeamVOParcelableCreator();

    public static final class UserTeamVOParcelableCreator implements Parcelable.Creator<com.belrazo.binder.ui.vo.UserTeamVO$$Parcelable> {

        @Override
        public com.belrazo.binder.ui.vo.UserTeamVO$$Parcelable createFromParcel(Parcel parcel) {
            return new com.belrazo.binder.ui.vo.UserTeamVO$$Parcelable(parcel);
        }

        @Override
        public com.belrazo.binder.ui.vo.UserTeamVO$$Parcelable[] newArray(int size) {
            return new com.belrazo.binder.ui.vo.UserTeamVO$$Parcelable[size];
        }
    }
    
    public UserTeamVO$$Parcelable(Parcel parcel) {
        com.belrazo.binder.ui.vo.UserTeamVO value;
        // -1 restores null; every other value leads to readUserTeamVO consuming two strings.
        if (parcel.readInt() == -1) {
            value = null;
        } else  {
            value = readUserTeamVO(parcel);
        }
        wrapped = value;
    }
    
    public UserTeamVO$$Parcelable(com.belrazo.binder.ui.vo.UserTeamVO object) {
        wrapped = object;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        if (wrapped == null) {
            parcel.writeInt(-1);
        } else {
            // Writes 1 before the body so the reader knows two strings follow.
            parcel.writeInt(1);
            writeUserTeamVO(wrapped, parcel, flags);
        }
    }

    private com.belrazo.binder.ui.vo.UserTeamVO readUserTeamVO(Parcel parcel) {
        com.belrazo.binder.ui.vo.UserTeamVO userTeamVO;
        // Each read creates a new UserTeamVO; the item id is set before the object id to match the
        // write order.
        userTeamVO = new com.belrazo.binder.ui.vo.UserTeamVO();
        userTeamVO.setItemId((java.lang.String)parcel.readString());
        userTeamVO.setObjectId((java.lang.String)parcel.readString());
        com.belrazo.binder.ui.vo.UserTeamVO result = userTeamVO;
        return result;
    }

    private void writeUserTeamVO(com.belrazo.binder.ui.vo.UserTeamVO source, Parcel parcel, int flags) {
        // Nothing but the two ids is written, so any other state on the object is not kept across
        // the parcel.
        parcel.writeString((java.lang.String)source.getItemId());
        parcel.writeString((java.lang.String)source.getObjectId());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public com.belrazo.binder.ui.vo.UserTeamVO getParcel() {
        return wrapped;
    }
}
