/*
 * Holds invitee lists so they can travel in an Intent or Bundle as a Parcelable. writeToParcel
 * writes the four string lists in a fixed order. It then writes the org map as a Bundle of string
 * array lists keyed by org, and the Parcel constructor reads everything back in the same order.
 * Any list may be null. A null map is written as a null Bundle and comes back null.
 */
package com.belrazo.binder.model.vo;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The people invited somewhere: emails, user ids, team ids, unique ids and org member ids by org.
 */
public class InviteesVO implements Parcelable {
    public static final String KEY = "InviteesVO";

    private List<String> emails;
    private List<String> userIds;
    private List<String> teamIds;
    private List<String> uniqueIds;
    private Map<String, List<String>> orgIds;

    public InviteesVO() {
    }

    protected InviteesVO(Parcel in) {
        emails = in.createStringArrayList();
        userIds = in.createStringArrayList();
        teamIds = in.createStringArrayList();
        uniqueIds = in.createStringArrayList();
        // Read after the four lists to match writeToParcel's order; reordering either side would
        // hand values to the wrong fields.
        Bundle orgs = in.readBundle(InviteesVO.class.getClassLoader());
        if (orgs != null) {
            // LinkedHashMap keeps the orgs in the order the Bundle's key set gives, which need not
            // be the order they were written in.
            orgIds = new LinkedHashMap<>();
            for (String org : orgs.keySet()) {
                orgIds.put(org, orgs.getStringArrayList(org));
            }
        }
    }

    public List<String> getEmails() {
        return emails;
    }

    public void setEmails(List<String> emails) {
        this.emails = emails;
    }

    public List<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }

    public List<String> getTeamIds() {
        return teamIds;
    }

    public void setTeamIds(List<String> teamIds) {
        this.teamIds = teamIds;
    }

    public List<String> getUniqueIds() {
        return uniqueIds;
    }

    public void setUniqueIds(List<String> uniqueIds) {
        this.uniqueIds = uniqueIds;
    }

    /**
     * On an object made with the empty constructor this is null and there is no setter, so only a
     * Parcel fills it.
     */
    public Map<String, List<String>> getOrgIds() {
        return orgIds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(emails);
        dest.writeStringList(userIds);
        dest.writeStringList(teamIds);
        dest.writeStringList(uniqueIds);
        Bundle orgs = null;
        if (orgIds != null) {
            orgs = new Bundle();
            for (Map.Entry<String, List<String>> e : orgIds.entrySet()) {
                // Each list is copied into an ArrayList, which putStringArrayList requires; a null
                // list stays null and comes back null from getStringArrayList.
                orgs.putStringArrayList(e.getKey(), e.getValue() == null ? null : new ArrayList<>(e.getValue()));
            }
        }
        dest.writeBundle(orgs);
    }

    public static final Creator<InviteesVO> CREATOR = new Creator<InviteesVO>() {
        @Override
        public InviteesVO createFromParcel(Parcel in) {
            return new InviteesVO(in);
        }

        @Override
        public InviteesVO[] newArray(int size) {
            return new InviteesVO[size];
        }
    };
}
