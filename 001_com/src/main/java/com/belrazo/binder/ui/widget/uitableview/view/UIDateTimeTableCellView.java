/*
 * A form cell showing a title, a date button and a time button, each of which opens a material
 * picker seeded from the stored date. The pickers report back through onDateSet and onTimeSet.
 * Those callbacks merge the chosen fields into the stored date, relabel the matching button and
 * forward the values to an optional listener. The stored date must be set through setTimeInMillis
 * before either button is tapped, because both pickers and both callbacks read it with
 * Calendar.setTime. The dialogs live in the hosting Activity's fragment manager under fixed tags,
 * which onResume uses to rebind this cell as their listener.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;
import java.util.Date;

/**
 * UITableCellView with date and time picker
 */
public class UIDateTimeTableCellView extends AbsUITableCellView
        implements View.OnClickListener, DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener {

    private TextView titleView;
    private Button dateButton;
    private Button timeButton;
    /**
     * The two tags are used both when showing a dialog and when onResume looks it up, so they must
     * stay identical in both places.
     */
    private final String datePickerTag = "Datepickerdialog";
    private final String timePickerTag = "Timepickerdialog";
    private OnDateSetListener dateSetListener;
    private OnTimeSetListener timeSetListener;
    /**
     * Holds the current value and stays null until setTimeInMillis runs; each picker and callback
     * reads it.
     */
    private Date date;
    private Activity activity;

    public UIDateTimeTableCellView(Context context, IndexPath indexPath) {
        super(context, indexPath);
        // The context must be an Activity or this cast throws; its fragment manager hosts both
        // picker dialogs.
        activity = (Activity) context;
    }

    public void setOnDateSetListener(OnDateSetListener listener) {
        dateSetListener = listener;
    }

    public void setOnTimeSetListener(OnTimeSetListener listener) {
        timeSetListener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        titleView.setEnabled(enabled);
        dateButton.setEnabled(enabled);
        timeButton.setEnabled(enabled);
    }

    @Override
    protected void initChildViews() {
        super.initChildViews();
        titleView = (TextView) findViewById(R.id.title);
        dateButton = (Button) findViewById(R.id.btn_date);
        dateButton.setOnClickListener(this);
        timeButton = (Button) findViewById(R.id.btn_time);
        timeButton.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.table_cell_date_time;
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int titleResId) {
        titleView.setText(titleResId);
    }

    public Date getDate() {
        return date;
    }

    public void setTimeInMillis(long millis) {
        setTimeInMillis(millis, false);
    }

    /**
     * Stores the instant and relabels both buttons; the date label always shows the year and an
     * abbreviated month, plus the weekday when includeWeekday is true.
     */
    public void setTimeInMillis(long millis, boolean includeWeekday) {
        date = new Date(millis);

        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH;
        if (includeWeekday) {
            flags |= DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_WEEKDAY;
        }

        dateButton.setText(DateUtils.formatDateTime(getContext(),
                millis, flags));
        // The flags variable is reused for the time label, combined with whatever hour-format flag
        // AndroidUtils.getSystemHourFormat returns for this context.
        flags = DateUtils.FORMAT_SHOW_TIME | AndroidUtils.getSystemHourFormat(getContext());
        timeButton.setText(DateUtils.formatDateTime(getContext(),
                millis, flags));
    }

    /**
     * Only relabels the date button and leaves the stored date untouched, so a caller must update
     * that field itself, as onDateSet does.
     */
    public void setDateInMillis(long millis, boolean includeWeekday) {
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH;
        if (includeWeekday) {
            flags |= DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_WEEKDAY;
        }

        dateButton.setText(DateUtils.formatDateTime(getContext(),
                millis, flags));
    }

    @Override
    public void onClick(View v) {
        // One listener serves both buttons, so the view id picks which picker opens.
        int id = v.getId();
        if (id == R.id.btn_date) {
            showDatePicker();
        } else if (id == R.id.btn_time) {
            showTimePicker();
        }
    }

    private void showDatePicker() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(this.date);
        // Calendar.MONTH is zero-based and is passed as is; onDateSet hands monthOfYear straight
        // back to Calendar.set, so the round trip stays consistent.
        DatePickerDialog dialog = DatePickerDialog.newInstance(this, cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));
        dialog.setAccentColor(OrgBranding.getInstance().getBrandingColor());
        dialog.show(activity.getFragmentManager(), datePickerTag);
    }

    private void showTimePicker() {

        Calendar cal = Calendar.getInstance();
        cal.setTime(this.date);
        // The final true opens the picker in 24-hour mode.
        TimePickerDialog dialog = TimePickerDialog.newInstance(this, cal.get(
                Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE),
                true);
        dialog.enableSeconds(false);
        // Offers whole hours and five-minute steps; onTimeSet rounds with the same 5, so both must
        // change together.
        dialog.setTimeInterval(1, 5);

        dialog.setAccentColor(OrgBranding.getInstance().getBrandingColor());
        dialog.show(activity.getFragmentManager(), timePickerTag);
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        Calendar cal = Calendar.getInstance();
        cal.setTime(this.date);
        // Only year, month and day are replaced; the hour and minute of the stored date are kept.
        cal.set(year, monthOfYear, dayOfMonth);
        this.date = cal.getTime();
        if (dateButton != null) {
            // A picked date is always relabeled with the weekday, even if it was first shown
            // without one.
            setDateInMillis(cal.getTimeInMillis(), true);
        }
        if (dateSetListener != null) {
            dateSetListener.onDateSet(year, monthOfYear, dayOfMonth);
        }
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(this.date);
        // round the minute up to the next multiple of the interval
        if (minute > 0) {
            // Worked example: minute 7 gives x=1 and y=2, so x becomes 2 and minute becomes 10.
            // Minute 58 gives 13*5=65, which wraps to minute 0 of the next hour. Minute 0 skips
            // this block, and the picker's seconds are ignored.
            int interval = 5;
            int x = minute / interval;
            int y = minute % interval;
            if (y > 0) {
                x++;
            }
            minute = x * interval;
            if (minute >= 60) {
                minute = 0;
                hourOfDay++;
            }
        }
        // Calendar is lenient by default, so an hour of 24 from the wrap above rolls over to
        // midnight of the following day.
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        cal.set(Calendar.MINUTE, minute);
        this.date = cal.getTime();
        if (timeButton != null) {
            timeButton.setText(DateUtils.formatDateTime(getContext(), cal.getTimeInMillis(),
                    DateUtils.FORMAT_SHOW_TIME | AndroidUtils.getSystemHourFormat(getContext())));
        }

        if (timeSetListener != null) {
            // The listener receives the rounded values, not the ones the picker reported.
            timeSetListener.onTimeSet(hourOfDay, minute);
        }
    }

    /**
     * The host must call this when it resumes, so that a picker dialog still registered under its
     * tag reports to this cell again.
     */
    public void onResume() {
        DatePickerDialog dpd = (DatePickerDialog) activity.getFragmentManager()
                .findFragmentByTag(datePickerTag);
        TimePickerDialog tpd = (TimePickerDialog) activity.getFragmentManager()
                .findFragmentByTag(timePickerTag);
        if (tpd != null) {
            tpd.setOnTimeSetListener(this);
        }
        if (dpd != null) {
            dpd.setOnDateSetListener(this);
        }
    }

    public interface OnDateSetListener {
        void onDateSet(int year, int monthOfYear, int dayOfMonth);
    }

    public interface OnTimeSetListener {
        void onTimeSet(int hourOfDay, int minute);
    }
}
