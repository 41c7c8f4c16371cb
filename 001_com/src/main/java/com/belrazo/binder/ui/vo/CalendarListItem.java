/*
 * Pairs a date with a flag telling whether a meeting exists on it, for one calendar list row; both
 * values are set at construction and may be changed later.
 */
package com.belrazo.binder.ui.vo;

import java.util.Date;

/**
 * <p>Here, define bean of calendar list item.</p>
 */
public class CalendarListItem {
    private Date date;
    private boolean meetExist;

    public CalendarListItem(Date date, boolean isMeetExist) {
        this.date = date;
        this.meetExist = isMeetExist;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public boolean isMeetExist() {
        return meetExist;
    }

    public void setIsMeetExist(boolean meetExist) {
        this.meetExist = meetExist;
    }
}
