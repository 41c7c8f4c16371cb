/*
 * A meeting scheduling form that collects a topic, start and end times, an optional repeat rule
 * and its end, an agenda, two switches (add to calendar, auto record) and a row of attendee chips,
 * then hands the result to a ScheduleMeetPresenter. onCreate makes the presenter with the start
 * time from the arguments or the current time, restores mMeetInfo through Icepick, and loads any
 * invitee arguments into the attendee adapter. The layout is inflated in onCreateView, but the
 * table cells are built only in updateUI, and applyMeetInfo then fills them from the saved
 * mMeetInfo or from defaults. Repeat choices go out to RepeatFragment or RepeatEndFragment and
 * come back through onActivityResult, after which the time group is rebuilt. The Schedule button
 * checks the dates before calling presenter.schedule, and addToCalendar writes the calendar event
 * at once or holds the meet in pendingCalendarMeet until the WRITE_CALENDAR permission result
 * arrives.
 */
package com.belrazo.binder.ui.calendar;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.IcalFactory;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.share.MXSchemeHandler;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.CalendarUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.BizGroupMemberVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.GoogleContact;
import com.belrazo.binder.ui.vo.LocalContact;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.binder.ui.vo.UserContactVO;
import com.belrazo.binder.ui.vo.UserTeamVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.FlowLayout;
import com.belrazo.binder.ui.widget.uitableview.listener.OnCellClickListener;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.view.UIDateTimeTableCellView;
import com.belrazo.binder.ui.widget.uitableview.view.UIEditTableCellView;
import com.belrazo.binder.ui.widget.uitableview.view.UIHorizontalTextTableCellView;
import com.belrazo.binder.ui.widget.uitableview.view.UISwitchTableCellView;

import icepick.Icepick;
import icepick.State;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as the presenter's ScheduleMeetView, as the action bar's click target (onClick switches
 * on the btn_left_text and btn_right_text ids) and as the bar configuration factory; onCellClick
 * and the Observer update are empty here.
 */
