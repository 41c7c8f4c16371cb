/*
 * Lets Parceler's Parcels.wrap and unwrap, as used by RepeatEndFragment, carry a RepeatEntity
 * through a Bundle. writeToParcel writes a presence marker, -1 for null and 1 otherwise, then the
 * entity's fields. The Parcel constructor reads them back in the same order: end date, end type,
 * day list, frequency type, interval. Any change to that order must be made on both sides, or
 * every later value is misread.
 */
package com.belrazo.binder.ui.calendar;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

import org.parceler.ParcelWrapper;

public class RepeatEntity$$Parcelable
        implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.calendar.RepeatEntity> {

    private com.belrazo.binder.ui.calendar.RepeatEntity entity;

    public static final ParcelCreator CREATOR = new ParcelCreator();

    public RepeatEntity$$Parcelable(Parcel parcel) {
        // The marker decides between a null entity and reading its fields.
        entity = (parcel.readInt() == -1) ? null : readEntity(parcel);
    }

    public RepeatEntity$$Parcelable(com.belrazo.binder.ui.calendar.RepeatEntity repeatEntity) {
        entity = repeatEntity;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        if (entity == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            writeEntity(entity, parcel, flags);
        }
    }

    private com.belrazo.binder.ui.calendar.RepeatEntity readEntity(Parcel parcel) {
        java.util.List<String> list;
        com.belrazo.binder.ui.calendar.RepeatEntity repeatEntity =
                new com.belrazo.binder.ui.calendar.RepeatEntity();
        repeatEntity.setEndDate((Date) parcel.readSerializable());
        repeatEntity.setEndType(parcel.readInt());
        // A size of -1 means a null list; getSelectDays later replaces null with an empty list.
        int size = parcel.readInt();
        if (size < 0) {
            list = null;
        } else {
            list = new ArrayList<>();
            // Reads exactly size strings, matching the loop in writeEntity.
            for (int i = 0; i <= size - 1; i++) {
                list.add(parcel.readString());
            }
        }
        repeatEntity.setSelectDays(list);
        repeatEntity.setFreqType(parcel.readInt());
        // The interval was written through getInterval, so a stored 0 comes back as 1.
        repeatEntity.setInterval(parcel.readInt());
        return repeatEntity;
    }

    private void writeEntity(com.belrazo.binder.ui.calendar.RepeatEntity repeatEntity,
                             Parcel parcel,
                             int flags) {
        // writeSerializable also accepts a null end date, which reads back as null.
        parcel.writeSerializable(repeatEntity.getEndDate());
        parcel.writeInt(repeatEntity.getEndType());
        if (repeatEntity.getSelectDays() == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(repeatEntity.getSelectDays().size());
            for (String item :
                    repeatEntity.getSelectDays()) {
                parcel.writeString(item);
            }
        }
        parcel.writeInt(repeatEntity.getFreqType());
        parcel.writeInt(repeatEntity.getInterval());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public com.belrazo.binder.ui.calendar.RepeatEntity getParcel() {
        return entity;
    }

    /**
     * Creator that Android uses to rebuild the wrapper from a Parcel.
     */
    public static final class ParcelCreator
            implements Parcelable.Creator<com.belrazo.binder.ui.calendar.RepeatEntity$$Parcelable> {

        @Override
        public com.belrazo.binder.ui.calendar.RepeatEntity$$Parcelable createFromParcel(Parcel parcel) {
            return new com.belrazo.binder.ui.calendar.RepeatEntity$$Parcelable(parcel);
        }

        @Override
        public com.belrazo.binder.ui.calendar.RepeatEntity$$Parcelable[] newArray(int size) {
            return new com.belrazo.binder.ui.calendar.RepeatEntity$$Parcelable[size];
        }
    }
}
