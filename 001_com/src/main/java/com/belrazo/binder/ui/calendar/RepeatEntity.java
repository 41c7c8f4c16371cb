/*
 * Bean holding a meeting's repeat rule: frequency type, interval, the selected days as strings,
 * and how the repeat ends, never or on endDate. Parceler serializes it in bean mode, through the
 * getters and setters. Frequency constants run 0 to 3 and end-type constants 4 to 5, so the two
 * sets never share a value.
 */
package com.belrazo.binder.ui.calendar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class RepeatEntity {

    public static final String KEY = "RepeatEntity";

    public static int FREQUENCY_TYPE_NEVER = 0;
    public static int FREQUENCY_TYPE_DAILY = 1;
    public static int FREQUENCY_TYPE_WEEKLY = 2;
    public static int FREQUENCY_TYPE_MONTHLY = 3;

    public static int END_TYPE_NEVER = 4;
    public static int END_TYPE_ON_DATE = 5;

    private int freqType;
    private List<String> selectDays;
    private int interval;
    private Date endDate;
    private int endType;

    /**
     * Both constructors start with an empty day list; the no-argument one leaves freqType and
     * endType at 0, which matches FREQUENCY_TYPE_NEVER but neither end type.
     */
    public RepeatEntity() {
        this.selectDays = new ArrayList<>();
    }

    public RepeatEntity(int freqType, int endType) {
        this.freqType = freqType;
        this.endType = endType;
        this.selectDays = new ArrayList<>();
    }

    public int getFreqType() {
        return freqType;
    }

    public void setFreqType(int freqType) {
        this.freqType = freqType;
    }

    public List<String> getSelectDays() {
        // Never returns null: a null list set through setSelectDays is replaced with an empty one
        // on first read.
        if (selectDays == null) {
            selectDays = new ArrayList<>();
        }
        return selectDays;
    }

    public void setSelectDays(List<String> selectDays) {
        this.selectDays = selectDays;
    }

    public int getInterval() {
        // Values of zero or below read as 1, so a fresh entity reports an interval of 1.
        return interval <= 0 ? 1 : interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public int getEndType() {
        return endType;
    }

    public void setEndType(int endType) {
        this.endType = endType;
    }

    /**
     * Resets only the interval and the day list; the frequency, end type and end date are kept.
     */
    public void clear() {
        this.interval = 1;
        if (selectDays != null) {
            selectDays.clear();
        }
    }
}
