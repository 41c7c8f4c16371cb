/*
 * Holds a contact's name, email, one phone number, an invited flag and a list of phone and type
 * pairs. Parceler bean serialization copies the first four through their accessors, and Invitee
 * reads the name and email.
 */
package com.belrazo.binder.ui.vo;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcel;

/**
 * To redefine local contacts for contact select process.
 */
@Parcel(Parcel.Serialization.BEAN)
public class LocalContact {
    private String name;
    private String email;
    private String phoneNum;

    private boolean invited;

    /**
     * Created empty by the constructor; it has no accessor here and is not carried through the
     * parcel wrapper.
     */
    private List<PhonePair> phonePairs;

    /**
     * Plain holder of a phone string and an int type, both public and set in the constructor.
     */
    public static class PhonePair {
        public String phone;
        public int type;

        public PhonePair(String phone, int type) {
            this.phone = phone;
            this.type = type;
        }
    }

    public LocalContact() {
        phonePairs = new ArrayList<>();
    }

    public String getName() {
        return name;
    }

    public void setName(String displayName) {
        this.name = displayName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public boolean isInvited() {
        return invited;
    }

    public void setInvited(boolean invited) {
        this.invited = invited;
    }
}
