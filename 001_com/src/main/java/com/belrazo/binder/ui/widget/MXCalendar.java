/*
 * Wires the adapter, click handling and scroll handling of the horizontal day strip, and
 * translates strip events into dates for its listener. The day list is shared by reference with
 * the adapter it creates, so replacing it must go through setListDays. A tap centres that day and
 * reports it as selected. Every scroll step rebinds the cells, and when scrolling settles, the day
 * nearest the centre is snapped to the middle and reported. Days are matched by calendar day in
 * the default time zone, ignoring the time.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.vo.CalendarListItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Drives the strip of days at the top of the meet calendar: it fills an {@link MXTwoWayView}
 * (id calendar_list in the given root) with one square cell per day, seven across, keeps the
 * chosen day in the middle and reports a tapped day as selected and a day scrolled to the middle
 * as scrolled to.
 */
public class MXCalendar implements MXTwoWayView.OnItemClickListener, MXTwoWayView.OnScrollListener {

    /**
     * onDateSelect fires for a tapped day; onListScroll fires for the day the strip settles on.
     */
    public interface IMXAgendaEvent {
        void onDateSelect(Date day);

        void onListScroll(Date day);
    }

    private static final int DAYS_ACROSS = 7;

    /**
     * Public colours that callers may change directly.
     */
    public int selectColor = 0xFF1E88E5;
    public int normalColor = 0xFF333333;
    public int outBoundColor = 0xFFAAAAAA;

    private final Context context;
    private final IMXAgendaEvent listener;
    /**
     * Width handed to the adapter; initCalendarView replaces the value given to the constructor.
     */
    private int width;
    /**
     * The same list object is passed to the adapter, so in-place edits show after updateList.
     */
    private ArrayList<CalendarListItem> days = new ArrayList<CalendarListItem>();
    private MXCalendarAdapter adapter;
    private MXTwoWayView listView;
    /**
     * Taken once at construction; it does not change while this object lives.
     */
    private final Date today;

    public MXCalendar(Context context, IMXAgendaEvent listener, int width) {
        this.context = context;
        this.listener = listener;
        this.width = width;
        this.today = new Date();
    }

    /**
     * Must be called before centerToDate, updateList or any events have an effect; without a
     * calendar_list view no adapter is created.
     */
    public void initCalendarView(View root, int width) {
        this.width = width;
        listView = (MXTwoWayView) root.findViewById(R.id.calendar_list);
        if (listView == null) {
            return;
        }
        // Seven cells across; the adapter's widthCell is later used to turn a scroll offset into a
        // day index.
        adapter = new MXCalendarAdapter(this, context, days, DAYS_ACROSS, width);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        listView.setAdapter(adapter);
    }

    public void setListDays(ArrayList<CalendarListItem> listDays) {
        // The adapter keeps its own reference, so a new list is forwarded to it as well.
        this.days = listDays;
        if (adapter != null) {
            adapter.setListDays(listDays);
        }
    }

    public void updateList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public boolean isDayExistInAdapter(Date date) {
        return indexOf(date) >= 0;
    }

    public void centerToDate(Date date) {
        int index = indexOf(date);
        if (listView != null && index >= 0) {
            // An instant scroll to the same offset fires no scroll callback, so the explicit
            // rebind keeps the cells' styling current either way.
            listView.centerOn(index, false);
            listView.rebind();
        }
    }

    /**
     * Linear search that returns the first day falling on the same calendar day, or -1.
     */
    private int indexOf(Date date) {
        if (date == null || days == null) {
            return -1;
        }
        for (int i = 0; i < days.size(); i++) {
            if (isDatesDaysEquals(days.get(i).getDate(), date)) {
                return i;
            }
        }
        return -1;
    }

    public boolean isDatesDaysEquals(Date a, Date b) {
        if (a == null || b == null) {
            return false;
        }
        // Compares year and day of year, so 09:00 and 23:30 on the same date are equal.
        Calendar ca = Calendar.getInstance();
        ca.setTime(a);
        Calendar cb = Calendar.getInstance();
        cb.setTime(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
                && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    public Date getToday() {
        return today;
    }

    /**
     * First day of the list (start of that day); null for an empty list.
     */
    public Date getDateStartCalendar() {
        if (days == null || days.isEmpty()) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(days.get(0).getDate());
        // Clears the time of day so the range starts at midnight.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * Last day of the list (end of that day); null for an empty list.
     */
    public Date getDateEndCalendar() {
        if (days == null || days.isEmpty()) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(days.get(days.size() - 1).getDate());
        // Sets the latest moment of the day so the range covers the whole last day.
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 999);
        return c.getTime();
    }

    public float getWeekTextSize() {
        return 10f;
    }

    public float getDayNumberTextSize() {
        return 18f;
    }

    public float getMonthTextSize() {
        return 10f;
    }

    @Override
    public void onItemClick(MXTwoWayView view, View item, int position) {
        // Ignores taps on a place with no matching day, such as after the list has shrunk.
        if (position < 0 || position >= days.size()) {
            return;
        }
        // Centres with animation first, then reports the tapped day.
        view.centerOn(position, true);
        listener.onDateSelect(days.get(position).getDate());
    }

    @Override
    public void onScrolled(MXTwoWayView view) {
        // Rebinding on every step lets cells restyle as they move past the middle.
        view.rebind();
    }

    @Override
    public void onScrollIdle(MXTwoWayView view) {
        if (adapter == null || days.isEmpty()) {
            return;
        }
        // Because the strip is padded by half its width, place n is centred at scroll offset n ×
        // widthCell; e.g. cells 100 wide at offset 260 give round(2.6) = 3, clamped to the list's
        // ends.
        int center = Math.min(days.size() - 1, Math.max(0, Math.round((float) view.getScrollX() / adapter.widthCell)));
        // Snaps the nearest day exactly to the middle before reporting it.
        view.centerOn(center, true);
        listener.onListScroll(days.get(center).getDate());
    }
}
