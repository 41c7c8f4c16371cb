/*
 * Carries an EntityVO across an Android Parcel. Writing puts a marker int first, -1 for a null
 * entity or 1 otherwise, then itemId and objectId as strings. The parcel constructor reads the
 * marker and, unless it is -1, the two strings in that same order. The nested CREATOR lets the
 * platform rebuild wrappers, and getParcel returns the wrapped entity.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class EntityVO$$Parcelable
    implements Parcelable, ParcelWrapper<EntityVO>
{

    private EntityVO entityVO;
    public final static EntityVOCreator CREATOR = new EntityVOCreator();

    public EntityVO$$Parcelable(Parcel parcel) {
        // Any marker other than -1 is treated as present, so reading must start exactly where
        // writeToParcel began.
        entityVO = ((parcel .readInt() == -1)?null:readEntityVO(parcel));
    }

    public EntityVO$$Parcelable(EntityVO entityVO) {
        this.entityVO = entityVO;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        if (entityVO == null) {
            parcel .writeInt(-1);
        } else {
            parcel .writeInt(1);
            writeEntityVO(entityVO, parcel, flags);
        }
    }

    private EntityVO readEntityVO(Parcel parcel) {
        EntityVO result = new EntityVO();
        result .setItemId(parcel .readString());
        result .setObjectId(parcel .readString());
        return result;
    }

    /**
     * Field order must stay in step with readEntityVO; flags is not used.
     */
    private void writeEntityVO(EntityVO value, Parcel parcel, int flags) {
        parcel .writeString(value .getItemId());
        parcel .writeString(value .getObjectId());
    }

    @Override
    public int describeContents() {
        return  0;
    }

    @Override
    public EntityVO getParcel() {
        return entityVO;
    }

    public static final class EntityVOCreator
        implements Parcelable.Creator<EntityVO$$Parcelable>
    {


        @Override
        public EntityVO$$Parcelable createFromParcel(Parcel parcel) {
            return new EntityVO$$Parcelable(parcel);
        }

        @Override
        public EntityVO$$Parcelable[] newArray(int size) {
            return new EntityVO$$Parcelable[size] ;
        }


    }

}
