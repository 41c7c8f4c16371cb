/*
 * Moves a GoogleContact through an Android Parcel. A leading int marks the contact as null (-1) or
 * present (1). After it come name, invited as an int and email, and readGoogleContact consumes
 * them in exactly that order. The nested CREATOR rebuilds wrappers from a parcel, and getParcel
 * returns the contact, which may be null.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class GoogleContact$$Parcelable
    implements Parcelable, ParcelWrapper<GoogleContact>
{

    private GoogleContact googleContact;
    public final static GoogleContactCreator CREATOR = new GoogleContactCreator();

    public GoogleContact$$Parcelable(Parcel parcel) {
        googleContact = ((parcel .readInt() == -1)?null:readGoogleContact(parcel));
    }

    public GoogleContact$$Parcelable(GoogleContact googleContact) {
        this.googleContact = googleContact;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        if (googleContact == null) {
            parcel .writeInt(-1);
        } else {
            parcel .writeInt(1);
            writeGoogleContact(googleContact, parcel, flags);
        }
    }

    private GoogleContact readGoogleContact(Parcel parcel) {
        GoogleContact result = new GoogleContact();
        result .setName(parcel .readString());
        boolean invited;
        // Written as 1 or 0; any value other than 1 reads back as false.
        if(parcel .readInt()==1) {
            invited = true;
        } else {
            invited = false;
        }
        result .setInvited(invited);
        result .setEmail(parcel .readString());
        return result;
    }

    /**
     * The order name, invited, email must match readGoogleContact, or later fields are read from
     * the wrong slots; flags is unused.
     */
    private void writeGoogleContact(GoogleContact value, Parcel parcel, int flags) {
        parcel .writeString(value .getName());
        parcel .writeInt(value .isInvited()?1 :0);
        parcel .writeString(value .getEmail());
    }

    @Override
    public int describeContents() {
        return  0;
    }

    @Override
    public GoogleContact getParcel() {
        return googleContact;
    }

    public static final class GoogleContactCreator
        implements Parcelable.Creator<GoogleContact$$Parcelable>
    {


        @Override
        public GoogleContact$$Parcelable createFromParcel(Parcel parcel) {
            return new GoogleContact$$Parcelable(parcel);
        }

        @Override
        public GoogleContact$$Parcelable[] newArray(int size) {
            return new GoogleContact$$Parcelable[size] ;
        }


    }

}