public class ScheduleMeetFragment extends MXFragment implements View.OnClickListener,
        SimpleBarConfigurationFactory, ScheduleMeetView, OnCellClickListener, Observer {
    private static final Logger logger = LoggerFactory.getLogger(ScheduleMeetFragment.class);
    /**
     * Only SCHEDULE_FROM_EXISTING_BOARD changes behaviour: onCreate then reads the invitee
     * arguments, and scheduleMeet passes the original binder id to the presenter.
     */
    public static final int SCHEDULE_FROM_NONE = 0;
    public static final int SCHEDULE_FROM_EXISTING_BOARD = 1;

    /**
     * Request codes passed to showAdaptiveUIForResult; onActivityResult uses them to decide
     * whether to rebuild the whole repeat group or only refresh the repeat-end subtitle.
     */
    public static final int REQUEST_CODE_REPEAT_OPTION = 1001;
    public static final int REQUEST_CODE_REPEAT_END_OPTION = 1002;

    /**
     * Argument keys read from getArguments(); the three invitee keys are read only when the
     * schedule type is SCHEDULE_FROM_EXISTING_BOARD.
     */
    public static final String ARG_SCHEDULE_TYPE = "schedule_type";
    public static final String ARG_INVITATION_FEATURE_ENABLED = "invitation_feature_enabled";
    public static final String ARG_INVITEES = "invitees";
    public static final String ARG_LOCAL_INVITEES = "local_invitees";
    public static final String ARG_GOOGLE_INVITEES = "google_invitees";
    public static final String ARG_INPUT_TOPIC = "input_topic";
    public static final String ARG_ORIGINAL_BINDER_ID = "original_binder_id";
    public static final String ARG_SCHEDULE_TIME = "schedule_time";

    /**
     * mTopContainer holds the topic cell, mTopContainer2 holds the time and repeat rows and is
     * cleared and rebuilt by createGroup2, and mBottomContainer holds the two switches.
     */
    protected LinearLayout mTopContainer;
    protected LinearLayout mTopContainer2;
    protected LinearLayout mBottomContainer;

    /**
     * Holds one chip view per adapter position, in adapter order; addAttendeeView inserts at the
     * adapter index, so the group must be empty before a full refresh.
     */
    protected FlowLayout mAttendeesGroup;
    protected AttendeeListAdapter mAdapter;

    private ScheduleMeetPresenter presenter;
    /**
     * Shared by every attendee chip; it forwards to the overridable onItemClick so subclasses can
     * change chip handling.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            ScheduleMeetFragment.this.onItemClick(view);
        }
    };

    /**
     * These cells stay null until updateUI builds them, which is why every setter and
     * onSaveInstanceState check them for null first.
     */
    protected UIEditTableCellView topicCell;
    protected UIDateTimeTableCellView startTimeCell;
    protected UIDateTimeTableCellView endTimeCell;
    protected EditText etAgenda;
    //Meeting settings
    protected UISwitchTableCellView mAddToCalendarCell;
    protected UISwitchTableCellView mAutoRecordingCell;

    private int scheduleType = SCHEDULE_FROM_NONE;

    protected UIHorizontalTextTableCellView mRepeatCell;
    protected UIHorizontalTextTableCellView mRepeatEndCell;

    /**
     * Current repeat choice; onCreate sets it to never/never, setRepeatOption replaces it from the
     * saved RRule, onActivityResult replaces it from the picker result, and it is turned back into
     * an RRule on save and on schedule.
     */
    protected RepeatEntity mRepeatEntity = null;

    /**
     * The only field Icepick saves; when it is non-null after a restore, applyMeetInfo uses its
     * values instead of the defaults.
     */
    @State
    MeetInfo mMeetInfo;
    /**
     * Meet waiting for the WRITE_CALENDAR permission result; onRequestPermissionsResult writes it
     * once the permission is granted.
     */
    private UserBinder pendingCalendarMeet;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mRepeatEntity is not an Icepick field, so it starts as never/never on every creation and
        // is rebuilt later from mMeetInfo's RRule in setRepeatOption.
        mRepeatEntity = new RepeatEntity(RepeatEntity.FREQUENCY_TYPE_NEVER, RepeatEntity.END_TYPE_NEVER);
        if (super.getArguments() != null) {
            scheduleType = super.getArguments().getInt(ARG_SCHEDULE_TYPE);
        }
        // A missing ARG_SCHEDULE_TIME and an explicit 0 both fall through to the current time, so
        // the presenter always starts from a real timestamp.
        long time = 0;
        if (getArguments() != null && getArguments().containsKey(ARG_SCHEDULE_TIME)) {
            time = getArguments().getLong(ARG_SCHEDULE_TIME);
        }
        if (time == 0) {
            time = new Date().getTime();
        }
        // The presenter is made and initialised before any view exists; the view is attached later
        // in onViewCreated.
        presenter = new ScheduleMeetPresenterImpl();
        presenter.initialize(time);

        // Runs after presenter setup and before the invitee conversion; it restores mMeetInfo only
        // and does not touch the adapter made on the next line.
        Icepick.restoreInstanceState(this, savedInstanceState);
        // The adapter lives as long as the fragment rather than the view, so the attendees survive
        // a view rebuild and refreshAttendeeList redraws them in onViewCreated.
        mAdapter = new AttendeeListAdapter(ApplicationDelegate.getContext());

        //
        // Convert contact type from UserContactVo, BinderMemberVo to ContactInfo
        // or from LocalContact, GoogleContact to ContactInfo
        //
        if (scheduleType == SCHEDULE_FROM_EXISTING_BOARD) {
            List<ContactInfo<?>> initialInviteeList = new ArrayList<>();

            // Each value object is turned into a bare entity carrying only its objectId and item
            // id, then wrapped in ContactInfo; list items of any other type are silently skipped.
            ArrayList<Object> invitees = (ArrayList<Object>) Parcels.unwrap(super.getArguments().getParcelable(ARG_INVITEES));
            if (invitees != null) {
                for (Object invitee : invitees) {
                    if (invitee instanceof UserContactVO) {
                        UserContact userContact = new UserContact();
                        userContact.setObjectId(((UserContactVO) invitee).getObjectId());
                        userContact.setId(((UserContactVO) invitee).getItemId());
                        initialInviteeList.add(new ContactInfo(userContact));
                    } else if (invitee instanceof BinderMemberVO) {
                        BinderMember binderMember = new BinderMember();
                        binderMember.setObjectId(((BinderMemberVO) invitee).getObjectId());
                        binderMember.setId(((BinderMemberVO) invitee).getItemId());
                        initialInviteeList.add(new ContactInfo(binderMember));
                    } else if (invitee instanceof UserTeamVO) {
                        UserTeam userTeam = new UserTeam();
                        userTeam.setObjectId(((UserTeamVO) invitee).getObjectId());
                        userTeam.setId(((UserTeamVO) invitee).getItemId());
                        initialInviteeList.add(new ContactInfo(userTeam));
                    } else if (invitee instanceof BizGroupMemberVO) {
                        BizGroupMember bizGroupMember = new BizGroupMember();
                        bizGroupMember.setObjectId(((BizGroupMemberVO) invitee).getObjectId());
                        bizGroupMember.setId(((BizGroupMemberVO) invitee).getItemId());
                        initialInviteeList.add(new ContactInfo(bizGroupMember));
                    }
                }
            }

            // Local and Google contacts are wrapped directly, without conversion; items that are
            // not of the expected class are skipped.
            ArrayList<Object> localInvitees = (ArrayList<Object>) Parcels.unwrap(super.getArguments().getParcelable(ARG_LOCAL_INVITEES));
            if (localInvitees != null) {
                for (Object invitee : localInvitees) {
                    if (invitee instanceof LocalContact) {
                        LocalContact localContact = (LocalContact) invitee;
                        initialInviteeList.add(new ContactInfo(localContact));
                    }
                }
            }
            ArrayList<Object> googleInvitees = (ArrayList<Object>) Parcels.unwrap(super.getArguments().getParcelable(ARG_GOOGLE_INVITEES));
            if (googleInvitees != null) {
                for (Object invitee : googleInvitees) {
                    if (invitee instanceof GoogleContact) {
                        GoogleContact localContact = (GoogleContact) invitee;
                        initialInviteeList.add(new ContactInfo(localContact));
                    }
                }
            }
            // All three sources are merged first and sorted once, so the chip order does not
            // depend on which argument list a contact came from.
            if (initialInviteeList != null && !initialInviteeList.isEmpty()) {
                mAdapter.addAll(initialInviteeList);
                mAdapter.sort();
            }
        }
    }

    /**
     * Stores the current input of the form in {@link #mMeetInfo} and saves it
     * so that it can be restored in {@link #onCreate(Bundle)}.
     *
     * @param outState Bundle in which to place your saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Copies each live cell into mMeetInfo before Icepick saves it; the null checks handle a
        // save that happens before updateUI built the cells, in which case the earlier values in
        // mMeetInfo are kept.
        super.onSaveInstanceState(outState);
        if (mMeetInfo == null) {
            mMeetInfo = new MeetInfo();
        }

        if (startTimeCell != null) {
            mMeetInfo.setStartDate(startTimeCell.getDate());
        }

        if (endTimeCell != null) {
            mMeetInfo.setEndDate(endTimeCell.getDate());
        }
        if (topicCell != null) {
            mMeetInfo.setTopic(topicCell.getSubtitle());
        }
        if (etAgenda != null) {
            mMeetInfo.setAgenda(etAgenda.getText().toString());
        }
        if (mAddToCalendarCell != null) {
            mMeetInfo.setAddToCalendarEnabled(mAddToCalendarCell.isStateOn());
        }
        if (mAutoRecordingCell != null) {
            mMeetInfo.setAutoRecordingEnabled(mAutoRecordingCell.isStateOn());
        }
        // If there is no iCal factory, the previously stored RRule is left as it was instead of
        // being cleared.
        IcalFactory factory = ApplicationDelegate.getInstance().getIcalFactory();
        if (factory != null && mRepeatEntity != null) {
            mMeetInfo.setRRule(factory.getProvider().toRRule(mRepeatEntity));
        }

        // Must come after the copies above, because Icepick saves the current state of mMeetInfo.
        Icepick.saveInstanceState(this, outState);
    }

    /**
     * Returns null both when there are no arguments and when ARG_INPUT_TOPIC is absent; getTopic
     * treats null and an empty string alike.
     */
    private String getInputTopic() {
        if (super.getArguments() == null) {
            return null;
        } else {
            return super.getArguments().getString(ARG_INPUT_TOPIC, null);
        }
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return Return the View for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container, and is stored in mRootView
        // as well as returned.
        mRootView = inflater.inflate(R.layout.fragment_schedule_meet, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Only the containers, agenda field and chips are set up here; the topic, time and switch
        // cells come later from updateUI.
        super.onViewCreated(view, savedInstanceState);
        mTopContainer = (LinearLayout) view.findViewById(R.id.top);
        mTopContainer2 = (LinearLayout) view.findViewById(R.id.top2);
        mBottomContainer = (LinearLayout) view.findViewById(R.id.bottom);
        // Attendees
        mAttendeesGroup = (FlowLayout) view.findViewById(R.id.attendees_group);
        mAttendeesGroup.setVisibility(View.VISIBLE);

        etAgenda = (EditText) view.findViewById(R.id.tv_agenda);
        // The freshly inflated group is empty, so drawing every adapter entry here does not create
        // duplicates after a view rebuild.
        refreshAttendeeList();
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onResume() {
        // Forwards the resume to both date-time cells, which are null until updateUI has run.
        super.onResume();
        if (startTimeCell != null) {
            startTimeCell.onResume();
        }
        if (endTimeCell != null) {
            endTimeCell.onResume();
        }
    }

    @Override
    public void onDestroyView() {
        // The presenter is detached before the superclass tears the view down, while the cells
        // still exist.
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The pending meet is dropped, so any later call to addToCalendar with it gets null, logs
        // a warning and returns.
        super.onDestroy();
        if (presenter != null) {
            presenter.cleanup();
        }
        pendingCalendarMeet = null;
    }


    /**
     * Appends a chip for every adapter position without clearing the group first; callers either
     * start with an empty group or call removeAllViews before it.
     */
    protected void refreshAttendeeList() {
        if (mAdapter != null) {
            int count = mAdapter.getCount();
            for (int i = 0; i < count; i++) {
                addAttendeeView(i);
            }
        }
    }

    /**
     * Out-of-range indices are ignored; each chip is built fresh (no convertView) and inserted at
     * index i, so calling this for 0..count-1 keeps the view order equal to the adapter order.
     */
    protected void addAttendeeView(int i) {
        if (mAdapter == null)
            return;
        int count = mAdapter.getCount();
        if (i < 0 || i >= count)
            return;
        View child = mAdapter.getView(i, null, mAttendeesGroup);
        child.setOnClickListener(itemClickListener);
        mAttendeesGroup.addView(child, i);
    }


    /**
     * Adds the single topic row without clearing the container first; rowCount is passed through
     * as the last IndexPath argument, and createTopContainer passes 1.
     */
    protected void createGroup1(int rowCount) {
        IndexPath indexPath = new IndexPath(0, 0, 0, 2, rowCount);
        topicCell = new UIEditTableCellView(getActivity(), indexPath);
        topicCell.setTitle(R.string.Meet_Topic);
        mTopContainer.addView(topicCell);
    }

    /**
     * Clears the container and rebuilds the start and end rows plus the optional repeat and
     * repeat-end rows. rowCount is 2 plus one for each optional row, and pos counts up as rows are
     * added: with both flags true, rowCount is 4 and the rows take positions 0, 1, 2 and 3.
     * Because the cells are new objects, earlier picker values are lost, so callers must set the
     * times again afterwards.
     */
    protected void createGroup2(boolean isRepeat, boolean isRepeatEnd) {
        mTopContainer2.removeAllViews();
        int rowCount = 2;
        int pos = 0;
        if (isRepeat) {
            rowCount++;
        }
        if (isRepeatEnd) {
            rowCount++;
        }
        IndexPath indexPath2 = new IndexPath(0, 2, pos, 3, rowCount);
        startTimeCell = new UIDateTimeTableCellView(getActivity(), indexPath2);
        // Picking a start date moves the end to one hour after the new start (start 10:00 gives
        // end 11:00) and then calls the onStartDateChanged hook.
        startTimeCell.setOnDateSetListener(new UIDateTimeTableCellView.OnDateSetListener() {

            /**
             * The callback method when we set the date in the DateTimePicker.
             */
            @Override
            public void onDateSet(final int year, final int monthOfYear, final int dayOfMonth) {
                Calendar c = Calendar.getInstance();
                c.setTime(startTimeCell.getDate());
                c.add(Calendar.HOUR_OF_DAY, 1);
                setScheduledEndTime(c.getTimeInMillis());
                onStartDateChanged();
            }
        });
        // Picking a start time applies the same one-hour shift to the end time but does not call
        // the hook.
        startTimeCell.setOnTimeSetListener(new UIDateTimeTableCellView.OnTimeSetListener() {
            /**
             * The callback method when we set the time in the DateTimePicker.
             */
            @Override
            public void onTimeSet(final int hourOfDay, final int minute) {
                Calendar c = Calendar.getInstance();
                c.setTime(startTimeCell.getDate());
                c.add(Calendar.HOUR_OF_DAY, 1);
                setScheduledEndTime(c.getTimeInMillis());
            }
        });
        startTimeCell.setTitle(R.string.Starts);
        mTopContainer2.addView(startTimeCell);

        pos ++;
        IndexPath indexPath3 = new IndexPath(0, 2, pos, 3, rowCount);
        endTimeCell = new UIDateTimeTableCellView(getActivity(), indexPath3);
        // Picking an end date moves the start to one hour before the new end (end 15:30 gives
        // start 14:30), which keeps the meeting one hour long.
        endTimeCell.setOnDateSetListener(new UIDateTimeTableCellView.OnDateSetListener() {

            //The callback method when we set the date in the DateTimePicker.
            @Override
            public void onDateSet(final int year, final int monthOfYear, final int dayOfMonth) {
                Calendar c = Calendar.getInstance();
                c.setTime(endTimeCell.getDate());
                c.add(Calendar.HOUR_OF_DAY, -1);
                setScheduledStartTime(c.getTimeInMillis());
            }
        });
        // Changing only the end time leaves the start untouched, so any duration the user sets
        // this way is kept.
        endTimeCell.setOnTimeSetListener(new UIDateTimeTableCellView.OnTimeSetListener() {
            @Override
            public void onTimeSet(final int hourOfDay, final int minute) {
            }
        });
        endTimeCell.setTitle(ApplicationDelegate.getString(R.string.Ends));
        mTopContainer2.addView(endTimeCell);

        if (isRepeat) {
            pos ++;
            IndexPath indexPath5 = new IndexPath(0, 2, pos, 3, rowCount);
            mRepeatCell = new UIHorizontalTextTableCellView(getActivity(), indexPath5);
            mRepeatCell.setTitle(getString(R.string.Repeat));
            mRepeatCell.setSubtitle(getString(R.string.Never));
            // Opens RepeatFragment with the current repeat entity wrapped by Parceler; the result
            // comes back under REQUEST_CODE_REPEAT_OPTION.
            mRepeatCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle arguments = new Bundle();
                    arguments.putParcelable("RepeatEntity", Parcels.wrap(mRepeatEntity));
                    UIDevice.showAdaptiveUIForResult(getActivity(), ScheduleMeetFragment.this,
                            REQUEST_CODE_REPEAT_OPTION, Navigator.getActivity(Navigator.STACK_ACTIVITY),
                            RepeatFragment.class.getName(), arguments);
                }
            });
            mTopContainer2.addView(mRepeatCell);
        }

        if (isRepeatEnd) {
            pos ++;
            IndexPath indexPath4 = new IndexPath(0, 2, pos, 3, rowCount);
            mRepeatEndCell = new UIHorizontalTextTableCellView(getActivity(), indexPath4);
            mRepeatEndCell.setTitle(getString(R.string.End_Repeat));
            mRepeatEndCell.setSubtitle(getString(R.string.Never));
            mRepeatEndCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Bundle arguments = new Bundle();
                    arguments.putParcelable("RepeatEntity", Parcels.wrap(mRepeatEntity));
                    // The start time is read when the row is clicked, so the end picker sees the
                    // start value currently shown, not the one from when the row was built.
                    arguments.putLong("extra_schedule_meet_start_time", startTimeCell.getDate().getTime());
                    UIDevice.showAdaptiveUIForResult(getActivity(), ScheduleMeetFragment.this,
                            REQUEST_CODE_REPEAT_END_OPTION, Navigator.getActivity(Navigator.STACK_ACTIVITY),
                            RepeatEndFragment.class.getName(), arguments);
                }
            });
            mTopContainer2.addView(mRepeatEndCell);
        }
    }

    /**
     * Empty hook that runs after a start-date pick has already moved the end time; subclasses can
     * override it.
     */
    protected void onStartDateChanged() {
    }

    /**
     * The time group starts with a repeat row only; the repeat-end row is added by
     * updateRepeatViews once the frequency is anything other than never.
     */
    public void createTopContainer() {
        createGroup1(1);
        createGroup2(true, false);
    }

    @Override
    public void updateUI(UserBinder userBinder, MeetInfo meetInfo, String userFirstName) {
        createTopContainer();
        createBottomContainer();
        applyMeetInfo(userBinder, meetInfo, userFirstName);
    }

    /**
     * On first display (mMeetInfo null), the topic comes from the arguments or the binder, the
     * dates come from the presenter's meetInfo, and add-to-calendar starts on, while agenda and
     * auto-record keep their cell defaults. After a restore, the saved agenda and auto-record
     * state are applied instead. In both cases the switch, topic, times and repeat rows are then
     * set from mMeetInfo.
     */
    private void applyMeetInfo(UserBinder userBinder, MeetInfo meetInfo, String userFirstName) {
        if (mMeetInfo == null) {
            mMeetInfo = new MeetInfo();
            mMeetInfo.setTopic(getTopic(userBinder, userFirstName));
            mMeetInfo.setStartDate(meetInfo.getStartDate());
            mMeetInfo.setEndDate(meetInfo.getEndDate());
            mMeetInfo.setAddToCalendarEnabled(true);
        } else {
            setAgenda(mMeetInfo.getAgenda());
            setAutoRecordingState(mMeetInfo.isAutoRecordingEnabled());
        }
        setAddToCalendarState(mMeetInfo.isAddToCalendarEnabled());
        setTopic(mMeetInfo.getTopic());
        setScheduledStartTime(mMeetInfo.getStartDate().getTime());
        setScheduledEndTime(mMeetInfo.getEndDate().getTime());
        // May rebuild the time group through updateRepeatViews, which sets the start and end times
        // again from mMeetInfo on the new cells.
        setRepeatOption(mMeetInfo);
    }

    public void createBottomContainer() {
        // Add-to-calendar starts on and auto-record starts off; applyMeetInfo overrides the first
        // in every case and the second only after a restore.
        IndexPath indexPath = new IndexPath(0, 1, 0, 2, 2);
        mAddToCalendarCell = new UISwitchTableCellView(getActivity(), indexPath);
        mAddToCalendarCell.setStateOn(true);
        mAddToCalendarCell.setTitle(R.string.Add_to_calendar);

        IndexPath indexPath2 = new IndexPath(1, 1, 1, 2, 2);
        mAutoRecordingCell = new UISwitchTableCellView(getActivity(), indexPath2);
        mAutoRecordingCell.setStateOn(false);
        mAutoRecordingCell.setTitle(R.string.Auto_Record_Meet);

        mBottomContainer.addView(mAddToCalendarCell);
        mBottomContainer.addView(mAutoRecordingCell);
        mBottomContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the topic passed in the arguments, or a default topic if none was given.
     */
    public String getTopic(UserBinder userBinder, String userFirstName) {
        String topic = getInputTopic();
        // An empty argument topic counts as missing, just like null, so the default topic is used.
        if (TextUtils.isEmpty(topic)) {
            topic = getDefaultTopic(userBinder, userFirstName);
        }

        return topic;
    }

    /**
     * Uses the binder's name unless the name is empty or the binder is a conversation, in which
     * case it uses the _Meet string formatted with the first name; a null binder also gives the
     * formatted string.
     */
    private String getDefaultTopic(UserBinder userBinder, String userFirstName) {
        String name = null;
        if (userBinder != null) {
            name = userBinder.getName();
        }

        if (TextUtils.isEmpty(name) || (userBinder != null && userBinder.isConversation())) {
            name = ApplicationDelegate.getString(R.string._Meet, userFirstName);
        }
        return name;
    }

    public void setTopic(String topic) {
        if (topicCell != null) {
            topicCell.setSubtitle(topic);
        }
    }

    /**
     * An empty agenda is ignored, so restoring an empty saved agenda leaves whatever text the
     * field already shows.
     */
    public void setAgenda(String agenda) {
        if (etAgenda != null && !TextUtils.isEmpty(agenda)) {
            etAgenda.setText(agenda);
        }
    }

    /**
     * Both time setters pass true as the second argument of setTimeInMillis and do nothing before
     * updateUI has built the cells.
     */
    public void setScheduledStartTime(long timeInMillis) {
        if (startTimeCell != null) {
            startTimeCell.setTimeInMillis(timeInMillis, true);
        }
    }

    public void setScheduledEndTime(long timeInMillis) {
        if (endTimeCell != null) {
            endTimeCell.setTimeInMillis(timeInMillis, true);
        }
    }

    public void setAddToCalendarState(boolean state) {
        if (mAddToCalendarCell != null) {
            mAddToCalendarCell.setStateOn(state);
        }
    }

    public void setAutoRecordingState(boolean state) {
        if (mAutoRecordingCell != null) {
            mAutoRecordingCell.setStateOn(state);
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Meet);
                actionbar.showLeftButtonAsNormal(R.string.Cancel);
                actionbar.showRightButtonAsBold(R.string.Schedule);
            }
        };
    }

    /**
     * The chip's tag holds the adapter's ViewHolder; the mock_invite sentinel marks the invite
     * chip, which opens the invite screen, while every other chip opens the member popup.
     */
    protected void onItemClick(final View view) {
        if (mAttendeesGroup == null)
            return;

        AttendeeListAdapter.ViewHolder holder = (AttendeeListAdapter.ViewHolder) view.getTag();
        if (holder == null) {
            return;
        }

        if (holder.userTag == AttendeeListAdapter.mock_invite) {
            inviteButtonPressed();
        } else {
            popupMenuForMemberItemClicked(view);
        }
    }

    /**
     * The base menu offers only Remove; subclasses can add items depending on the tapped contact.
     */
    protected void preparePopMenu(Menu menu, ContactInfo<?> tag) {
        menu.add(0, MENU_REMOVE_INVITEE, 0, R.string.Remove);
    }

    private static final int MENU_REMOVE_INVITEE = 0;

    /**
     * The contact is captured as a final reference so the menu callback acts on the tapped chip
     * even if its holder is reused; the listener returns false after handling the item.
     */
    protected void popupMenuForMemberItemClicked(final View view) {
        if (view == null)
            return;

        AttendeeListAdapter.ViewHolder holder = (AttendeeListAdapter.ViewHolder) view.getTag();
        if (holder == null) {
            return;
        }

        ContactInfo<?> tag = holder.userTag;

        final ContactInfo<?> c = tag;
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        preparePopMenu(popupMenu.getMenu(), tag);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                menuItemPressed(menuItem, view, c);
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * Removes the contact from the adapter and its chip from the group together, so both shrink by
     * the same entry without a full redraw.
     */
    protected void menuItemPressed(final MenuItem menu, final View view, final ContactInfo<?> tag) {
        int itemId = menu.getItemId();
        if (itemId == MENU_REMOVE_INVITEE) {
            if (tag == null) {
                return;
            }
            if (mAdapter != null) {
                mAdapter.remove(tag);
            }
            mAttendeesGroup.removeView(view);
        }
    }

    protected void inviteButtonPressed() {
        // Opens the invite activity through UIDevice with an invite_type argument and no request
        // code, so no result comes back to onActivityResult.
        Bundle args = new Bundle();
        args.putInt("invite_type", 7);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.INVITE_ACTIVITY), args);
    }

    @Override
    public void onCellClick(View view, IndexPath indexPath) {
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (R.id.btn_left_text == viewId) {
            onCancel();
        } else if (R.id.btn_right_text == viewId) {
            UIDevice.hideSoftKeyboard(getActivity());
            scheduleMeet();
        }
    }

    protected void onCancel() {
        onClose();
    }

    @Override
    public void onClose() {
        AndroidUtils.hideSoftKeyboard(getActivity(), topicCell);
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    /**
     * Callback for the result from requesting permissions. This method
     * is invoked for every call on {@link #requestPermissions(String[], int)}.
     * <p>
     * <strong>Note:</strong> It is possible that the permissions request interaction
     * with the user is interrupted. In this case you will receive empty permissions
     * and results arrays which should be treated as a cancellation.
     * </p>
     *
     * @param requestCode  The request code passed in {@link #requestPermissions(String[], int)}.
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either {@link PackageManager#PERMISSION_GRANTED}
     *                     or {@link PackageManager#PERMISSION_DENIED}. Never null.
     * @see #requestPermissions(String[], int)
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the calendar request code is handled; when the permission is denied or the request
        // is cancelled nothing is written and pendingCalendarMeet is left as it is.
        switch (requestCode) {
            case AppDefs.REQUEST_CODE_WRITE_CALENDAR_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, add the pending meet to the calendar.
                    addToCalendar(pendingCalendarMeet);
                }
                break;
            }
        }
    }

    /**
     * The checks run in this order and stop at the first failure with only a log warning. For
     * example, with now at 09:00, start at 10:00 and end at 09:30, the second check fails. The
     * comparisons are strict, so an end equal to the start is accepted, as is a repeat end equal
     * to the start.
     */
    private void scheduleMeet() {
        Date now = new Date();
        Date startDate = startTimeCell.getDate();
        Date endDate = endTimeCell.getDate();
        if (startDate.before(now)) {
            logger.warn("Schedule meet start date is before now.");
            return;
        } else if (endDate.before(startDate)) {
            logger.warn("Schedule meet end date is before start date.");
            return;
        } else if (mRepeatEntity != null && mRepeatEntity.getEndDate() != null && mRepeatEntity.getEndDate().before(startDate)) {
            logger.warn("Schedule meet end repeat date is before start date.");
            return;
        }

        if (presenter != null) {
            // A fresh MeetInfo is built for submission, separate from mMeetInfo, which is used
            // only for save and restore.
            MeetInfo info = new MeetInfo();
            info.setTopic(topicCell.getSubtitle());
            info.setAgenda(etAgenda.getText().toString());
            info.setStartDate(startDate);
            info.setEndDate(endTimeCell.getDate());

            info.setAddToCalendarEnabled(mAddToCalendarCell.isStateOn());

            List<ContactInfo<?>> invitees = null;
            if (mAdapter != null) {
                invitees = mAdapter.getInvitees();
            }

            info.setAutoRecordingEnabled(mAutoRecordingCell.isStateOn());
            // Without an iCal factory, the submitted MeetInfo carries no RRule at all.
            IcalFactory factory = ApplicationDelegate.getInstance().getIcalFactory();
            if (factory != null) {
                info.setRRule(factory.getProvider().toRRule(mRepeatEntity));
            }
            // The original binder id is sent only when the form was opened from an existing board;
            // otherwise null is passed.
            if (scheduleType == SCHEDULE_FROM_EXISTING_BOARD) {
                presenter.schedule(info, invitees, getOriginalBinderId());
            } else {
                presenter.schedule(info, invitees, null);
            }
        }
    }

    @Override
    public void notifyAttendeeItemsAdded(List<ContactInfo<?>> itemList) {
        if (itemList != null && !itemList.isEmpty() && mAdapter != null) {
            List<ContactInfo<?>> newInviteeList = new ArrayList<>();
            for (ContactInfo<?> c : itemList) {
                //check whether the contact is already in the list.
                if (mAdapter != null && !mAdapter.exist(c)) {
                    newInviteeList.add(c);
                }
            }
            mAdapter.addAll(newInviteeList);
            mAdapter.sort();
            mAttendeesGroup.removeAllViews();
            refreshAttendeeList();
            inviteMembers(itemList);
        }
    }

    @Override
    public void notifyAttendeeItemsDeleted(List<ContactInfo<?>> itemList) {
        if (itemList != null && !itemList.isEmpty() && mAdapter != null) {
            for (ContactInfo<?> c : itemList) {
                if (mAdapter != null) {
                    mAdapter.remove(c);
                }
            }
            mAdapter.sort();
            mAttendeesGroup.removeAllViews();
            refreshAttendeeList();
        }
    }

    /**
     * Empty hook that receives every contact passed to notifyAttendeeItemsAdded, including ones
     * that were already listed.
     */
    public void inviteMembers(List<ContactInfo<?>> itemList) {
        // Subclasses may override this method.
    }

    @Override
    public void addToCalendar(UserBinder meet) {
        if (meet == null) {
            logger.warn("addToCalendar(), <meet> cannot be null!");
            return;
        }
        // Stored before the permission check so that onRequestPermissionsResult can write the same
        // meet once access is granted.
        pendingCalendarMeet = meet;
        // When isPermissionDenied returns true, the calendar is not written here. The permission
        // is requested (a rationale is logged first when due) and the write happens later in
        // onRequestPermissionsResult.
        if (AndroidUtils.isPermissionDenied(getActivity(), android.Manifest.permission.WRITE_CALENDAR)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    android.Manifest.permission.WRITE_CALENDAR)) {
                logger.info("Request <WRITE_CALENDAR> permission");
            }
            super.requestPermissions(new String[]{android.Manifest.permission.WRITE_CALENDAR},
                    AppDefs.REQUEST_CODE_WRITE_CALENDAR_PERMISSION);
        } else {
            // The event location is an app-scheme link to the board's meet list; for a binder id
            // B1 it reads <scheme>://?action=meetlist&boardid=B1, where the scheme comes from
            // MXSchemeHandler.
            long startMillis = meet.getScheduledStartTime();
            long endMillis = meet.getScheduledEndTime();
            String location = String.format("%s://?action=meetlist&boardid=%s", MXSchemeHandler.scheme, meet.getBinderId());

            // The event takes its start and end millis, name, agenda, location link and repeat
            // rule from the meet returned by the presenter, not from the form cells.
            CalendarUtils.updateEvent(ApplicationDelegate.getContext(), startMillis, endMillis, meet.getName(),
                    meet.getAgenda(), location, meet.getRRule());
        }
    }

    @Override
    public void update(Observable observable, Object data) {

    }

    private String getOriginalBinderId() {
        if (getArguments() == null) {
            return null;
        } else {
            return getArguments().getString(ARG_ORIGINAL_BINDER_ID, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_REPEAT_OPTION) {
                mRepeatEntity = (RepeatEntity) Parcels.unwrap(intent.getExtras().getParcelable("RepeatEntity"));
                updateRepeatViews();
            } else if (requestCode == REQUEST_CODE_REPEAT_END_OPTION) {
                mRepeatEntity = (RepeatEntity) Parcels.unwrap(intent.getExtras().getParcelable("RepeatEntity"));
                updateRepeatEndSubtitle();
            }
        }
    }


    /**
     * Returns early only for a null argument; the rule itself is read from mMeetInfo. Without an
     * iCal factory, mRepeatEntity keeps its never/never value from onCreate, and the repeat rows
     * are still redrawn.
     */
    protected void setRepeatOption(MeetInfo meetInfo) {
        if (meetInfo == null) {
            return;
        }
        IcalFactory factory = ApplicationDelegate.getInstance().getIcalFactory();
        if (factory != null ) {
            mRepeatEntity = factory.getProvider().fromRRule(mMeetInfo.getRRule());
        }
        updateRepeatViews();
    }

    /**
     * Any frequency other than never gets both the repeat and repeat-end rows, and never gets only
     * the repeat row. Because createGroup2 makes new cells, the times are set again from
     * mMeetInfo, and nothing happens at all while mRepeatEntity is null.
     */
    private void updateRepeatViews() {
        if (mRepeatEntity != null) {
            if (mRepeatEntity.getFreqType() != RepeatEntity.FREQUENCY_TYPE_NEVER) {
                createGroup2(true, true);
                if (mMeetInfo != null) {
                    setScheduledStartTime(mMeetInfo.getStartDate().getTime());
                    setScheduledEndTime(mMeetInfo.getEndDate().getTime());
                }
                // A frequency other than daily, weekly or monthly keeps the Never subtitle that
                // createGroup2 set on the new row.
                if (mRepeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_DAILY) {
                    mRepeatCell.setSubtitle(getString(R.string.Daily));
                } else if (mRepeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_WEEKLY) {
                    mRepeatCell.setSubtitle(getString(R.string.Weekly));
                } else if (mRepeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_MONTHLY) {
                    mRepeatCell.setSubtitle(getString(R.string.Monthly));
                }
            } else {
                createGroup2(true, false);
                if (mMeetInfo != null) {
                    setScheduledStartTime(mMeetInfo.getStartDate().getTime());
                    setScheduledEndTime(mMeetInfo.getEndDate().getTime());
                }
                mRepeatCell.setSubtitle(getString(R.string.Never));
            }
            updateRepeatDescription(mRepeatEntity);
            updateRepeatEndSubtitle();
        }
    }

    /**
     * Does nothing until the repeat-end row exists; an end type other than never shows the end
     * date as yyyy-MM-dd, formatted with the default locale and time zone.
     */
    private void updateRepeatEndSubtitle() {
        if (mRepeatEntity != null && mRepeatEndCell != null) {
            if (mRepeatEntity.getEndType() == RepeatEntity.END_TYPE_NEVER) {
                mRepeatEndCell.setSubtitle(getString(R.string.Never));
            } else {
                final String DATE_FORMAT = "yyyy-MM-dd";
                SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
                String dateStr = sdf.format(mRepeatEntity.getEndDate());
                mRepeatEndCell.setSubtitle(dateStr);
            }
        }
    }

    /**
     * The row's description text comes from BinderUtil for the given entity, and nothing is set
     * when the repeat row has not been built.
     */
    private void updateRepeatDescription(RepeatEntity repeatEntity) {
        if (mRepeatCell == null) {
            return;
        }
        mRepeatCell.setDescription(BinderUtil.getRepeatMeetFrequencyDescription(repeatEntity));
    }

}
