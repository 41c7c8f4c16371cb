/*
 * Holds one meeting's settings: topic, agenda, a recurrence rule string, start and end times and
 * two on/off options. It implements Parcelable so it can be written to and read from an Android
 * Parcel. Callers fill it through the setters, writeToParcel flattens it, and CREATOR rebuilds it
 * through the Parcel constructor, which must read the fields in exactly the order they were
 * written.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class MeetInfo implements Parcelable {
    private String rrule;
    private String topic;
    private String agenda;
    private Date startDate;
    private Date endDate;
    private boolean addToCalendarEnabled;
    private boolean autoRecordingEnabled;

    public String getRRule() {
        return rrule;
    }

    public void setRRule(String rrule) {
        this.rrule = rrule;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getAgenda() {
        return agenda;
    }

    public void setAgenda(String agenda) {
        this.agenda = agenda;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public boolean isAddToCalendarEnabled() {
        return addToCalendarEnabled;
    }

    public void setAddToCalendarEnabled(boolean addToCalendarEnabled) {
        this.addToCalendarEnabled = addToCalendarEnabled;
    }

    public boolean isAutoRecordingEnabled() {
        return autoRecordingEnabled;
    }

    public void setAutoRecordingEnabled(boolean autoRecordingEnabled) {
        this.autoRecordingEnabled = autoRecordingEnabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(topic);
        dest.writeString(agenda);
        dest.writeString(rrule);
        // Both dates must be set before writing, because getTime is called on each directly; they
        // travel as millisecond counts.
        dest.writeLong(startDate.getTime());
        dest.writeLong(endDate.getTime());
        // Booleans are sent as ints, 1 for true and 0 for false, and read back as true for any
        // nonzero value.
        dest.writeInt(addToCalendarEnabled ? 1 : 0);
        dest.writeInt(autoRecordingEnabled ? 1 : 0);

    }

    /**
     * newArray and createFromParcel delegate to buildArray and buildFromParcel, so the Parcel
     * constructor is the single place where a parcel becomes a MeetInfo.
     */
    public static final Creator<MeetInfo> CREATOR = new Creator<MeetInfo>() {
        public MeetInfo[] newArray(int size) {
            return buildArray(size);
        }

        public MeetInfo[] buildArray(int size) {
            return new MeetInfo[size];
        }

        public MeetInfo createFromParcel(Parcel in) {
            return buildFromParcel(in);
        }

        public MeetInfo buildFromParcel(Parcel in) {
            return new MeetInfo(in);
        }
    };

    /**
     * Leaves every field null or false, so both dates need setting before this object can be
     * parcelled.
     */
    public MeetInfo() {
    }

    public MeetInfo(Parcel in) {
        // The read order here must match writeToParcel: topic, agenda, rrule, start, end, then the
        // two flags. Swapping any two reads back the wrong values.
        topic = in.readString();
        agenda = in.readString();
        rrule = in.readString();
        startDate = new Date(in.readLong());
        endDate = new Date(in.readLong());
        addToCalendarEnabled = in.readInt() != 0;
        autoRecordingEnabled = in.readInt() != 0;
    }
}
