/*
 * Runs the screen for a scheduled meet. There the user can review and edit the topic, times,
 * repeat rule, agenda, attendees and the add-to-calendar and auto-record switches, then save,
 * start, cancel or delete the meet. The fragment sends user actions to a MeetInfoPresenter, and
 * the presenter calls back through the MeetInfoView methods such as updateUI, showAttendeeList and
 * updateEvent. updateUI rebuilds the cell containers before filling in values, and the inherited
 * mMeetInfo holds the form state from one rebuild to the next. Calendar reads and writes wait for
 * runtime permission, and the pending update flag is kept so onRequestPermissionsResult can resume
 * the work; confirmation dialogs are told apart only by their tag strings in onClickPositive.
 */
package com.belrazo.binder.ui.calendar;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.Space;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.IcalFactory;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBottomBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBottomBarConfigurationFactory;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.profile.BinderMemberProfileFragment;
import com.belrazo.binder.ui.profile.ContactProfileFragment;
import com.belrazo.binder.ui.share.MXSchemeHandler;
import com.belrazo.binder.ui.share.ShareMenuHelper;
import com.belrazo.binder.ui.teams.profile.TeamProfileFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.CalendarUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.view.UIHorizontalTextTableCellView;
import com.belrazo.binder.ui.widget.uitableview.view.UISwitchTableCellView;
import com.belrazo.binder.ui.widget.uitableview.view.UITextTableCellView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds on ScheduleMeetFragment and reuses its cells, attendee adapter and mMeetInfo, adding
 * meet-specific rows, a start-meet bottom bar, a record context menu and routing to member
 * profiles.
 */
