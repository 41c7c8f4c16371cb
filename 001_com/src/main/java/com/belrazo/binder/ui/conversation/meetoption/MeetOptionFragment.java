/*
 * Lets the user choose which binder members to invite, set a topic and audio/video switches, then
 * start a meeting now or open the scheduling screen. onCreate unwraps the binder from the
 * arguments and builds the presenter and the member adapter. onViewCreated binds the views and
 * then calls the presenter's onViewCreate, after which the presenter pushes members through
 * setListItems and the notifyItems* callbacks and pushes the topic through updateMeetTopic.
 * Selection lives in the adapter's checked items, with mIsSelectedAll tracking the select-all
 * state that a double tap on the grid flips. Starting goes either to a host-supplied meet-option
 * callback or to the presenter, which later calls navigateToMeet.
 */
package com.belrazo.binder.ui.conversation.meetoption;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.sdk.MXUIFeatureCustomizeConfigure;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.calendar.ScheduleMeetFragment;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.BizGroupMemberVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.GoogleContact;
import com.belrazo.binder.ui.vo.LocalContact;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.vo.UserContactVO;
import com.belrazo.binder.ui.vo.UserTeamVO;

import icepick.Icepick;
import icepick.State;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MeetOptionFragment extends MvpFragment<MeetOptionPresenter> implements View.OnClickListener, AdapterView.OnItemClickListener, EditMeetTopicDialog.OnEditTopicListener, MeetOptionView {
    private static Logger log = LoggerFactory.getLogger(MeetOptionFragment.class);
    public static final String TAG = "meet_option_fragment";
    /**
     * Tag under which an edit-topic dialog is looked up after recreation, so this fragment can be
     * reattached as its listener.
     */
    public static final String TAG_EDIT_TOPIC_DLG = "editTopic";
    private GridView memberGrid;
    private MeetMembersAdapter membersAdapter;
    private Button scheduleMeetButton;
    private Button startMeetButton;
    private SwitchCompat videoSwitch;
    private SwitchCompat audioSwitch;
    private EditText topicEditText;
    private TextView noPrivilegeInfo;
    private UserBinder binder;
    private TextView doubleTapHint;

    /**
     * Decides the checked state of members added later through notifyItemsAdded and is what a
     * double tap flips; it is saved and restored through Icepick.
     */
    @State
    boolean mIsSelectedAll = true; // Selected by default

    /**
     * Filled from the topic field only in onSaveInstanceState, so that Icepick persists the text
     * the user typed.
     */
    @State
    String mTopic = null;

    /**
     * Receives the grid's touch events so that GestureListener can react to double taps.
     */
    private GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureListener());

    /**
     * After every adapter change, switches the hint to "unselect all" when every item is checked
     * and to "select all" otherwise.
     */
    private DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // onDestroy nulls the adapter, so a late callback must not dereference it.
            if (membersAdapter != null && membersAdapter.isAllSelected()) {
                doubleTapHint.setText(R.string.Double_tap_to_unselect_all);
            } else {
                doubleTapHint.setText(R.string.Double_tap_to_select_all);
            }
        }

        @Override
        public void onInvalidated() {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the @State fields before anything below reads them.
        Icepick.restoreInstanceState(this, savedInstanceState);
        // Precondition: the fragment must be created with a "UserBinderVO" parcelable argument.
        UserBinderVO binderVO = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
        binder = binderVO.toUserBinder();
        mPresenter = new MeetOptionPresenterImpl();
        // The presenter gets the binder here, before any view exists; the view is attached later
        // in onViewCreated.
        mPresenter.initialize(binder);
        membersAdapter = new MeetMembersAdapter(ApplicationDelegate.getContext());
        // The adapter is created once per fragment instance, not per view, and this registration
        // is undone in onDestroy.
        membersAdapter.registerDataSetObserver(adapterObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering and dropping the adapter turns every later presenter callback into a
        // no-op, since each of them checks membersAdapter for null first.
        if (membersAdapter != null) {
            membersAdapter.unregisterDataSetObserver(adapterObserver);
            membersAdapter = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRootView is kept for showEditorView, which casts it to ViewSwitcher, so the layout's
        // root must be a ViewSwitcher.
        mRootView = inflater.inflate(R.layout.fragment_meet_option, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        /* Info text for members who are viewers only and cannot host a meeting. */
        noPrivilegeInfo = (TextView) view.findViewById(R.id.no_privilege_info_tv);
        noPrivilegeInfo.setText(ApplicationDelegate.getString(R.string.uh_oh_you_are_viewer_only_member_you_have_no_privilege_to_host_meeting));

        videoSwitch = (SwitchCompat) view.findViewById(R.id.switch_video_on);
        audioSwitch = (SwitchCompat) view.findViewById(R.id.switch_audio_on);
        // The video switch is shown only when video is available, and it starts checked when video
        // auto-start is configured.
        videoSwitch.setVisibility(MXUIFeatureConfig.hasVideo() ? View.VISIBLE : View.GONE);
        videoSwitch.setChecked(MXUIFeatureConfig.hasAutoStartVideo());

        memberGrid = (GridView) view.findViewById(android.R.id.list);

        // The column width in pixels is the first cell size multiplied by screen density; for
        // example, a size of 80 at density 2.0 gives 160 px.
        final float density = UIDevice.getDensity(ApplicationDelegate.getContext());
        int colWidth;
        if (AndroidUtils.isTablet(ApplicationDelegate.getContext())) {
            colWidth = (int) (AppDefs.AVATAR_GRID_VIEW_CELL_SIZE[0] * density);
        } else {
            colWidth = (int) (AppDefs.AVATAR_GRID_VIEW_CELL_SIZE[0] * density);
        }

        memberGrid.setColumnWidth(colWidth);
        memberGrid.setAdapter(membersAdapter);
        memberGrid.setOnItemClickListener(this);

        scheduleMeetButton = (Button) view.findViewById(R.id.btn_schedule_meet);
        scheduleMeetButton.setOnClickListener(this);

        startMeetButton = (Button) view.findViewById(R.id.btn_start_meet);
        startMeetButton.setOnClickListener(this);

        // Returning the detector's result leaves any touch it does not consume to the grid, so
        // scrolling and item clicks keep working.
        memberGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return gestureDetector.onTouchEvent(motionEvent);
            }
        });

        // Meet topic
        topicEditText = (EditText) view.findViewById(R.id.et_meet_topic);

        doubleTapHint = (TextView) view.findViewById(R.id.tv_double_tap);

        // After recreation, the FragmentManager may restore the edit-topic dialog without its
        // listener, so it is looked up and reattached.
        if (savedInstanceState != null) {
            EditMeetTopicDialog dlg = (EditMeetTopicDialog) getFragmentManager().findFragmentByTag(TAG_EDIT_TOPIC_DLG);
            if (dlg != null) {
                dlg.setOnEditTopicListener(this);
            }
        }
        // The presenter is told last, once every view is bound, because its callbacks write to the
        // grid adapter, the buttons and the topic field.
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
        // Whole containers are hidden here; the audio and video flags in startMeet and
        // navigateToMeet also check the feature config on their own.
        if (!MXUIFeatureConfig.hasVideo()) {
            view.findViewById(R.id.switch_video_container).setVisibility(View.GONE);
        }
        if (!MXUIFeatureConfig.hasVOIP()) {
            view.findViewById(R.id.switch_audio_container).setVisibility(View.GONE);
        }
    }

    /**
     * Full reload: auto-notify is turned off so each add does not redraw, and one
     * notifyDataSetChanged runs at the end. A null list keeps the current items but still selects
     * them all and shows the buttons.
     */
    @Override
    public void setListItems(List<BinderMember> binderMemberList) {
       if (membersAdapter != null) {
            membersAdapter.setNotifyOnChange(false);

            if (binderMemberList != null) {
                membersAdapter.clear();

                for (BinderMember item : binderMemberList) {
                    // Team entries are always kept, and other entries are kept unless they
                    // represent the current user; for example, [me, A, team T] yields A and T.
                    if (item.isTeam() || !item.isMyself()) {
                        ContactInfo child = new ContactInfo(item);
                        // Entries the adapter already reports as existing are skipped, so
                        // duplicates in the list are added once.
                        if (!membersAdapter.exist(child)) {
                            membersAdapter.add(child);
                        }
                    }
                }

                membersAdapter.sort();
            }

            // Every item ends up checked after a reload, whatever mIsSelectedAll holds.
            membersAdapter.selectAll();
            membersAdapter.notifyDataSetChanged();
            if (scheduleMeetButton != null) {
                // The buttons appear only after members are loaded; scheduling also needs the
                // enable_schedule_meet flag.
                scheduleMeetButton.setVisibility(Flaggr.getInstance().isEnabled(R.bool.enable_schedule_meet) ? View.VISIBLE : View.GONE);
            }
            if (startMeetButton != null) {
                startMeetButton.setVisibility(View.VISIBLE);
            }
       }
    }

    @Override
    public void updateMeetTopic(String displayName) {
        // A null or empty name leaves whatever the field already holds.
        if (!TextUtils.isEmpty(displayName)) {
            topicEditText.setText(displayName);
        }
    }

    /**
     * Each invited contact is cloned, checked and added unless already present; the list is then
     * sorted and redrawn once. A null list just re-sorts and redraws.
     */
    @Override
    public void onInviteDone(List<ContactInfo<?>> contacts) {
        // Update contact list right after invite contacts
        if (membersAdapter != null) {
            if (contacts != null) {
                for (ContactInfo<?> c : contacts) {
                    ContactInfo child = (ContactInfo)c.clone();
                    child.setChecked(true); // selected by default
                    if (!membersAdapter.exist(child)) {
                        membersAdapter.add(child);
                    }
                }

            }
            membersAdapter.sort();
            membersAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Incremental add: the filtering and duplicate check match setListItems, but the list is not
     * cleared and new items take mIsSelectedAll. For example, after a double tap turned select-all
     * off, a newly joined member arrives unchecked.
     */
    @Override
    public void notifyItemsAdded(List<BinderMember> binderMemberList) {
        if (membersAdapter != null && binderMemberList != null) {
            log.debug("notifyItemsAdded");
            membersAdapter.setNotifyOnChange(false);

            for (BinderMember item : binderMemberList) {
                if (item.isTeam() || !item.isMyself()) {
                    ContactInfo child = new ContactInfo(item);
                    child.setChecked(mIsSelectedAll);
                    if (!membersAdapter.exist(child)) {
                        membersAdapter.add(child);
                    }
                }
            }

            membersAdapter.sort();
            membersAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyItemsUpdated(List<BinderMember> binderMemberList) {
        // Only redraws the grid; no items are added or removed.
        if (membersAdapter != null) {
            membersAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyItemsDeleted(List<BinderMember> binderMemberList) {
        // Each member is removed by the adapter, then the grid redraws once for the whole batch.
        if (membersAdapter != null && binderMemberList != null) {
            for (BinderMember item : binderMemberList) {
                membersAdapter.removeItem(item);
            }
            membersAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A double tap flips mIsSelectedAll and then checks or unchecks every item to match.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            mIsSelectedAll = !mIsSelectedAll;
            applySelectAll();
            return false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Copies the current topic text just before Icepick writes the state, so the saved mTopic
        // matches the field.
        mTopic = topicEditText.getText().toString();
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dispatches on the clicked view's id.
        if (R.id.btn_left_text == id) {
            dismissAdaptiveUI();
        }  else if (R.id.btn_start_meet == id) {
            startMeet();
        } else if (R.id.btn_schedule_meet == id) {
            openScheduleMeet();
        }
    }

    /**
     * Pushes mIsSelectedAll into the adapter; a null adapter (after onDestroy) is ignored.
     */
    private void applySelectAll() {
        if (membersAdapter != null) {
            if (mIsSelectedAll) {
                membersAdapter.selectAll();
            } else {
                membersAdapter.deselectAll();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getAdapter().getItem(position);
        // The invite entry is recognised by identity against the adapter's shared inviteButton
        // object, not by type.
        if (item == MeetMembersAdapter.inviteButton) {
            openInviteScreen();
        } else if (item instanceof ContactInfo) {
            ContactInfo<?> child = (ContactInfo<?>)item;
            toggleItemChecked(child);
        }
    }

    private void openInviteScreen() {
        Bundle args = new Bundle();
        args.putInt("invite_type", 8);

        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.INVITE_ACTIVITY), args);
    }

    /**
     * Unchecking any item clears mIsSelectedAll; checking one sets it only when that completes the
     * selection. For example, with A, B and C checked, unchecking B gives false, and checking B
     * again gives true.
     */
    private void toggleItemChecked(ContactInfo<?> child) {
        if (membersAdapter == null || child == null) return;
        boolean select = child.isChecked();
        child.setChecked(!select);

        if (!child.isChecked()) {
            mIsSelectedAll = false;
        } else if (membersAdapter.isAllSelected()) {
            mIsSelectedAll = true;
        }

        membersAdapter.notifyDataSetChanged();
    }

    private void dismissAdaptiveUI() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    /**
     * Builds the invitee lists from the checked items and opens ScheduleMeetFragment, then closes
     * this screen. With no adapter it returns without doing anything.
     */
    private void openScheduleMeet() {
        List<ContactInfo<?>> checkedItems = null;
        if (membersAdapter != null) {
            checkedItems = membersAdapter.getCheckedItems();
            // A true result from the session-user limit check for the checked count stops the
            // flow.
            if(UserCapUtil.checkSessionUsersLimitation(true, checkedItems.size()))
                return;
        }
        if (checkedItems == null) return;

        ArrayList<EntityVO> invitees = new ArrayList<>();
        ArrayList<LocalContact> local_invitees = new ArrayList<>();
        ArrayList<GoogleContact> google_invitees = new ArrayList<>();

        // Known entity types become VOs carrying object id and item id, and local and Google
        // contacts are passed as they are. The instanceof chain decides the bucket, and types
        // matching none are left out.
        for(ContactInfo item: checkedItems) {
            Object data = item.getUserObject();

            if (data instanceof UserContact) {
                UserContactVO invitee = new UserContactVO();
                invitee.setObjectId(((UserObject)data).getObjectId());
                invitee.setItemId(((UserObject)data).getId());
                invitees.add(invitee);
            } else if (data instanceof BinderMember) {
                BinderMemberVO invitee = new BinderMemberVO();
                invitee.setObjectId(((UserObject)data).getObjectId());
                invitee.setItemId(((UserObject)data).getId());
                invitees.add(invitee);
            } else if (data instanceof UserTeam) {
                UserTeamVO invitee = new UserTeamVO();
                invitee.setObjectId(((UserTeam)data).getObjectId());
                invitee.setItemId(((UserTeam)data).getId());
                invitees.add(invitee);
            } else if (data instanceof BizGroupMember) {
                BizGroupMemberVO invitee = new BizGroupMemberVO();
                invitee.setObjectId(((BizGroupMember)data).getObjectId());
                invitee.setItemId(((BizGroupMember)data).getId());
                invitees.add(invitee);
            } else if (data instanceof LocalContact) {
                local_invitees.add((LocalContact)data);
            } else if (data instanceof GoogleContact) {
                google_invitees.add((GoogleContact)data);
            }
        }
        Bundle arguments = new Bundle();
        arguments.putInt("schedule_type", 1);
        // The binder id is passed only when every member is checked; a partial selection sends
        // null.
        arguments.putString("original_binder_id",
                (membersAdapter != null && membersAdapter.isAllSelected()) ? fetchBinderId() : null);

        arguments.putBoolean("invitation_feature_enabled", false);
        arguments.putParcelable("invitees", Parcels.wrap(invitees));
        arguments.putParcelable("local_invitees", Parcels.wrap(local_invitees));
        arguments.putParcelable("google_invitees", Parcels.wrap(google_invitees));

        String meetTopic = null;
        if (topicEditText != null) {
            meetTopic = topicEditText.getText().toString();
        }
        arguments.putString("input_topic", meetTopic);

        // Opens the scheduling screen before this adaptive UI is destroyed.
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), ScheduleMeetFragment.class, arguments);

        UIDevice.destroyAdaptiveUI(getActivity());
    }

    private void startMeet() {
        if (membersAdapter == null) {
            log.warn("onStartNowPressed(), <mAdapter> cannot be null!");
            return;
        }

        int count = membersAdapter.getCheckedItems().size();
        // Requiring count > 0 ensures an empty selection is never reported as select-all.
        boolean selectedAll = membersAdapter.isAllSelected() && count > 0;
        if(UserCapUtil.checkSessionUsersLimitation(true, count))
            return;

        // A host-supplied meet-option callback takes over: it receives the binder id, the topic,
        // the audio and video flags and the unique ids of the checked contacts, with null ids
        // skipped, and the presenter is not called.
        if (MXUICustomizer.getMeetOptionCallback() != null) {
            // A flag is true only when the feature is enabled, the switch is not GONE and the
            // switch is checked.
            boolean bAudioOn = MXUIFeatureConfig.hasVOIP() && audioSwitch.getVisibility() != View.GONE && audioSwitch.isChecked();
            boolean bVideoOn =  MXUIFeatureConfig.hasVideo() && videoSwitch.getVisibility() != View.GONE && videoSwitch.isChecked();
            List<ContactInfo<?>> contacts = membersAdapter.getCheckedItems();
            List<String> contactList =  new ArrayList<String>();
            for (ContactInfo contact: contacts) {
                String id = contact.getUniqueId();
                if (id != null) {
                    contactList.add(id);
                }
            }
            MXUICustomizer.getMeetOptionCallback().onStartMeet(binder.getBinderId(), topicEditText.getText().toString(), bAudioOn, bVideoOn, contactList);
            return;
        }

        if (mPresenter != null) {
            // Without a callback, the presenter starts the meeting from the topic, the checked
            // items and selectedAll.
            mPresenter.startMeet(topicEditText.getText().toString(), membersAdapter.getCheckedItems(), selectedAll);
        }
    }

    // Launch meet directly as the last step.
    @Override
    public void navigateToMeet(String meetSessionId) {
        // The flags are recomputed from the switches at navigation time, so they reflect any
        // toggling since startMeet.
        boolean bAudioOn = MXUIFeatureConfig.hasVOIP() && audioSwitch.getVisibility() != View.GONE && audioSwitch.isChecked();
        boolean bVideoOn = MXUIFeatureConfig.hasVideo() && videoSwitch.getVisibility() != View.GONE && videoSwitch.isChecked();
        // When a start-meet listener is set, the flags are also stored in LiveMeetManager; the
        // bundle below carries them either way.
        if (MXUICustomizer.getOnStartMeetListener() != null) {
            MXUIFeatureCustomizeConfigure.MeetFlags meetFlags = new MXUIFeatureCustomizeConfigure.MeetFlags();
            meetFlags.autoJoinVOIP = bAudioOn;
            meetFlags.autoStartVideo = bVideoOn;
            LiveMeetManager.getInst().setMeetFlags(meetFlags);
        }
        Bundle arg = new Bundle();
        arg.putBoolean("video_on", bVideoOn);
        arg.putBoolean("audio_on", bAudioOn);
        Navigator.navigateToMeet(getContext(), arg);
    }

    @Override
    public void showEditorView(boolean show) {
        // Shows child 1 of the ViewSwitcher root when show is true and child 0 otherwise; before
        // the view exists it does nothing.
        if(mRootView != null) {
            ((ViewSwitcher)mRootView).setDisplayedChild(show ? 1 : 0);
        }
    }


    /**
     * Reads the binder id from the same "UserBinderVO" argument that onCreate unwraps.
     */
    private String fetchBinderId() {
        UserBinderVO binderVO = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
        UserBinder binderVOtoUserBinder = binderVO.toUserBinder();
        return binderVOtoUserBinder.getBinderId();

    }

    @Override
    public void onMeetTopicChanged(String displayName) {

    }
}
