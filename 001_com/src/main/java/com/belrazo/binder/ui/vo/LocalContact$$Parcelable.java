/*
 * Moves a LocalContact through an Android Parcel. A leading int marks null (-1) or present (1),
 * followed by name, invited as an int, phoneNum and email, which readLocalContact reads back in
 * that order. phonePairs is not written, so a rebuilt contact starts with the empty list from its
 * constructor. CREATOR rebuilds wrappers for the platform, and getParcel returns the contact.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class LocalContact$$Parcelable
    implements Parcelable, ParcelWrapper<LocalContact>
{

    private LocalContact localContact;
    public final static LocalContactCreator CREATOR = new LocalContactCreator();

    public LocalContact$$Parcelable(Parcel parcel) {
        localContact = ((parcel .readInt() == -1)?null:readLocalContact(parcel));
    }

    public LocalContact$$Parcelable(LocalContact localContact) {
        this.localContact = localContact;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        if (localContact == null) {
            parcel .writeInt(-1);
        } else {
            parcel .writeInt(1);
            writeLocalContact(localContact, parcel, flags);
        }
    }

    private LocalContact readLocalContact(Parcel parcel) {
        LocalContact result = new LocalContact();
        result .setName(parcel .readString());
        boolean invited;
        // 1 means invited; any other value reads as false.
        if(parcel .readInt()==1) {
            invited = true;
        } else {
            invited = false;
        }
        result .setInvited(invited);
        result .setPhoneNum(parcel .readString());
        result .setEmail(parcel .readString());
        return result;
    }

    /**
     * The order name, invited, phoneNum, email must match readLocalContact; flags is unused.
     */
    private void writeLocalContact(LocalContact value, Parcel parcel, int flags) {
        parcel .writeString(value .getName());
        parcel .writeInt(value .isInvited()?1 :0);
        parcel .writeString(value .getPhoneNum());
        parcel .writeString(value .getEmail());
    }

    @Override
    public int describeContents() {
        return  0;
    }

    @Override
    public LocalContact getParcel() {
        return localContact;
    }

    public static final class LocalContactCreator
        implements Parcelable.Creator<LocalContact$$Parcelable>
    {


        @Override
        public LocalContact$$Parcelable createFromParcel(Parcel parcel) {
            return new LocalContact$$Parcelable(parcel);
        }

        @Override
        public LocalContact$$Parcelable[] newArray(int size) {
            return new LocalContact$$Parcelable[size] ;
        }


    }

}
