/*
 * Wraps a BizGroupUnitVO so Android can pass it through a Parcel. The parcel holds an int flag
 * first, -1 for null and 1 otherwise, followed by the item id and then the object id as strings.
 * The parcel-reading constructor undoes writeToParcel step by step in the same order. The static
 * CREATOR rebuilds a wrapper from a parcel, and getParcel hands back the wrapped value.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class BizGroupUnitVO$$Parcelable implements Parcelable, ParcelWrapper<BizGroupUnitVO> {

    private BizGroupUnitVO bizGroupUnitVO$$0;

    public BizGroupUnitVO$$Parcelable(Parcel parcel$$2) {
        // The flag must be read before any field, because writeToParcel writes it first; on -1 no
        // strings follow and the wrapped value stays null.
        this.bizGroupUnitVO$$0 = parcel$$2.readInt() == -1 ? null : readcom_belrazo_binder_ui_vo_BizGroupUnitVO(parcel$$2);
    }

    public BizGroupUnitVO$$Parcelable(BizGroupUnitVO bizGroupUnitVO$$2) {
        this.bizGroupUnitVO$$0 = bizGroupUnitVO$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        if (bizGroupUnitVO$$0 == null) {
            parcel$$0.writeInt(-1);
        } else {
            parcel$$0.writeInt(1);
            writecom_belrazo_binder_ui_vo_BizGroupUnitVO(bizGroupUnitVO$$0, parcel$$0, flags);
        }
    }

    private BizGroupUnitVO readcom_belrazo_binder_ui_vo_BizGroupUnitVO(Parcel parcel$$1) {
        BizGroupUnitVO bizGroupUnitVO$$1 = new BizGroupUnitVO();
        // Reads must follow the write order, item id then object id, or the two ids come back
        // swapped.
        bizGroupUnitVO$$1.setItemId(parcel$$1.readString());
        bizGroupUnitVO$$1.setObjectId(parcel$$1.readString());
        return bizGroupUnitVO$$1;
    }

    private void writecom_belrazo_binder_ui_vo_BizGroupUnitVO(BizGroupUnitVO bizGroupUnitVO$$1, Parcel parcel$$1, int flags) {
        parcel$$1.writeString(bizGroupUnitVO$$1.getItemId());
        parcel$$1.writeString(bizGroupUnitVO$$1.getObjectId());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public BizGroupUnitVO getParcel() {
        return bizGroupUnitVO$$0;
    }

    /**
     * Android finds the creator through this public static field named CREATOR when it unparcels
     * the wrapper.
     */
    public static final ParcelableCreator CREATOR = new ParcelableCreator();

    public static final class ParcelableCreator implements Parcelable.Creator<BizGroupUnitVO$$Parcelable> {
        @Override
        public BizGroupUnitVO$$Parcelable createFromParcel(Parcel parcel$$3) {
            return new BizGroupUnitVO$$Parcelable(parcel$$3);
        }

        @Override
        public BizGroupUnitVO$$Parcelable[] newArray(int size) {
            return new BizGroupUnitVO$$Parcelable[size];
        }
    }

}
