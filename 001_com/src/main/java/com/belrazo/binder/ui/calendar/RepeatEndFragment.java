/*
 * Lets the user choose how a repeat ends, never or on a date, by editing the RepeatEntity from the
 * arguments; Confirm returns it as the activity result. onCreate unwraps the entity and moves the
 * meet start time argument to the last millisecond of that day. That moment is both the default
 * end date and the earliest date the picker accepts. updateEndType writes the type into the entity
 * and toggles the check icons and the date row. A picked date is stored as 23:59:59.999 of that
 * day.
 */
package com.belrazo.binder.ui.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.parceler.Parcels;

public class RepeatEndFragment extends MXFragment implements
        View.OnClickListener,
        SimpleBarConfigurationFactory,DatePickerDialog.OnDateSetListener {

    private final String DATE_PICKER_TAG = "Datepickerdialog";
    public static String DATE_FORMAT = "yyyy-MM-dd";
    private RelativeLayout neverLayout;
    private RelativeLayout onDateLayout;
    private TextView dateText;
    private ImageView neverSelectIcon;
    private ImageView onDateSelectIcon;
    /**
     * Edited in place by the clicks and the date picker; Confirm sends this object back.
     */
    private RepeatEntity repeatEntity;

    /**
     * End of the meet's start day; the lower bound for the end date.
     */
    private Calendar startCalendar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        repeatEntity = Parcels.unwrap(super.getArguments().getParcelable(RepeatEntity.KEY));
        startCalendar = new GregorianCalendar();
        // Bundle.getLong returns 0 when the key is missing, so the start time must be passed for
        // the bound to mean anything.
        startCalendar.setTimeInMillis(super.getArguments().getLong("extra_schedule_meet_start_time"));
        // A start at 14:30 becomes 23:59:59.999 of the same day.
        startCalendar.set(Calendar.HOUR_OF_DAY, 23);
        startCalendar.set(Calendar.MINUTE, 59);
        startCalendar.set(Calendar.SECOND, 59);
        startCalendar.set(Calendar.MILLISECOND, 999);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_repeat_end, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.End_Repeat);
                actionbar.showLeftButtonAsNormal(R.string.Cancel);
                actionbar.showRightButtonAsBold(R.string.Confirm);
            }
        };
    }

    private void initViews(View view) {
        neverLayout = (RelativeLayout) view.findViewById(R.id.never_layout);
        neverLayout.setOnClickListener(this);
        onDateLayout = (RelativeLayout) view.findViewById(R.id.on_date_layout);
        onDateLayout.setOnClickListener(this);
        dateText = (TextView) view.findViewById(R.id.date_tv);
        dateText.setOnClickListener(this);
        neverSelectIcon = (ImageView) view.findViewById(R.id.never_select_iv);
        onDateSelectIcon = (ImageView) view.findViewById(R.id.on_date_select_iv);
        // The screen opens on the entity's stored end type; a value that is neither END_TYPE_NEVER
        // nor END_TYPE_ON_DATE leaves both check icons in their layout state.
        updateEndType(repeatEntity.getEndType());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The left and right ids match the action-bar buttons configured as Cancel and Confirm.
        if (R.id.btn_left_text == id) {
            onCancelClicked();
        } else if (R.id.btn_right_text == id) {
            onConfirmClicked();
        } else if (R.id.never_layout == id) {
            updateEndType(RepeatEntity.END_TYPE_NEVER);
        } else if (R.id.on_date_layout == id) {
            updateEndType(RepeatEntity.END_TYPE_ON_DATE);
        } else if (R.id.date_tv == id) {
            showDatePicker();
        }
    }

    private void updateEndType(int type) {
        // The entity is updated before the views, so Confirm returns the last choice made.
        repeatEntity.setEndType(type);
        if (type == RepeatEntity.END_TYPE_NEVER) {
            neverSelectIcon.setVisibility(View.VISIBLE);
            onDateSelectIcon.setVisibility(View.GONE);
            dateText.setVisibility(View.GONE);
        } else if (type == RepeatEntity.END_TYPE_ON_DATE) {
            neverSelectIcon.setVisibility(View.GONE);
            onDateSelectIcon.setVisibility(View.VISIBLE);
            dateText.setVisibility(View.VISIBLE);
            // An existing end date is kept; otherwise the end of the start day is shown and
            // stored, so Confirm returns a date even if the picker was never opened.
            if (repeatEntity != null && repeatEntity.getEndDate() != null) {
                showEndDate(repeatEntity.getEndDate());
            } else {
                Date date = startCalendar.getTime();
                showEndDate(date);
                repeatEntity.setEndDate(date);
            }
        }
    }

    private void onCancelClicked() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    /**
     * Wraps the entity with Parcels under RepeatEntity.KEY and closes with RESULT_OK; Cancel
     * closes without a result intent.
     */
    private void onConfirmClicked() {
        if (repeatEntity == null) {
            return;
        }

        Intent intent = new Intent();
        Bundle args = new Bundle();
        args.putParcelable(RepeatEntity.KEY, Parcels.wrap(repeatEntity));
        intent.putExtras(args);
        UIDevice.destroyAdaptiveUI(getActivity(), Activity.RESULT_OK, intent);
    }

    private void showDatePicker() {
        Calendar calendar = Calendar.getInstance();
        // The picker opens on today's date rather than on the stored end date, and setMinDate
        // blocks days before the start day.
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setAccentColor(OrgBranding.getInstance().getBrandingColor());
        datePickerDialog.setMinDate(startCalendar);
        datePickerDialog.show(getActivity().getFragmentManager(), DATE_PICKER_TAG);
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // monthOfYear comes from the picker zero-based, as Calendar.set expects; the time is
        // pinned to the end of the day, like startCalendar.
        calendar.set(year, monthOfYear, dayOfMonth, 23, 59, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        showEndDate(calendar.getTime());
        if (repeatEntity != null) {
            repeatEntity.setEndDate(calendar.getTime());
        }
    }

    private void showEndDate(Date date) {
        // Shown in DATE_FORMAT, for example 2-digit month and day after a 4-digit year.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        String dateStr = sdf.format(date);
        dateText.setText(dateStr);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A picker restored by the fragment manager comes back without its listener, so it is
        // attached again here.
        DatePickerDialog dpd = (DatePickerDialog) getActivity().getFragmentManager().findFragmentByTag(DATE_PICKER_TAG);
        if (dpd != null) {
            dpd.setOnDateSetListener(this);
        }
    }
}
