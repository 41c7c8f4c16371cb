/*
 * Shows a meeting calendar screen: a calendar of days built by MXCalendar, a list of the selected
 * day's meetings, and buttons to start, join or schedule a meeting. A CalendarPresenter created in
 * onCreate supplies data through the CalendarFragmentView callbacks, and it also serves as the
 * list adapter's data provider. Views are built only after the first layout pass, and only then is
 * the presenter attached with onViewCreate. Until then, the list callbacks that check for a null
 * adapter or calendar simply return. The selected day lives in mCurrentDate; it keys the meeting
 * map, titles the action bar and survives recreation through Icepick.
 */
package com.belrazo.binder.ui.calendar;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.LazyFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.meet.floating.MeetFloatingViewMgr;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.CalendarListItem;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MXCalendar;

import icepick.Icepick;
import icepick.State;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.time.DateUtils;
import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CalendarFragment extends LazyFragment implements View.OnClickListener, AdapterView.OnItemClickListener, CalendarFragmentView, MXCalendar.IMXAgendaEvent {
    private static Logger logger = LoggerFactory.getLogger(CalendarFragment.class);

    /**
     * Creates the fragment with intent_boolean_lazyLoad set to true in its arguments; its content
     * is built in onCreateViewLazy.
     */
    public static CalendarFragment newInstance() {
        Bundle bdl = new Bundle();
        bdl.putBoolean("intent_boolean_lazyLoad", true);
        CalendarFragment f = new CalendarFragment();
        f.setArguments(bdl);
        return f;
    }

    private ActionBarView actionBar;
    private MXCalendar calendarView;

    /**
     * Formats a day as a four-digit year, month and day joined by hyphens, in the device's default
     * time zone. That string is the key looked up in the meeting maps, so any time within a day
     * maps to the same key.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private DayOfMeetsAdapter meetsAdapter;
    private ListView listView;

    private CalendarPresenter presenter;

    /**
     * Day currently shown. It is null until first read through getCurrentDate, and the generated
     * Icepick injector saves and restores it.
     */
    @State
    Date mCurrentDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter exists from onCreate onward, before any view. Icepick then restores
        // mCurrentDate from the saved Bundle and leaves it untouched when there is none.
        presenter = new CalendarPresenterImpl();
        presenter.initialize(null);
        Icepick.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.cleanup();
        }
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // The presenter is told the view is going away before the superclass tears it down;
            // full cleanup waits for onDestroy.
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        // Only the layout is set here; the views that need measured sizes are wired in initViews
        // once layout completes.
        super.setContentView(R.layout.fragment_meet_list);
        waitForLayout();
    }

    // The calendar needs the laid-out width, so views are set up after the first layout pass.
    private void waitForLayout() {
        ViewTreeObserver mViewTreeObserver = getContentView().getViewTreeObserver();
        mViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so initViews runs once. If it stayed, every
                // later layout pass would build a new calendar and adapter.
                getContentView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                initViews();
            }
        });
    }

    private void initViews() {
        // Width stays 0 if the content view is gone, and MXCalendar receives that same value both
        // in its constructor and in initCalendarView.
        int width = 0;
        if (getContentView() != null) {
            width = getContentView().getWidth();
        }

        calendarView = new MXCalendar(getContext(), this, width);

        listView = (ListView) super.findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);

        final View buttonsPanel = super.findViewById(R.id.buttons_panel);
        buttonsPanel.setBackgroundColor(ApplicationDelegate.getColor(R.color.mxCommon8));

        actionBar = (ActionBarView) super.findViewById(R.id.navigation_bar);
        actionBar.hideLeftButton();
        actionBar.hideRightButton();

        listView.setEmptyView(super.findViewById(android.R.id.empty));

        Button btnStart = (Button) super.findViewById(R.id.btn_start);
        btnStart.setOnClickListener(this);
        btnStart.setVisibility(Branding.getInstance().hasMeetNow() ? View.VISIBLE : View.GONE);
        View divider1 = super.findViewById(R.id.divider1);
        // Each divider copies its button's visibility, so when Branding hides a button the line
        // next to it is hidden too.
        if (divider1 != null) {
            divider1.setBackgroundColor(ApplicationDelegate.getColor(R.color.mxCommon5));
            divider1.setVisibility(btnStart.getVisibility());
        }

        Button btnJoin = (Button) super.findViewById(R.id.btn_join);
        btnJoin.setOnClickListener(this);

        Button btnSchedule = (Button) super.findViewById(R.id.btn_schedule);
        btnSchedule.setOnClickListener(this);
        btnSchedule.setVisibility(Branding.getInstance().hasMeetSchedule() ? View.VISIBLE : View.GONE);
        View divider2 = super.findViewById(R.id.divider2);
        if (divider2 != null) {
            divider2.setBackgroundColor(ApplicationDelegate.getColor(R.color.mxCommon5));
            divider2.setVisibility(btnSchedule.getVisibility());
        }

        // The presenter is cast to CalendarProvider here, so a presenter that does not implement
        // it would throw ClassCastException. The fragment is passed as the click listener, and
        // onClick reads the Action or UserBinder from the button tags.
        meetsAdapter = new DayOfMeetsAdapter(getActivity(), (CalendarProvider) presenter, this);
        listView.setAdapter(meetsAdapter);

        calendarView.initCalendarView(getContentView(), width);

        if (presenter != null) {
            // Attached last, after the adapter and calendar exist, so the data the presenter
            // pushes has somewhere to go.
            presenter.onViewCreate(this);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            // The timer runs only while the fragment is resumed; onPause stops it.
            presenter.startTimer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.stopTimer();
        }
    }

    @Override
    public void showScheduleError(int error) {
    }

    /**
     * calendar view header calendar text.
     */
    public void setHeaderText(Date date) {
        actionBar.setTitle(DateFormatUtil.formatDateHeader(date));
    }

    @Override
    public void setMeetListData(Map<String, List<UserBinder>> meets, Date date) {
        if (meetsAdapter == null || meets == null)
            return;

        // Falls back to the stored day when no date is given or the calendar does not contain it.
        // For example, a null date with mCurrentDate unset becomes now.
        if (date == null || (calendarView != null && !calendarView.isDayExistInAdapter(date))) {
            date = getCurrentDate();
        }

        List<UserBinder> meetList = meets.get(dateFormat.format(date));

        meetsAdapter.clear();
        if (meetList != null) {
            // Drops recurring meetings that have neither started nor ended and that BinderUtil
            // does not count as future. The iterator's remove deletes them from the list held in
            // the passed map, so the map is filtered as well.
            Iterator<UserBinder> itr = meetList.iterator();
            while (itr.hasNext()) {
                UserBinder meet = itr.next();
                if (meet.isRecurringMeet() && !meet.isMeetStarted() && !meet.isMeetEnded() && !BinderUtil.isFutureMeet(meet)) {
                    itr.remove();
                }
            }
            meetsAdapter.addAll(meetList);
            meetsAdapter.sort();
        }

        meetsAdapter.notifyDataSetChanged();
        // The chosen day becomes current and titled only after the list is filled, so a fallback
        // date is what gets stored.
        mCurrentDate = date;
        setHeaderText(date);
    }

    @Override
    public void refreshMeetList(Map<String, List<UserBinder>> meets) {
        if (meetsAdapter == null || meets == null) {
            return;
        }

        // Refreshes only when the shown day is today or later; a past day keeps its list. Unlike
        // setMeetListData, this does no recurring-meeting filtering and leaves mCurrentDate
        // unchanged.
        Date currentDate = new Date();

        Date date = getCurrentDate();
        if (date != null && (DateUtils.isSameDay(date, currentDate) || date.after(currentDate))) {
            List<UserBinder> meetList = meets.get(dateFormat.format(date));
            meetsAdapter.clear();
            if (meetList != null) {
                meetsAdapter.addAll(meetList);
                meetsAdapter.sort();
            }
            meetsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyItemsAdded(List<UserBinder> meets) {
    }

    @Override
    public void notifyItemsUpdated(List<UserBinder> meets) {
        meetsAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyItemsDeleted(List<UserBinder> meets) {
        if (meetsAdapter != null && meets != null) {
            // Removes each given meeting from the adapter, then redraws once.
            for (UserBinder meet : meets) {
                meetsAdapter.remove(meet);
            }
            meetsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setListItems(ArrayList<CalendarListItem> calendarListItems, Date date) {

        if (calendarView != null && calendarListItems != null) {
            calendarView.setListDays(calendarListItems);
            calendarView.updateList();

            // A date missing from the calendar's adapter is replaced by the current day before
            // centering.
            if (date == null || !calendarView.isDayExistInAdapter(date)) {
                date = getCurrentDate();
            }

            final Date centerDate = date;
            // Centers after a 200 ms delay on the calling thread's Looper, once updateList has
            // run; the runnable checks calendarView again when it fires.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (calendarView != null) {
                        calendarView.centerToDate(centerDate);
                    }
                }
            }, 200);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_start == id) {
            openStartMeet();
        } else if (R.id.btn_join == id) {
            openJoinMeet();
        } else if (R.id.btn_schedule == id) {
            openScheduleMeet();
        } else if (R.id.btn_action == id) {
            // Row action buttons carry a DayOfMeetsAdapter.Action in their tag, and reject buttons
            // carry the UserBinder itself.
            handleAction((DayOfMeetsAdapter.Action) v.getTag());
        } else if (R.id.btn_reject == id) {
            UserBinder meet = (UserBinder) v.getTag();
            InviteesVO inviteesVO = new InviteesVO();
            BinderMember host = meet.getInnerBinder().getOwner();
            // The host is addressed by email when one is set, otherwise by user id. With no owner,
            // the invitees object stays empty but the decline still goes to the presenter.
            if (host != null) {
                if (!TextUtils.isEmpty(host.getEmail())) {
                    List<String> emails = new ArrayList<String>();
                    String email = host.getEmail();
                    emails.add(email);
                    inviteesVO.setEmails(emails);
                } else {
                    List<String> userIds = new ArrayList<String>();
                    userIds.add(host.getUserId());
                    inviteesVO.setUserIds(userIds);
                }

            }
            if (presenter != null)
                presenter.declineMeet(meet, inviteesVO);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // it will be null if you add a header view to the listview
        UserBinder meet = (UserBinder) parent.getItemAtPosition(position);
        if (meet != null) {
            UserBinderVO meetVO = new UserBinderVO();
            meetVO.copyFrom(meet);
            Bundle args = new Bundle();
            // The meeting is copied into a UserBinderVO and wrapped with Parceler, keyed by the
            // VO's simple class name, for MeetInfoFragment.
            Parcelable wrapped = Parcels.wrap(meetVO);
            args.putParcelable(UserBinderVO.class.getSimpleName(), wrapped);
            //support tablet show.
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), MeetInfoFragment.class.getName(), args, "meet_info_fragment");
        }
    }

    @Override
    public void onDateSelect(Date day) {
        if (presenter != null) {
            // Passes the picked day along with the currently shown one. mCurrentDate is not
            // changed here, only when setMeetListData runs.
            presenter.onDateSelect(day, getCurrentDate());
        }
    }

    @Override
    public void onListScroll(Date day) {

    }

    private void openJoinMeet() {
        Bundle extras = new Bundle();
        // Join and start open the same MeetJoinFragment; only ARG_MEET_TYPE differs, 2 here and 1
        // in openStartMeet.
        extras.putInt(MeetJoinFragment.ARG_MEET_TYPE, 2);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), MeetJoinFragment.class.getName(), extras, MeetJoinFragment.TAG);
    }

    private void openScheduleMeet() {
        // schedule_time carries the shown day in epoch milliseconds, and getCurrentDate guarantees
        // that day is non-null.
        Bundle extras = new Bundle();
        // pass date to new fragment
        extras.putLong("schedule_time", getCurrentDate().getTime());
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), ScheduleMeetFragment.class.getName(), extras);
    }

    private void openStartMeet() {
        Bundle extras = new Bundle();
        extras.putInt(MeetJoinFragment.ARG_MEET_TYPE, 1);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), MeetJoinFragment.class.getName(), extras, MeetJoinFragment.TAG);
    }

    private void handleAction(DayOfMeetsAdapter.Action action) {
        if (action == null) {
            return;
        }
        // Any actionId outside 0 to 4 matches no case and does nothing.
        switch (action.actionId) {

            case 0: // Start Meet
            {
                if (presenter != null)
                    presenter.startScheduledMeet(action.meet);
            }
            break;
            case 1: { // Join Meet
                Bundle extras = new Bundle();
                extras.putInt(MeetJoinFragment.ARG_MEET_TYPE, 2);
                // The join screen opens with the ID field not editable and prefilled with the
                // meeting's session key.
                extras.putBoolean(MeetJoinFragment.ARG_MEET_ID_EDIT_ENALBE, false);
                extras.putString(MeetJoinFragment.ARG_JOIN_MEET_ID, action.meet.getSessionKey());
                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), MeetJoinFragment.class.getName(), extras, MeetJoinFragment.TAG);
            }
            break;
            case 2:// Accept Meet
            {
                if (presenter != null)
                    presenter.acceptMeet(action.meet);
                break;
            }
            case 3: { // Watch Meet
                if (action != null && action.meet != null) {
                    BinderResource rec = action.meet.getMeetRecordResource();
                    // Plays only when a recording resource exists and its URL is non-empty;
                    // otherwise the tap is ignored.
                    if (rec != null) {
                        String uri = rec.getUrl();
                        if (!TextUtils.isEmpty(uri)) {
                            UIDevice.playVideo(ApplicationDelegate.getContext(), uri);
                        }
                    }
                }
                break;
            }
            case 4: //Return to meet
            {
                MeetFloatingViewMgr.getInstance().switchToFullScreen();
                break;
            }
        }
    }

    @Override
    public Date getCurrentDate() {
        // Lazily set to now, so callers never get null. Once set, it stays until setMeetListData
        // or a state restore changes it.
        if (mCurrentDate == null) {
            mCurrentDate = new Date();
        }
        return mCurrentDate;
    }

    @Override
    public void navigateToMeet(String todoid) {
        Bundle bdl = new Bundle();
        Navigator.navigateToMeet(getContext(), bdl);
    }

    @Override
    public void onDeclineMeetSuccess(InviteesVO inviteesVO) {
        // On a successful decline, the fragment asks whether to leave a message for the host and
        // passes the invitees it receives on to the dialog.
        String message = getActivity().getString(R.string.do_you_want_to_leave_a_message_for_the_host);
        MainActivity.showLeaveMessageDialog(getActivity(), message, inviteesVO);
    }
}