public class MeetInfoFragment extends ScheduleMeetFragment implements
        SimpleBottomBarConfigurationFactory, MeetInfoView {

    private static Logger logger = LoggerFactory.getLogger(MeetInfoFragment.class);

    public final static String TAG = "meet_info_fragment";

    /**
     * Created in onCreate and set to null in onDestroy; the later call sites check it for null, so
     * callbacks that arrive after destruction are skipped.
     */
    private MeetInfoPresenter presenter;

    /**
     * bottomBarView is inflated at most once from bottomBarStub by updateBottomBar, and stays null
     * until the user is allowed to start the meet.
     */
    private View bottomBarView;
    private ViewStub bottomBarStub;

    /**
     * Rebuilt by createTopContainer and createBottomContainer on each updateUI; recordCell is only
     * created when the meet has a record resource.
     */
    private UITextTableCellView meetLinkCell;
    private UITextTableCellView deleteMeetCell;
    private UIHorizontalTextTableCellView recordCell;

    /**
     * Last public link delivered by onPublicViewUrlSuccess, used to build the share text.
     */
    private String publicViewUrl;
    /**
     * Set when onCellClick registers a view for a context menu, so onDestroy knows it must
     * unregister recordCell.
     */
    private boolean contextMenuRegistered;
    /**
     * True when updateAddToCalendarState found a device calendar event with this meet's location
     * string; scheduleMeet compares it with the switch to detect a toggle, and updateEvent uses it
     * to avoid writing an event that already exists.
     */
    private boolean calendarEventExists;
    /**
     * Holds the needUpdate argument of the last updateEvent call so the same update can run again
     * once WRITE_CALENDAR is granted.
     */
    private boolean needUpdateCalendar;

    /**
     * Built in onCreate from the UserBinderVO argument, with only its id and object id set here;
     * it stays null when the fragment has no arguments.
     */
    private UserBinder mUserBinder = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserBinderVO mUserBinderVO = null;
        if (getArguments() != null) {
            // The argument is a Parceler-wrapped UserBinderVO under the key UserBinderVO; the
            // copy-to action in onContextItemSelected passes the same parcelable on.
            mUserBinderVO = (UserBinderVO) Parcels.unwrap(getArguments().getParcelable
                    ("UserBinderVO"));

            mUserBinder = new UserBinder();
            mUserBinder.setId(mUserBinderVO.getItemId());
            mUserBinder.setObjectId(mUserBinderVO.getObjectId());
        }

        // The presenter gets the VO, which is null without arguments, before any view exists; it
        // is only attached to the view in onViewCreated.
        presenter = new MeetInfoPresenterImpl();
        presenter.initialize(mUserBinderVO);
        // Attendee rows on this screen show each member's role.
        mAdapter.setMemberRoleVisible(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (presenter != null) {
            // Attaches this fragment as the presenter's view. onDestroyView pairs it with
            // onViewDestroy before the parent teardown, so the presenter lets go of the views
            // first.
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // This class makes both requests itself: WRITE_CALENDAR in updateEvent and READ_CALENDAR
        // in updateViews. A denial does nothing here, so the calendar is not touched and the
        // switch keeps its current state.
        switch (requestCode) {
            case AppDefs.REQUEST_CODE_WRITE_CALENDAR_PERMISSION:
                // write calendar permission
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // Runs the interrupted updateEvent again with the current mMeetInfo and the
                    // flag saved before the request.
                    updateEvent(mMeetInfo, needUpdateCalendar);
                }
                break;

            case AppDefs.REQUEST_CODE_READ_CALENDAR_PERMISSION:
                // read calendar permission
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    updateAddToCalendarState(mUserBinder);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Rebuilds the attendee list from scratch: it clears the adapter and group views, wraps each
     * member in a ContactInfo, adjusts the invite placeholder, sorts, and then lets the parent
     * redraw. A null list leaves only the placeholder, if any.
     */
    @Override
    public void showAttendeeList(List<BinderMember> members) {
        if (mAdapter == null) {
            return;
        }

        mAdapter.clear();
        if (mAttendeesGroup != null) {
            mAttendeesGroup.removeAllViews();
        }

        List<ContactInfo<BinderMember>> convertedMembers = new ArrayList<ContactInfo<BinderMember>>();
        if (members != null) {
            for (BinderMember m : members) {
                convertedMembers.add(new ContactInfo<BinderMember>(m));
            }
            mAdapter.addAll(convertedMembers);
        }

        if (mUserBinder != null) {
            boolean isMeetEnded = mUserBinder.isMeetEnded();

            // A start time still in the future overrides the ended flag. For example, a meet
            // marked ended whose start cell shows tomorrow is treated as not ended, so its owner
            // still sees the invite entry.
            Date startDate = startTimeCell.getDate();
            boolean futureDate = startDate.after(new Date());
            if (futureDate) {
                isMeetEnded = false;
            }

            // The mock_invite placeholder appears only for the owner of a meet that has neither
            // started nor ended, and contains is checked first so it is never added twice.
            if (mUserBinder.isOwner() && !mUserBinder.isMeetStarted() && !isMeetEnded) {
                if (!mAdapter.contains(AttendeeListAdapter.mock_invite)) {
                    mAdapter.add(AttendeeListAdapter.mock_invite);
                }

            } else {
                if (mAdapter.contains(AttendeeListAdapter.mock_invite)) {
                    mAdapter.remove(AttendeeListAdapter.mock_invite);
                }
            }
        }

        mAdapter.sort();
        // The count includes the placeholder, so an owner with no members still sees the group.
        int count = mAdapter.getCount();
        if (mAttendeesGroup != null) {
            mAttendeesGroup.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }

        super.refreshAttendeeList();
    }

    @Override
    public void inviteMembers(List<ContactInfo<?>> invitees) {
        // Null or empty selections are dropped here, so the presenter is only called with at least
        // one invitee.
        if (invitees == null || invitees.isEmpty()) {
            return;
        }
        if (presenter != null) {
            presenter.inviteMembers(invitees);
        }
    }

    @Override
    public void updateUI(UserBinder userBinder, MeetInfo meetInfo, String userFirstName) {
        // Order matters: the two containers create meetLinkCell, recordCell and the switch cells,
        // which setValues and updateViews then fill and enable.
        if (userBinder == null) {
            return;
        }
        createTopContainer(userBinder);
        createBottomContainer(userBinder);
        setValues(userBinder, meetInfo);
        updateViews(userBinder);
    }

    public void createTopContainer(UserBinder userBinder) {
        // Both top containers are emptied so that repeated updateUI calls rebuild the rows instead
        // of adding duplicates.
        mTopContainer.removeAllViews();
        mTopContainer2.removeAllViews();

        // Two rows, plus one for a meet record: with a recording rowCount is 3, without one it is
        // 2. The count goes to createGroup1 and to each IndexPath.
        int rowCount = 2;
        BinderResource rec = userBinder.getMeetRecordResource();
        if (rec != null) {
            rowCount++;
        }

        createGroup1(rowCount);

        // position is pre-incremented, so this IndexPath argument is 1 for the link cell and 2 for
        // the record cell.
        int position = 0;
        IndexPath path4 = new IndexPath(0, 0, ++position, 2, rowCount, 0);
        meetLinkCell = new UITextTableCellView(getActivity(), path4);
        meetLinkCell.setTitleTextColor(ApplicationDelegate.getColor(R.color.mxBlue));
        meetLinkCell.setSubtitle(R.string.Meet_Link);
        meetLinkCell.setOnCellClickListener(this);
        mTopContainer.addView(meetLinkCell);

        if (rec != null) {
            IndexPath path5 = new IndexPath(0, 0, ++position, 2, rowCount, 1);
            recordCell = new UIHorizontalTextTableCellView(getActivity(), path5);
            recordCell.setOnCellClickListener(this);
            mTopContainer.addView(recordCell);
        }

        createGroup2(false, false);
    }

    public void createBottomContainer(UserBinder userBinder) {
        // Cleared first so repeated updates replace the bottom rows rather than add more.
        mBottomContainer.removeAllViews();

        int rows = 0;
        // Editors get two switch rows, add-to-calendar and auto-record, so rows is 2; for everyone
        // else it stays 0 and no switch is built here.
        boolean canEditMeet = BinderUtil.canEditMeet(userBinder);
        if (canEditMeet) {
            // Add to calendar
            // Auto recording
            rows += 2;
        }

        boolean canDeleteMeet = BinderUtil.canDeleteMeet(userBinder);

        int row = 0;
        if (canEditMeet) {
            // Add to calendar
            IndexPath path0 = new IndexPath(0, 1, row++, 2, rows);
            mAddToCalendarCell = new UISwitchTableCellView(getActivity(), path0);
            // Both switches start on. setValues and updateViews then overwrite them with the saved
            // form state, the meet's auto-record setting and whether a calendar event exists.
            mAddToCalendarCell.setStateOn(true);
            mAddToCalendarCell.setTitle(R.string.Add_to_calendar);
            mBottomContainer.addView(mAddToCalendarCell);

            // Auto recording
            IndexPath path1 = new IndexPath(0, 1, row++, 2, rows);
            mAutoRecordingCell = new UISwitchTableCellView(getActivity(), path1);
            mAutoRecordingCell.setStateOn(true);
            mAutoRecordingCell.setTitle(R.string.Auto_Record_Meet);
            mBottomContainer.addView(mAutoRecordingCell);
        }

        // The delete row is placed after a 10 dp spacer.
        if (canDeleteMeet) {
            Space spacer = new Space(getActivity());
            spacer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIDevice.dip2px(getActivity(), 10)));
            mBottomContainer.addView(spacer);

            IndexPath path1 = new IndexPath(0, 2, 0, 3, 1);
            deleteMeetCell = new UITextTableCellView(getActivity(), path1);
            deleteMeetCell.setOnCellClickListener(this);
            deleteMeetCell.setTitle(R.string.Delete_Meet);
            deleteMeetCell.setTitleTextColor(Color.RED);
            deleteMeetCell.setSubtitle(0);
            mBottomContainer.addView(deleteMeetCell);

            // Once the meet has started, the delete row stays visible but is disabled, not
            // clickable and grey.
            if (userBinder != null && userBinder.isMeetStarted()) {
                deleteMeetCell.setEnabled(false);
                deleteMeetCell.setClickable(false);
                deleteMeetCell.setTitleTextColor(Color.GRAY);
            }
        }
        mBottomContainer.setVisibility(View.VISIBLE);
    }

    protected void setValues(UserBinder userBinder, MeetInfo meetInfo) {
        if (userBinder == null) {
            return;
        }


        // The first call builds mMeetInfo from the binder's name, start and end times, agenda and
        // repeat rule, and takes only the auto-record flag from the presenter's meetInfo. Later
        // calls keep mMeetInfo, which may hold edits copied by getInputTopic, and only restore the
        // add-to-calendar switch that createBottomContainer has just recreated as on.
        if (mMeetInfo == null) {
            mMeetInfo = new MeetInfo();
            long startMeetDate = BinderUtil.getMeetStartTime(userBinder);
            long endMeetDate = BinderUtil.getMeetEndTime(userBinder);
            mMeetInfo.setTopic(userBinder.getName());
            mMeetInfo.setStartDate(new Date(startMeetDate));
            mMeetInfo.setEndDate(new Date(endMeetDate));
            mMeetInfo.setAgenda(userBinder.getAgenda());
            mMeetInfo.setRRule(userBinder.getRRule());

            if (meetInfo != null) {
                mMeetInfo.setAutoRecordingEnabled(meetInfo.isAutoRecordingEnabled());
            }

        } else {
            boolean addToCalendar = mMeetInfo.isAddToCalendarEnabled();
            setAddToCalendarState(addToCalendar);
        }
        // From here on, the form cells are filled from mMeetInfo rather than from the binder, so a
        // rebuild shows the latest local values.
        setTopic(mMeetInfo.getTopic());
        setScheduledStartTime(mMeetInfo.getStartDate().getTime());
        setScheduledEndTime(mMeetInfo.getEndDate().getTime());
        setAutoRecordingState(mMeetInfo.isAutoRecordingEnabled());
        setMeetAgenda(mMeetInfo.getAgenda(), userBinder.isOwner(), userBinder.isMeetStarted());
        // The record cell, the agenda hint and the meet link still come from the binder.
        updateRecordCell(userBinder);
        setMeetLink(userBinder.getMeetUrl());
        setRepeatOption(mMeetInfo);
    }

    public void updateViews(UserBinder userBinder) {
        // A single edit permission controls every editable cell; the null checks cover cells that
        // were never created.
        boolean enabled = BinderUtil.canEditMeet(userBinder);

        if (topicCell != null) {
            topicCell.setEnabled(enabled);
        }

        if (startTimeCell != null) {
            startTimeCell.setEnabled(enabled);
        }

        if (endTimeCell != null) {
            endTimeCell.setEnabled(enabled);
        }

        if (mRepeatCell != null) {
            mRepeatCell.setEnabled(enabled);
        }

        if (mRepeatEndCell != null) {
            mRepeatEndCell.setEnabled(enabled);
        }

        if (mAutoRecordingCell != null) {
            mAutoRecordingCell.setEnabled(enabled);
        }

        if (etAgenda != null) {
            etAgenda.setEnabled(enabled);
        }

        // Add to calendar
        if (AndroidUtils.isPermissionDenied(getActivity(), Manifest.permission.READ_CALENDAR)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_CALENDAR)) {
                logger.info("Request <READ_CALENDAR> permission");
            }
            // Without READ_CALENDAR the switch state cannot be read yet. Once the permission is
            // granted, onRequestPermissionsResult calls updateAddToCalendarState with mUserBinder,
            // not with this method's argument.
            String permissions[] = {Manifest.permission.READ_CALENDAR};
            requestPermissions(permissions, AppDefs.REQUEST_CODE_READ_CALENDAR_PERMISSION);
        } else {
            updateAddToCalendarState(userBinder);
        }

        if (mAutoRecordingCell != null) {
            mAutoRecordingCell.setEnabled(enabled);
        }
    }

    /**
     * Sets the add-to-calendar switch from the device calendar. The switch is enabled only for a
     * start time in the future, and it is on only when an event with this meet's location string
     * already exists. A null meet disables the switch and turns it off.
     */
    private void updateAddToCalendarState(UserBinder meet) {
        if (meet != null) {
            // A zero scheduled start falls back to the meet start time; any nonzero scheduled
            // value wins.
            long startMeetDate = meet.getScheduledStartTime() != 0 ? meet.getScheduledStartTime() : meet.getMeetStartTime();
            Date scheduledStartTime = new Date(startMeetDate);

            if (mAddToCalendarCell != null) {
                // start time is later than now, is allowed to add to calendar
                mAddToCalendarCell.setEnabled(scheduledStartTime.compareTo(new Date()) > 0);

                // This location string, built from the app scheme and the binder id, identifies
                // the meet's calendar event. updateEvent builds the same string, so the two
                // formats must stay identical for lookup, update and delete to match.
                String location = String.format("%s://?action=meetlist&boardid=%s", MXSchemeHandler.scheme, meet.getBinderId());
                long eventID = CalendarUtils.getEventIDByLocation(ApplicationDelegate.getContext(), location);
                // An id of -1 is treated as no event found.
                calendarEventExists = (eventID != -1);

                mAddToCalendarCell.setStateOn(calendarEventExists);
            }

        } else {
            if (mAddToCalendarCell != null) {
                mAddToCalendarCell.setEnabled(false);
                mAddToCalendarCell.setStateOn(false);
            }
        }
    }

    /**
     * Fills the record cell only when the binder has a record resource and the cell exists.
     */
    private void updateRecordCell(UserBinder userBinder) {
        BinderResource rec = getRecordResource(userBinder);
        if (rec == null) {
            return;
        }

        if (recordCell != null) {
            recordCell.setTitle(R.string.Record);
            recordCell.setSubtitle(rec.getName());
            recordCell.setSubtitleTextColor(ApplicationDelegate.getColor(R.color.mxBlue));
        }
    }

    /**
     * Returns null for a null binder instead of dereferencing it.
     */
    private BinderResource getRecordResource(UserBinder userBinder) {
        BinderResource rec = null;
        if (userBinder != null) {
            rec = userBinder.getMeetRecordResource();
        }
        return rec;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Presenter cleanup runs after the parent's onDestroy, and the field is cleared so later
        // callbacks skip it.
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }

        // Unregisters only if onCellClick registered a view for the record menu.
        if (contextMenuRegistered) {
            unregisterForContextMenu(recordCell);
            contextMenuRegistered = false;
        }

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // Only the record cell gets a menu, and Share is added only for users who can write to the
        // binder.
        if (v == recordCell) {
            // group 11: record menu; items 0 play, 1 share, 2 copy to
            menu.add(11, 0, 0, R.string.Play);
            if (mUserBinder != null && mUserBinder.canWrite()) {
                menu.add(11, 1, 0, R.string.Share);
            }
            menu.add(11, 2, 0, R.string.Copy_to);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Group 11 items come from onCreateContextMenu; any other group falls straight through to
        // the parent.
        int groupID = item.getGroupId();
        switch (groupID) {
            case 11: {
                int id = item.getItemId();
                switch (id) {
                    case 0: {
                        if (presenter != null) {
                            presenter.playRecord();
                        }
                    }
                    break;

                    case 1: {
                        if (presenter != null) {
                            presenter.shareRecordUrl();
                        }
                    }
                    break;

                    case 2:
                        // Copy-to opens CopyRecordToBinderFragment with the copy action, sets
                        // show_current_binder to false and passes this fragment's UserBinderVO
                        // argument on unchanged.
                        Bundle bundle = new Bundle();
                        bundle.putInt("action_id", ActionEvent.ACTION_COPY_RECORD_TO);
                        bundle.putBoolean("show_current_binder", false);
                        bundle.putParcelable("UserBinderVO", getArguments().getParcelable("UserBinderVO"));
                        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                                CopyRecordToBinderFragment.class.getName(), bundle, "copy_record_to_binder_fragment");
                        break;

                    default:
                        break;
                }
            }
            break;
        }

        // The parent's result is returned even for items handled above.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {

            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Meet_Info);
                actionbar.showLeftButtonAsNormal(R.string.Cancel);
                actionbar.showRightButtonAsNormal(R.string.Done);
            }
        };
    }

    @Override
    public SimpleBottomBarConfiguration getBottomBarConfiguration(boolean isRootView) {
        return new SimpleBottomBarConfiguration() {

            @Override
            public void configure(ViewStub viewStub) {
                if (viewStub != null) {
                    // The stub is kept so that this and any later updateBottomBar call can inflate
                    // it.
                    bottomBarStub = viewStub;
                    updateBottomBar(mUserBinder);
                }
            }
        };
    }

    /**
     * Inflates the start-meet bar the first time the user may start the meet, because a ViewStub
     * can only be inflated once, and then sets its visibility on every call. Without a stub
     * nothing happens until getBottomBarConfiguration supplies one.
     */
    public void updateBottomBar(UserBinder userBinder) {
        boolean canStartMeet = BinderUtil.canStartMeet(userBinder);

        if (bottomBarStub != null && bottomBarView == null && canStartMeet) {
            bottomBarStub.setLayoutResource(R.layout.meet_info_bottom_bar);
            bottomBarView = bottomBarStub.inflate();

            View btnStart = bottomBarView.findViewById(R.id.btn_start_meet);
            if (btnStart != null) {
                btnStart.setOnClickListener(this);
            }
        }

        if (bottomBarView != null) {
            bottomBarView.setVisibility(canStartMeet ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The right text button saves through scheduleMeet. The start button runs
        // updateRepeatViews, which checks the dates and then starts the meet. Any other id goes to
        // the parent.
        if (id == R.id.btn_right_text) {
            UIDevice.hideSoftKeyboard(getActivity());
            scheduleMeet();

        } else if (id == R.id.btn_start_meet) {
            UIDevice.hideSoftKeyboard(getActivity());

            updateRepeatViews();

        } else {
            super.onClick(v);
        }
    }

    /**
     * Copies the form into mMeetInfo: topic, start, end, agenda, the repeat entity converted to an
     * RRule string, and both switch states, which count as off when their cell is missing. The
     * save and start flows both call it after their date checks and before asking the presenter
     * whether anything changed.
     */
    private void getInputTopic() {
        if (mMeetInfo == null) {
            logger.warn("doneButtonPressed(), <mMeetInfo> cannot be null!");
            return;
        }
        mMeetInfo.setTopic(topicCell.getSubtitle());
        mMeetInfo.setStartDate(startTimeCell.getDate());
        mMeetInfo.setEndDate(endTimeCell.getDate());
        mMeetInfo.setAgenda(etAgenda.getText().toString());

        // Without a factory, the RRule already in mMeetInfo is kept.
        IcalFactory factory = ApplicationDelegate.getInstance().getIcalFactory();
        if (factory != null) {
            mMeetInfo.setRRule(factory.getProvider().toRRule(mRepeatEntity));
        }

        mMeetInfo.setAddToCalendarEnabled(mAddToCalendarCell != null && mAddToCalendarCell.isStateOn());
        mMeetInfo.setAutoRecordingEnabled(mAutoRecordingCell != null && mAutoRecordingCell.isStateOn());
    }

    /**
     * Save flow. Users who cannot edit just close. Otherwise the dates are checked, the form is
     * copied, and one of three things follows. A changed meet goes to the presenter, after
     * confirmation if it is recurring. An unchanged meet whose switch differs from the calendar
     * state only updates the calendar. Anything else closes the screen.
     */
    private void scheduleMeet() {
        if (BinderUtil.canEditMeet(mUserBinder)) {
            Date now = new Date();
            Date startDate = startTimeCell.getDate();
            Date endDate = endTimeCell.getDate();

            // Each failed check logs and returns without telling the user. For example, a start of
            // 10:00 and an end of 09:30 stops at the second check.
            if (startDate.before(now)) {
                logger.warn("Schedule meet start date is before now.");
                return;
            }

            if (endDate.before(startDate)) {
                logger.warn("Schedule meet end date is before start date.");
                return;
            }

            // A repeat end date before the start is rejected; a null repeat entity or a null end
            // date means no limit.
            if (mRepeatEntity != null && mRepeatEntity.getEndDate() != null
                    && mRepeatEntity.getEndDate().before(startDate)) {
                logger.warn("Schedule meet end repeat date is before start date.");
                return;
            }

            getInputTopic();

            // Recurring meets need confirmation first, and the dialog's positive button reaches
            // getOriginalBinderId through onClickPositive.
            if (presenter != null && presenter.isMeetInfoChanged(mMeetInfo)) {
                if (mUserBinder.isRecurringMeet()) {
                    showUpdateRecurringConfirmDialog("update_recurring_meet_confirm_dlg");

                } else {
                    getOriginalBinderId();
                }

            } else {
                // For example, with no event found and the switch on, updateEvent with needUpdate
                // false adds the event; with an event found and the switch off, it deletes it.
                if (calendarEventExists != mMeetInfo.isAddToCalendarEnabled()) {
                    updateEvent(mMeetInfo, false);

                } else {
                    onClose();
                }
            }
        } else {
            onClose();
        }
    }

    /**
     * Sends the edited mMeetInfo and the adapter's invitees to presenter.updateMeetInfo with false
     * as the last argument. It is called directly and also after the recurring confirmation.
     */
    private void getOriginalBinderId() {
        if (presenter != null && mMeetInfo != null && mAdapter != null) {
            presenter.updateMeetInfo(mMeetInfo, mAdapter.getInvitees(), false);
        }
    }

    /**
     * Start flow, with the same date checks as scheduleMeet but no edit-permission check. A
     * changed form always asks for confirmation, recurring or not, and the positive button
     * continues in updateRepeatEndSubtitle; an unchanged form starts the meet directly. With no
     * presenter, nothing happens after the form is copied.
     */
    private void updateRepeatViews() {
        Date now = new Date();
        Date startDate = startTimeCell.getDate();
        Date endDate = endTimeCell.getDate();

        if (startDate.before(now)) {
            logger.warn("Schedule meet start date is before now.");
            return;
        }

        if (endDate.before(startDate)) {
            logger.warn("Schedule meet end date is before start date.");
            return;
        }

        if (mRepeatEntity != null && mRepeatEntity.getEndDate() != null
                && mRepeatEntity.getEndDate().before(startDate)) {
            logger.warn("Schedule meet end repeat date is before start date.");
            return;
        }

        getInputTopic();

        if (presenter != null) {
            if (presenter.isMeetInfoChanged(mMeetInfo)) {
                showUpdateRecurringConfirmDialog("start_recurring_meet_confirm_dlg");

            } else {
                presenter.startScheduledMeet();
            }
        }
    }

    /**
     * Saves the edited meet and starts it in one presenter call; it is reached only from the start
     * confirmation dialog.
     */
    private void updateRepeatEndSubtitle() {
        if (presenter != null && mMeetInfo != null && mAdapter != null) {
            presenter.updateAndStartScheduledMeet(mMeetInfo, mAdapter.getInvitees());
        }
    }

    /**
     * Two separate checks run. Group 0 dispatches by id: 0 shares the link and 1 opens the record
     * menu. Then any group 0 or group 2 cell whose row is 0 cancels the meet and is marked
     * handled. Unhandled clicks, including the id-based ones, also go to the parent.
     */
    @Override
    public void onCellClick(View view, IndexPath indexPath) {
        int group = indexPath.getGroup();

        boolean handled = false;
        switch (group) {
            case 0: {
                int id1 = indexPath.getId();
                switch (id1) {
                    case 0:
                        // Meet Link
                        if (meetLinkCell != null) {
                            shareMeetLink(meetLinkCell.getTitle());
                        }
                        break;

                    case 1:
                        // Recording
                        contextMenuRegistered = true;
                        // The clicked view is registered just before its menu is shown, and the
                        // flag lets onDestroy unregister recordCell.
                        registerForContextMenu(view);
                        view.showContextMenu();

                        break;

                    default:
                        break;
                }
            }
            break;

            default:
                break;
        }

        // groups 0 and 2: the first row cancels the meet
        if (group == 0 || group == 2) {
            int row = indexPath.getRow();
            switch (row) {
                case 0:
                    // cancel meet
                    handled = true;
                    cancelMeet();
                    break;
                default:
                    break;
            }
        }

        if (!handled) {
            super.onCellClick(view, indexPath);
        }
    }

    public void shareMeetLink(String link) {
        // A null or empty link is ignored, so the cell does nothing until setMeetLink has given it
        // a title.
        if (!TextUtils.isEmpty(link)) {
            ShareMenuHelper.sharePlainText(link);
        }
    }

    @Override
    protected void preparePopMenu(Menu menu, ContactInfo<?> contactInfo) {
        // menuItemPressed reads these item ids: 0 removes and 1 opens the profile. Teams get the
        // Team Profile label.
        int profile = isTeamMember(contactInfo) ? R.string.Team_Profile : R.string.Profile;

        // item 1: profile, item 0: remove
        menu.add(0, 1, 0, profile);
        menu.add(0, 0, 0, R.string.Remove);
    }

    /**
     * True only for BinderMember entries flagged as a team; contacts and other types count as
     * individuals.
     */
    private boolean isTeamMember(final ContactInfo contactInfo) {
        Object object = contactInfo.getUserObject();
        if (object instanceof BinderMember && ((BinderMember) object).isTeam()) {
            return true;
        }
        return false;
    }

    @Override
    protected void popupMenuForMemberItemClicked(View view) {
        // A row without a ViewHolder tag is ignored. Your own entry, unless it is a team, always
        // opens the profile; other entries show the edit menu only when the user may edit the
        // meet, and otherwise the profile opens directly.
        AttendeeListAdapter.ViewHolder holder = (AttendeeListAdapter.ViewHolder) view.getTag();
        if (holder == null) {
            return;
        }

        ContactInfo<?> contactInfo = holder.userTag;
        Object u = contactInfo.getUserObject();
        if (u instanceof BinderMember) {
            BinderMember user = (BinderMember) u;
            if (user.isMyself() && !user.isTeam()) {
                openMemberProfile(contactInfo);
                return;
            }
        }

        if (BinderUtil.canEditMeet(mUserBinder)) {
            super.popupMenuForMemberItemClicked(view);
        } else {
            openMemberProfile(contactInfo);
        }
    }

    @Override
    protected void menuItemPressed(MenuItem menuItem, View view, ContactInfo<?> contactInfo) {
        int id = menuItem.getItemId();
        switch (id) {
            case 0:
                // remove
                if (contactInfo == null) {
                    return;
                }

                // Only entries backed by a UserObject can be removed. The member's id and object
                // id go into the dialog extras under entity, and onClickPositive rebuilds a
                // BinderMember from them.
                Object u = contactInfo.getUserObject();
                if (u instanceof UserObject) {
                    AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
                    String message = ApplicationDelegate.getString(R.string.Do_you_want_to_remove_from_Meet, contactInfo.getDisplayName());
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.Remove, this);
                    builder.setNegativeButton(R.string.Cancel, this);

                    Bundle bundle = new Bundle();
                    EntityVO vo = new EntityVO();
                    vo.setItemId(((UserObject) u).getId());
                    vo.setObjectId(((UserObject) u).getObjectId());
                    bundle.putParcelable("entity", Parcels.wrap(vo));
                    builder.setExtras(bundle);
                    showDialog(builder.create(), "remove_attendee_confirm_dlg");

                }
                break;

            case 1:
                // profile
                openMemberProfile(contactInfo);
                break;

            default:
                break;
        }
    }

    /**
     * Chooses one of three profile screens based on the wrapped object. Contacts open
     * ContactProfileFragment without the remove-from-contacts option. Team members open
     * TeamProfileFragment read-only, with the team's owner flag and name. Other binder members
     * open BinderMemberProfileFragment. Nothing opens for other types, a null conversion or a
     * member without a team.
     */
    private void openMemberProfile(ContactInfo<?> contactInfo) {
        if (contactInfo == null) {
            return;
        }

        Object userObj = contactInfo.getUserObject();
        if (userObj instanceof UserContact) {
            UserObject user = contactInfo.toUserObject();
            if (user != null) {
                Bundle bundle = new Bundle();

                EntityVO vo = new EntityVO();
                vo.setObjectId(user.getObjectId());
                vo.setItemId(user.getId());

                bundle.putParcelable("vo", Parcels.wrap(vo));
                bundle.putBoolean("show_remove_from_contacts", false);

                UIDevice.showAdaptiveUI(getActivity(),
                        Navigator.getActivity(Navigator.STACK_ACTIVITY),
                        ContactProfileFragment.class.getName(), bundle);
            }
        } else if (userObj instanceof BinderMember) {
            if (((BinderMember) userObj).isTeam()) {
                BinderMember binderMember = (BinderMember) contactInfo.getUserObject();
                UserTeam team = binderMember.getTeam();
                if (team != null) {
                    EntityVO vo = new EntityVO();
                    vo.setObjectId(team.getObjectId());
                    vo.setItemId(team.getId());

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("vo", Parcels.wrap(vo));
                    bundle.putBoolean("is_team_owner", team.isOwner());
                    bundle.putString("team_name", team.getName());
                    bundle.putBoolean("read_only", true);
                    UIDevice.showAdaptiveUI(getActivity(),
                            Navigator.getActivity(Navigator.STACK_ACTIVITY),
                            TeamProfileFragment.class.getName(), bundle, "team_profile_fragment", false);
                }
            } else {
                UserObject user = contactInfo.toUserObject();
                if (user != null) {
                    Bundle bundle = new Bundle();

                    EntityVO vo = new EntityVO();
                    vo.setObjectId(user.getObjectId());
                    vo.setItemId(user.getId());
                    bundle.putParcelable("vo", Parcels.wrap(vo));

                    UIDevice.showAdaptiveUI(getActivity(),
                            Navigator.getActivity(Navigator.STACK_ACTIVITY),
                            BinderMemberProfileFragment.class.getName(), bundle);
                }
            }

        }
    }

    private void cancelMeet() {
        if (presenter != null) {
            presenter.clickCancelMeet();
        }
    }

    @Override
    public void showMeetInProgressToast() {
        UIDevice.showToastMessage(getActivity(), getString(R.string.Meet_In_Progress));
    }

    @Override
    public void showDeleteMeetAlertDialog() {
        // A recurring meet that has not ended gets the recurring warning; confirming either dialog
        // leads to presenter.deleteMeet.
        if (mUserBinder != null && mUserBinder.isRecurringMeet() && !mUserBinder.isMeetEnded()) {
            showDeleteRecurringConfirmDialog();

        } else {
            showDeleteConfirmDialog();

        }
    }

    private void showDeleteConfirmDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        String message = ApplicationDelegate.getString(R.string.Do_you_want_to_delete_this_scheduled_meeting_);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        showDialog(builder.create(), "delete_confirm_dlg");
    }

    private void showDeleteRecurringConfirmDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        String message = ApplicationDelegate.getString(R.string.Warning_delete_recurring_meet);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.Confirm, this);
        builder.setNegativeButton(R.string.Cancel, this);
        showDialog(builder.create(), "delete_recurring_meet_confirm_dlg");
    }

    /**
     * Shared by the save and start flows, which pass different tags so onClickPositive can
     * continue with the right action.
     */
    private void showUpdateRecurringConfirmDialog(final String tag) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        String message = ApplicationDelegate.getString(R.string.Warning_update_recurring_meet);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.Confirm, this);
        builder.setNegativeButton(R.string.Cancel, this);
        showDialog(builder.create(), tag);
    }

    /**
     * Dispatches on the tag given to showDialog, so these strings must match those at each
     * showDialog call. An unknown tag does nothing here.
     */
    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if ("delete_confirm_dlg".equals(tag)) {
            // delete meet
            if (presenter != null) {
                presenter.deleteMeet();
            }
        } else if ("remove_attendee_confirm_dlg".equals(tag)) {
            // remove attendee
            if (presenter != null) {
                // The removed member is rebuilt from the EntityVO stored under entity; a missing
                // bundle or a different type skips the removal.
                Bundle bundle = dialog.getArguments();
                if (bundle != null) {
                    Object obj = Parcels.unwrap(bundle.getParcelable("entity"));
                    if (obj instanceof EntityVO) {
                        BinderMember userObject = new BinderMember();
                        userObject.setObjectId(((EntityVO) obj).getObjectId());
                        userObject.setId(((EntityVO) obj).getItemId());
                        presenter.removeMember(userObject);
                    }
                }
            }
        } else if ("delete_recurring_meet_confirm_dlg".equals(tag)) {
            // delete meet
            if (presenter != null) {
                presenter.deleteMeet();
            }
        } else if ("update_recurring_meet_confirm_dlg".equals(tag)) {
            getOriginalBinderId();

        } else if ("start_recurring_meet_confirm_dlg".equals(tag)) {
            updateRepeatEndSubtitle();
        }
    }

    /**
     * Left empty, so a change of start date triggers nothing extra on this screen.
     */
    @Override
    protected void onStartDateChanged() {

    }

    public void setMeetTopic(String topic) {
        setTopic(topic);
    }

    /**
     * Text wins when there is an agenda. Otherwise the hint reads Agenda for the owner of a meet
     * that has not started, and Notes for everyone else.
     */
    public void setMeetAgenda(String agenda, boolean isOwner, boolean isMeetStarted) {
        if (etAgenda != null && agenda != null) {
            etAgenda.setText(agenda);
        } else if (isOwner && !isMeetStarted) {
            etAgenda.setHint(R.string.Agenda);
        } else {
            etAgenda.setHint(R.string.Notes);
        }


    }

    /**
     * A null link leaves the cell's previous title, which shareMeetLink reads.
     */
    public void setMeetLink(String link) {
        if (meetLinkCell != null && link != null) {
            meetLinkCell.setTitle(link);
        }
    }

    @Override
    public void playRecord() {
        if (mUserBinder == null) {
            logger.error("binder object is null, cannot play this record.");
            return;
        }

        // Playback needs the binder, its record resource and a non-empty URL; each missing piece
        // only logs an error.
        BinderResource rec = mUserBinder.getMeetRecordResource();
        if (rec == null) {
            logger.error("binder object is null, cannot play this record.");
            return;
        }

        String uri = rec.getUrl();
        if (!TextUtils.isEmpty(uri)) {
            UIDevice.playVideo(ApplicationDelegate.getContext(), uri);

        } else {
            logger.error("url is null, cannot play this record.");
        }
    }

    @Override
    public void showProgressWithMsg() {
        // The progress HUD is skipped when the fragment is detached.
        if (!isDetached()) {
            MXProgressHUD.show(getActivity(), ApplicationDelegate.getString(R.string.Copying));
        }
    }

    @Override
    public void onCopyBoardResourceSuccess() {
        UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Copied_Successfully);
    }

    /**
     * Any error code other than 110 shows the generic failure toast.
     */
    @Override
    public void onCopyBoardResourceFailed(int error, final String message) {
        // 110: page limit of the binder reached
        if (error == 110) {
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.You_have_reached_the_limit_on_the_number_of_pages_allowed_in_a_binder);
        } else {
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Failed_to_forward);
        }
    }

    @Override
    public void onPublicViewUrlSuccess(final String url) {
        MXProgressHUD.dismiss();
        // The URL is kept in publicViewUrl and placed in a localized share message with its own
        // subject.
        publicViewUrl = url;
        String subject = ApplicationDelegate.getString(R.string.Meet_Record);
        String text = ApplicationDelegate.getString(R.string.I_would_like_to_share_a_Meet_Record_with_you,
                publicViewUrl);
        UIDevice.shareText(ApplicationDelegate.getContext(), subject, text);
    }

    @Override
    public void onPublicViewUrlFailed() {
        MXProgressHUD.dismiss();
        UIDevice.showLongToast(ApplicationDelegate.getContext(),
                R.string.Public_share_link_is_not_ready_yet_please_try_later);
    }

    @Override
    public void updateAutoRecordingState(boolean isAutoRecording) {
        setAutoRecordingState(isAutoRecording);
    }

    /**
     * Syncs the device calendar event for this meet with info. Without WRITE_CALENDAR it requests
     * the permission and returns, and onRequestPermissionsResult calls it again with the saved
     * flag. With the permission, a switch that is off deletes the event. A switch that is on
     * writes the event when needUpdate is true or no event was found; otherwise the existing event
     * is left as it is.
     */
    @Override
    public void updateEvent(MeetInfo info, boolean needUpdate) {
        if (mUserBinder == null) {
            logger.warn("updateEvent(), <mUserBinder> cannot be null!");
            return;
        }

        // Saved before the permission check so that the call made after a grant uses the same
        // value.
        needUpdateCalendar = needUpdate;
        if (AndroidUtils.isPermissionDenied(getActivity(), Manifest.permission.WRITE_CALENDAR)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_CALENDAR)) {
                logger.info("Request <WRITE_CALENDAR> permission");
            }
            String permissions[] = {Manifest.permission.WRITE_CALENDAR};
            requestPermissions(permissions, AppDefs.REQUEST_CODE_WRITE_CALENDAR_PERMISSION);

            return;
        }

        // Same location format as in updateAddToCalendarState, which is how the event is found
        // again.
        String location = String.format("%s://?action=meetlist&boardid=%s", MXSchemeHandler.scheme, mUserBinder.getBinderId());
        if (!info.isAddToCalendarEnabled()) {
            logger.debug("updateEvent(), delete this event.");
            CalendarUtils.deleteEventByLocation(ApplicationDelegate.getContext(), location);

        } else if (info.isAddToCalendarEnabled() && (needUpdate || !calendarEventExists)) {
            logger.debug("updateEvent(), update this event.");
            // Start and end are passed as milliseconds, together with topic, agenda, location and
            // the RRule string.
            CalendarUtils.updateEvent(ApplicationDelegate.getContext(), info.getStartDate().getTime(), info.getEndDate().getTime(), info.getTopic(), info.getAgenda(), location, info.getRRule());

        }
    }

    @Override
    public void navigateToMeet(String sessionKey) {
        // The screen closes before the app navigates to the meet with an empty bundle.
        onClose();
        Bundle bundle = new Bundle();
        Navigator.navigateToMeet(getContext(), bundle);

    }

}
