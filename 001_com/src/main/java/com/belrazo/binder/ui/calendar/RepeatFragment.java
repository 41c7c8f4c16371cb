/*
 * Edits the repeat rule (RepeatEntity) handed in through the fragment arguments: a frequency
 * (never, daily, weekly, monthly), an interval for daily and weekly, and the chosen days for
 * weekly (seven weekday names) or monthly (days 1 to 31). Every dialog and tap handler writes
 * straight into the one shared repeatEntity, then calls updateFrequencyUi or updateInfoText to
 * redraw. The first draw is queued after view creation because the monthly grid sizes its cells
 * from the title row's width. Confirm sends the edited entity back as an OK result; cancel closes
 * with no data.
 */
package com.belrazo.binder.ui.calendar;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RepeatFragment extends MXFragment implements  View.OnClickListener, SimpleBarConfigurationFactory {
    private static final Logger logger = LoggerFactory.getLogger(RepeatFragment.class);

    /**
     * Unwrapped in onCreate and edited in place by every handler; confirmRepeat returns this same
     * object. Several handlers read it without a null check, so they expect the argument to be
     * present.
     */
    private RepeatEntity repeatEntity;

    private RelativeLayout titleContainer;
    private TextView frequencyText;
    private TextView infoText;
    private RelativeLayout dailyContainer;
    private TextView dayText;
    private ListView weeklyListView;
    private GridView monthlyGridView;

    private int selectedFrequency; //0 never, 1 daily, 2 weekly, 3 monthly

    private WeeklyAdapter weeklyAdapter;
    private List<Item> weeklyItems;

    private MonthlyAdapter monthlyAdapter;
    private List<Item> monthlyItems;


    /**
     * Seven columns with 1dp gaps. For 31 days this gives ceil(31 / 7) = 5 grid rows.
     */
    private static int columnCount = 7;
    private static int gridSpacingDp = 1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retrieve params
        repeatEntity = Parcels.unwrap(super.getArguments().getParcelable("RepeatEntity"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_repeat, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        applyInitialFrequency();
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean forListView) {
        return new SimpleBarConfiguration() {

            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Repeat);
                actionBarView.showLeftButtonAsNormal(R.string.Cancel);
                actionBarView.showRightButtonAsBold(R.string.Confirm);
            }
        };
    }

    private void initViews(View view) {
        frequencyText =  (TextView) view.findViewById(R.id.frequency_tv);
        infoText =  (TextView) view.findViewById(R.id.info_tv);

        titleContainer = (RelativeLayout) view.findViewById(R.id.title_container);
        titleContainer.setOnClickListener(this);

        dailyContainer = (RelativeLayout) view.findViewById(R.id.daily_container);
        dailyContainer.setOnClickListener(this);

        dayText = (TextView)view.findViewById(R.id.day_tv);
        weeklyListView = (ListView) view.findViewById(R.id.weekly_list_view);
        monthlyGridView = (GridView) view.findViewById(R.id.monthly_grid_view);
    }

    private void applyInitialFrequency() {
        // Posting to the grid's message queue delays the first redraw until the view is attached
        // and normally laid out. Without this, titleContainer.getWidth() in setupMonthlyGrid could
        // still be 0.
        monthlyGridView.post(new Runnable() {
            @Override
            public void run() {
                if (repeatEntity != null) {
                    updateFrequencyUi(repeatEntity.getFreqType());
                }
            }
        });

    }

    /**
     * Rebuilds the 31 day cells, each marked selected when selectDays contains its number as a
     * string, such as "15". The grid's height is then fixed so that all rows show without
     * scrolling. If the entity or its selectDays is null, no cells are added.
     */
    private void setupMonthlyGrid() {
        // Items
        if (monthlyItems == null) {
            monthlyItems = new ArrayList<Item>();
        }
        monthlyItems.clear();
        for (int i = 1; i <= 31; i ++) {
            if (repeatEntity != null && repeatEntity.getSelectDays() != null) {
                monthlyItems.add(new Item(String.valueOf(i), repeatEntity.getSelectDays().contains(String.valueOf(i))));
            }
        }
        // Height
        int heightOfLine = (int) Math.ceil((double) monthlyItems.size() / columnCount);

        int parentWidth = titleContainer.getWidth();
        // Splits the title row's width into seven columns after subtracting six gaps. Integer
        // division drops the remainder: 1080 px with 3 px gaps gives (1080 - 18) / 7 = 151 px.
        int itemWidth = (parentWidth - UIDevice.dip2px(getActivity(), gridSpacingDp) * (columnCount - 1)) / columnCount;
        int heightOfGrid = 0;

        if (monthlyAdapter == null) {
            monthlyAdapter = new MonthlyAdapter(getActivity(),  itemWidth);
        }
        monthlyAdapter.clear();
        monthlyAdapter.addAll(monthlyItems);
        monthlyGridView.setAdapter(monthlyAdapter);
        // A tap position indexes monthlyItems directly because the adapter was filled from that
        // list in the same order. selectDays is rebuilt from all selected cells, so days stay in
        // ascending order whatever order they were tapped in.
        monthlyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (monthlyItems != null) {
                    monthlyItems.get(position).isSelect = !monthlyItems.get(position).isSelect;
                    if (monthlyAdapter != null) {
                        monthlyAdapter.notifyDataSetChanged();
                    }

                    ArrayList<String> daysList = new ArrayList<>();
                    for (Item item : monthlyItems) {
                        // Only care selected Days.
                        if (item.isSelect) {
                            daysList.add(item.title);
                        }
                    }
                    repeatEntity.setSelectDays(daysList);

                    updateInfoText();
                }
            }
        });

        // Measures one freshly built cell with an unspecified size and assumes every row has that
        // height.
        if (monthlyAdapter.getCount() > 0) {
            View listItem = monthlyAdapter.getView(0, null, monthlyGridView);
            listItem.measure(0, 0);
            heightOfGrid += (listItem.getMeasuredHeight() * heightOfLine);
        }


        ViewGroup.LayoutParams params = monthlyGridView.getLayoutParams();
        // Adds one gap between each pair of rows. With 120 px cells, 5 rows and 3 px gaps this is
        // 600 + 3 * 4 = 612 px.
        params.height = heightOfGrid + UIDevice.dip2px(getActivity(), gridSpacingDp) * ( heightOfLine - 1);
        monthlyGridView.setLayoutParams(params);

    }

    /**
     * Builds one row per weekday using AndroidUtils.getWeekName(1..7). A row is selected when its
     * name is in selectDays, so names are both the display title and the stored value. If
     * selectDays is null the list stays empty.
     */
    private void setupWeeklyList() {
        if (weeklyAdapter == null) {
            weeklyAdapter = new WeeklyAdapter(getActivity());
        }
        weeklyAdapter.clear();

        if (weeklyItems == null) {
            weeklyItems = new ArrayList<Item>();
        }
        weeklyItems.clear();

        if (repeatEntity != null && repeatEntity.getSelectDays() != null) {
            weeklyItems.add(new Item(AndroidUtils.getWeekName(1), repeatEntity.getSelectDays().contains(AndroidUtils.getWeekName(1))));
            weeklyItems.add(new Item(AndroidUtils.getWeekName(2), repeatEntity.getSelectDays().contains(AndroidUtils.getWeekName(2))));
            weeklyItems.add(new Item(AndroidUtils.getWeekName(3), repeatEntity.getSelectDays().contains(AndroidUtils.getWeekName(3))));
            weeklyItems.add(new Item(AndroidUtils.getWeekName(4), repeatEntity.getSelectDays().contains(AndroidUtils.getWeekName(4))));
            weeklyItems.add(new Item(AndroidUtils.getWeekName(5), repeatEntity.getSelectDays().contains(AndroidUtils.getWeekName(5))));
            weeklyItems.add(new Item(AndroidUtils.getWeekName(6), repeatEntity.getSelectDays().contains(AndroidUtils.getWeekName(6))));
            weeklyItems.add(new Item(AndroidUtils.getWeekName(7), repeatEntity.getSelectDays().contains(AndroidUtils.getWeekName(7))));
        }

        weeklyAdapter.addAll(weeklyItems);
        weeklyListView.setAdapter(weeklyAdapter);
        // Same toggle and rebuild as the monthly grid; selectDays ends up in list order, from
        // index 1 to 7.
        weeklyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (weeklyItems != null) {
                    weeklyItems.get(position).isSelect = !weeklyItems.get(position).isSelect;
                    if (weeklyAdapter != null) {
                        weeklyAdapter.notifyDataSetChanged();
                    }

                    ArrayList<String> daysList = new ArrayList<>();
                    for (Item item : weeklyItems) {
                        // Only care selected Days.
                        if (item.isSelect) {
                            daysList.add(item.title);
                        }
                    }
                    repeatEntity.setSelectDays(daysList);

                    updateInfoText();
                }

            }
        });

        int listViewHeight = 0;
        for (int i = 0; i < weeklyAdapter.getCount(); i ++) {
            View listItem = weeklyAdapter.getView(i, null, weeklyListView);
            listItem.measure(0, 0);
            listViewHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = weeklyListView.getLayoutParams();
        // Sums the measured heights of all rows and adds a divider between each pair, so the list
        // shows all seven rows without scrolling.
        params.height = listViewHeight + (weeklyListView.getDividerHeight() * (weeklyListView.getCount() - 1));
        weeklyListView.setLayoutParams(params);
    }

    /**
     * Handles the title and interval rows, plus the bar's left (Cancel) and right (Confirm) text
     * buttons set up in getBarConfiguration.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_container) {
            showFrequencyDialog();
        } else if (id == R.id.daily_container) {
            showIntervalDialog();
        } else if (R.id.btn_left_text == id) {
            cancelRepeat();
        } else if (R.id.btn_right_text == id) {
            confirmRepeat();
        }
    }

    /**
     * The option order matches the frequency codes 0 to 3, so the index of the choice is both the
     * preselected value and the new type.
     */
    private void showFrequencyDialog() {
        final String[] items = {getString(R.string.Never), getString(R.string.Daily), getString(R.string.Weekly), getString(R.string.Monthly)};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.Frequency));
        builder.setSingleChoiceItems(items, repeatEntity.getFreqType(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 0 never, 1 daily, 2 weekly, 3 monthly
                selectedFrequency = which;

                //RepeatEntity reset.
                if (selectedFrequency != repeatEntity.getFreqType()) {
                    // The type must be set before resetSelectedDays, which reads it. Choosing a
                    // different type wipes the entity and seeds today as the selected day. Picking
                    // the current type only closes the dialog.
                    repeatEntity.setFreqType(selectedFrequency);
                    repeatEntity.clear();
                    resetSelectedDays();
                    updateFrequencyUi(repeatEntity.getFreqType());
                }
                dialog.dismiss();
            }
        });
        AlertDialog dlg = builder.create();
        dlg.show();
    }

    /**
     * Offers intervals 1 to 30. The preselected index is interval - 1, so a stored interval of 4
     * highlights "4". The title is set only for daily and weekly.
     */
    private void showIntervalDialog() {
        final String[] items = new String[30];
        for (int i = 0; i < 30; i ++) {
            items[i] = String.valueOf(i + 1);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_DAILY) {
            builder.setTitle(getString(R.string.Daily));
        } else if (repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_WEEKLY) {
            builder.setTitle(getString(R.string.Weekly));
        }
        builder.setSingleChoiceItems(items, repeatEntity.getInterval() - 1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                repeatEntity.setInterval(which + 1);
                updateIntervalText();
                updateInfoText();
                dialog.dismiss();
            }
        });
        AlertDialog dlg = builder.create();

        WindowManager wm = (WindowManager) getActivity().getSystemService(getActivity().WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Caps the dialog at 60% of the screen height reported by UIDevice. The list is only
        // allowed to wrap its content when the display height is below that cap.
        int maxHeight = (int) (UIDevice.getScreenSize(getActivity()).height * 0.6);
        int height = dm.heightPixels;
        if (height < maxHeight) {
            dlg.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        } else {
            dlg.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, maxHeight);
        }
        dlg.show();
    }

    /**
     * Uses the singular label for an interval of 1 and a formatted plural otherwise, such as
     * weekly 3 giving number_Weeks with "3". The text is left unchanged for never or monthly.
     */
    private void updateIntervalText() {
        if (repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_DAILY) {
            if (repeatEntity.getInterval() == 1) {
                dayText.setText(getString(R.string.Day));
            } else {
                dayText.setText(getString(R.string.number_Days, String.valueOf(repeatEntity.getInterval())));
            }
        } else if (repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_WEEKLY) {
            if (repeatEntity.getInterval() == 1) {
                dayText.setText(getString(R.string.Week));
            } else {
                dayText.setText(getString(R.string.number_Weeks, String.valueOf(repeatEntity.getInterval())));
            }
        }

    }

    /**
     * Clears the summary, then shows only the section for the type: daily shows the interval row,
     * weekly adds the weekday list, monthly shows only the day grid, and never hides all of them.
     * Weekly and monthly also rebuild their items from selectDays. An unknown type changes no
     * visibility, but the summary is still recomputed.
     */
    private void updateFrequencyUi(int frequencyType) {
        infoText.setText("");
        if (frequencyType == RepeatEntity.FREQUENCY_TYPE_NEVER) {
            dailyContainer.setVisibility(View.GONE);
            weeklyListView.setVisibility(View.GONE);
            monthlyGridView.setVisibility(View.GONE);

            frequencyText.setText(getString(R.string.Never));
        } else if (frequencyType == RepeatEntity.FREQUENCY_TYPE_DAILY) {
            dailyContainer.setVisibility(View.VISIBLE);
            weeklyListView.setVisibility(View.GONE);
            monthlyGridView.setVisibility(View.GONE);

            frequencyText.setText(getString(R.string.Daily));
            updateIntervalText();
        } else if (frequencyType == RepeatEntity.FREQUENCY_TYPE_WEEKLY) {
            dailyContainer.setVisibility(View.VISIBLE);
            weeklyListView.setVisibility(View.VISIBLE);
            monthlyGridView.setVisibility(View.GONE);

            frequencyText.setText(getString(R.string.Weekly));
            updateIntervalText();
            setupWeeklyList();
        } else if (frequencyType == RepeatEntity.FREQUENCY_TYPE_MONTHLY) {
            dailyContainer.setVisibility(View.GONE);
            weeklyListView.setVisibility(View.GONE);
            monthlyGridView.setVisibility(View.VISIBLE);

            frequencyText.setText(getString(R.string.Monthly));
            setupMonthlyGrid();
        }
        updateInfoText();
    }


    /**
     * Closes the screen without passing result data.
     */
    private void cancelRepeat() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    /**
     * A weekly or monthly rule with no selected day is silently rejected and the screen stays
     * open. Never and daily need no days.
     */
    private void confirmRepeat() {
        if (repeatEntity == null) {
            return;
        }
        // Weekly or monthly
        if ((repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_WEEKLY || repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_MONTHLY)
                && repeatEntity.getSelectDays().size() <= 0) {
            // ignore
            return;
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Uses the same "RepeatEntity" key that onCreate reads, so the caller can unwrap the
        // result the same way.
        bundle.putParcelable("RepeatEntity", Parcels.wrap(repeatEntity));
        intent.putExtras(bundle);
        UIDevice.destroyAdaptiveUI(getActivity(), Activity.RESULT_OK, intent);
    }

    private void updateInfoText() {
        infoText.setText(BinderUtil.getRepeatMeetFrequencyDescription(repeatEntity));
    }

    /**
     * Row model shared by the weekly list and the monthly grid; the handlers flip isSelect in
     * place.
     */
    public class Item {
        public String title;
        public boolean isSelect;
        public Item(String title, boolean isSelect) {
            this.title = title;
            this.isSelect = isSelect;
        }
    }

    /**
     * Seeds one selection so that a weekly or monthly rule is never empty: today's weekday name,
     * or today's day of the month (the 15th gives ["15"]). Calendar.DAY_OF_WEEK runs from 1 to 7,
     * the same index range setupWeeklyList passes to getWeekName. Other types get an empty list.
     */
    private void resetSelectedDays() {
        //weekly and monthly need select a day.
        Calendar calendar = new GregorianCalendar();
        List<String> initList = new ArrayList<>();
        if (repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_WEEKLY) {
            initList.add(AndroidUtils.getWeekName(calendar.get(Calendar.DAY_OF_WEEK)));
        } else if (repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_MONTHLY) {
            initList.add(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        }
        repeatEntity.setSelectDays(initList);
    }

}
