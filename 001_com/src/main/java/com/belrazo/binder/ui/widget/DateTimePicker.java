/*
 * Date and time chooser dialog with two swipeable pages under a tab indicator, one holding a date
 * picker and one a time picker. Both pickers start from one Calendar and write every change back
 * into it through the listener callbacks, so getTime returns the current choice at any point. The
 * chaining setters pass buttons and title to an AlertDialog.Builder, and show builds the dialog
 * from that builder once.
 */
package com.belrazo.binder.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.belrazo.binder.R;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Vector;

public class DateTimePicker implements DatePicker.OnDateChangedListener,
        TimePicker.OnTimeChangedListener {
    private final AlertDialog.Builder dialogBuilder;
    /**
     * Holds the selection; when a Calendar is passed in, that same object is changed by the
     * pickers and returned by getTime.
     */
    private Calendar calendar;
    private AlertDialog dialog;

    /**
     * Fixed two-page adapter: position 0 is the date page and 1 the time page. The pages are
     * created up front and only attached to and detached from the pager.
     */
    class TabPagerAdapter extends PagerAdapter {
        private final List<View> pages = new Vector<View>();
        private final Context context;

        public TabPagerAdapter(Context context, View firstView, View secondView) {
            this.context = context;
            pages.add(0, firstView);
            pages.add(1, secondView);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 1) {
                return context.getString(R.string.Time);
            } else {
                return context.getString(R.string.Date);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same view instance is added each time the page is instantiated; destroyItem
            // removes it when the pager drops the page.
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object is the view itself, so identity comparison is enough.
            return view == (View) object;
        }

    }

    public DateTimePicker(Context context, Calendar c) {
        calendar = c;
        if (calendar == null) {
            calendar = new GregorianCalendar();
            // The default is now plus 30 minutes; the calendar is lenient by default, so at 14:45
            // minute 75 rolls over to 15:15.
            calendar.set(Calendar.MINUTE, 30 + calendar.get(Calendar.MINUTE));
        }
        dialogBuilder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        // Layouts are inflated through the themed wrapper, while the dialog builder uses the Holo
        // light theme.
        final Context wrapper = new ContextThemeWrapper(context, R.style.MXTheme);
        LayoutInflater inflater = LayoutInflater.from(wrapper);
        final View rootView = inflater.inflate(R.layout.mx_date_time_picker, null);
        dialogBuilder.setView(rootView);
        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        TabPageIndicator tabs = (TabPageIndicator) rootView.findViewById(R.id.indicator);
        View dateView = inflater.inflate(R.layout.mx_date_view, null);
        DatePicker datePicker = (DatePicker) dateView.findViewById(R.id.date_picker);
        // Calendar months are zero-based, the same as DatePicker expects.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(
                Calendar.DAY_OF_MONTH), this);
        // Blocking descendant focus keeps the spinner text fields from taking focus, so values
        // change by scrolling rather than typing.
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        datePicker.setSpinnersShown(true);

        View timeView = inflater.inflate(R.layout.mx_time_view, null);
        TimePicker timePicker = (TimePicker) timeView.findViewById(R.id.time_picker);

        TabPagerAdapter adapter = new TabPagerAdapter(context, dateView, timeView);
        viewPager.setAdapter(adapter);
        // The tabs are bound to the pager, starting on the date page.
        tabs.setViewPager(viewPager, 0);

        if (DateFormat.is24HourFormat(context)) {
            timePicker.setIs24HourView(true);
        } else {
            timePicker.setIs24HourView(false);
        }

        // These are set before the change listener is attached, so the initial values do not call
        // back into onTimeChanged.
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        timePicker.setOnTimeChangedListener(this);
    }

    /**
     * Builder setters affect the dialog only when called before the first show, since show creates
     * the dialog just once.
     */
    public DateTimePicker setPositiveButton(int textId,
                                            DialogInterface.OnClickListener listener) {
        dialogBuilder.setPositiveButton(textId, listener);
        return this;
    }

    public DateTimePicker setNegativeButton(int textId,
                                            DialogInterface.OnClickListener listener) {
        dialogBuilder.setNegativeButton(textId, listener);
        return this;
    }

    public DateTimePicker setTitle(int titleId) {
        dialogBuilder.setTitle(titleId);
        return this;
    }


    public void show() {
        // The dialog is built on the first call and shown again on later calls.
        if (dialog == null) {
            dialog = dialogBuilder.create();
        }
        dialog.show();
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // Writes hour and minute only; the date fields stay as they are.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
        // Replaces year, month and day only; hour and minute stay as the time picker set them.
        calendar.set(year, monthOfYear, dayOfMonth);
    }

    public Calendar getTime() {
        return calendar;
    }

    public boolean isShown() {
        if (dialog != null && dialog.isShowing()) {
            return true;
        }

        return false;
    }

    public void dismiss() {
        // Does nothing if show has never been called.
        if (dialog != null) {
            dialog.dismiss();
        }

    }

}
