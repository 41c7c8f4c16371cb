/*
 * Drives the meet screen from two sides. Its buttons and dialogs call LiveMeetPresenterImpl, and
 * the presenter reports meet events back through the LiveMeetView methods, which update buttons,
 * swap the content panel or finish the activity. The content panel is a child fragment under the
 * tag meet_panel that switchToPanel replaces. mPanelId records which panel is shown, so the choice
 * survives recreation and can be handed to the floating indicator. Sharing panels report taps,
 * annotations and picks through the listener methods near the end. Picker results come back in
 * onActivityResult, keyed by the REQUEST_ codes, and LiveMeetManager holds meet-wide state such as
 * the join time, the auto-start flags and the shared page.
 */
package com.belrazo.binder.ui.meet;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.chooser.folder.SelectFolderFragment;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.location.LocationFragment;
import com.belrazo.binder.ui.location.MXPlace;
import com.belrazo.binder.ui.meet.chat.LiveChatFragment;
import com.belrazo.binder.ui.meet.floating.MeetFloatingViewMgr;
import com.belrazo.binder.ui.meet.participant.ParticipantGridFragment;
import com.belrazo.binder.ui.meet.participant.ParticipantListFragment;
import com.belrazo.binder.ui.meet.telephony.DialInFragment;
import com.belrazo.binder.ui.pageview.annotation.signature.SignatureFragment;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.Chronometer;
import com.belrazo.binder.ui.util.GalleryUtil;
import com.belrazo.binder.ui.util.PageSourceHelper;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.internal.MxSessionProvider;

import java.util.ArrayList;
import java.util.List;

import icepick.Icepick;
import icepick.State;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The meet screen hosted by LiveMeetActivity: a top bar (meet id, link, timer, recording state,
 * leave), one content panel (participants, shared content or video, by panel id), a side panel for
 * the roster or the chat, and a toolbar for audio, speaker, camera, sharing, roster and chat.
 */
public class LiveMeetFragment extends MvpFragment<LiveMeetPresenter> implements LiveMeetView, View.OnClickListener,
        VideoFragment.OnVideoFragmentActionListener, AbsLiveSharingFragment.OnLiveSharingEventListener,
        LiveChatFragment.OnLiveChatEventListener, LiveMeetFragmentContainer.MotionEventListener {

    private static final Logger logger = LoggerFactory.getLogger(LiveMeetFragment.class);

    /**
     * Request codes that onActivityResult tells apart, so they must stay distinct.
     */
    private static final int REQUEST_GEO_LOCATION = 10;
    private static final int REQUEST_PICK_IMAGE = 201;
    private static final int REQUEST_SIGNATURE = 202;
    private static final int REQUEST_WEB_NOTE = 203;

    /**
     * TAG_PANEL is how the content panel is found again after recreation. The two side tags let
     * toggleSidePanel tell the roster from the chat.
     */
    private static final String TAG_PANEL = "meet_panel";
    private static final String TAG_ROSTER = "meet_roster";
    private static final String TAG_CHAT = "meet_chat";

    /**
     * Saved and restored by Icepick, and it defaults to the participant grid.
     */
    @State int mPanelId = AppDefs.PANEL_ID_MEET_CONTROL;
    /**
     * Also saved by Icepick. setMeetLink stores it even while no view exists, and onViewCreated
     * applies it again.
     */
    @State String mMeetLink;

    private TextView mMeetIdView;
    private TextView mMeetLinkView;
    private TextView mTimerView;
    private TextView mRecordingView;
    private Button mBtnLeave;
    private Button mBtnRecord;
    private Button mBtnAudio;
    private ToggleButton mBtnSpeaker;
    private ToggleButton mBtnVideo;
    private ToggleButton mBtnShare;
    private TextView mChatBadge;
    private View mTopBar;
    private View mToolbar;
    private View mSideContainer;

    private Chronometer mChronometer;
    /**
     * One builder is passed to formatElapsedTime on every tick, so no new builder is made each
     * second.
     */
    private final StringBuilder mTimeBuilder = new StringBuilder(8);
    /**
     * Holds the chosen place's title across the image step in onActivityResult, and the callback
     * of that step reads it.
     */
    private String mPendingPlaceTitle;
    /**
     * The annotation menu that is open, if any, so that a new menu can dismiss it first.
     */
    private PopupMenu mAnnotMenu;

    /**
     * Item ids of the annotation popup. DONE has no case of its own and is handled by the default
     * branch of the click handler.
     */
    private static final int MENU_ANNOT_EDIT = 1;
    private static final int MENU_ANNOT_FRONT = 2;
    private static final int MENU_ANNOT_DELETE = 3;
    private static final int MENU_ANNOT_DONE = 4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores mPanelId and mMeetLink before the intent extra is looked at. The extra is read
        // only when there is no saved state, so after recreation the saved panel wins.
        Icepick.restoreInstanceState(this, savedInstanceState);
        // A start from the floating indicator names the panel to come back to.
        if (savedInstanceState == null && getActivity() != null && getActivity().getIntent() != null) {
            // Keeps the current value, the grid by default, when the extra is absent.
            mPanelId = getActivity().getIntent().getIntExtra(AppDefs.EXTRA_PANEL_ID, mPanelId);
        }
        mPresenter = new LiveMeetPresenterImpl();
        // The presenter is built here, once per fragment instance, but it is attached to the view
        // only in onViewCreated.
        mPresenter.initialize(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_live_meet, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTopBar = view.findViewById(R.id.layout_meet_top_bar);
        mToolbar = view.findViewById(R.id.layout_meet_toolbar);
        mSideContainer = view.findViewById(R.id.meet_side_container);
        mMeetIdView = (TextView) view.findViewById(R.id.tv_meet_id);
        mMeetLinkView = (TextView) view.findViewById(R.id.tv_meet_link);
        mTimerView = (TextView) view.findViewById(R.id.tv_meet_timer);
        mRecordingView = (TextView) view.findViewById(R.id.tv_meet_recording);
        mBtnLeave = (Button) view.findViewById(R.id.btn_meet_leave);
        mBtnRecord = (Button) view.findViewById(R.id.btn_meet_record);
        mBtnAudio = (Button) view.findViewById(R.id.btn_meet_audio);
        mBtnSpeaker = (ToggleButton) view.findViewById(R.id.btn_meet_speaker);
        mBtnVideo = (ToggleButton) view.findViewById(R.id.btn_meet_video);
        mBtnShare = (ToggleButton) view.findViewById(R.id.btn_meet_share);
        mChatBadge = (TextView) view.findViewById(R.id.tv_meet_chat_badge);

        view.findViewById(R.id.btn_meet_float).setOnClickListener(this);
        view.findViewById(R.id.btn_meet_participants).setOnClickListener(this);
        view.findViewById(R.id.btn_meet_chat).setOnClickListener(this);
        mBtnLeave.setOnClickListener(this);
        mBtnRecord.setOnClickListener(this);
        mBtnAudio.setOnClickListener(this);
        mBtnSpeaker.setOnClickListener(this);
        mBtnVideo.setOnClickListener(this);
        mBtnShare.setOnClickListener(this);

        // Shows a link that was stored before the view existed or carried across recreation.
        setMeetLink(mMeetLink);

        mChronometer = Chronometer.createInstance();
        // The base is the time the meet was joined, not the time this view was made, so the timer
        // keeps counting when the view is rebuilt.
        mChronometer.setBase(LiveMeetManager.getInst().getJoinedRealtime());
        mChronometer.setOnChronometerTickListener(this);
        mChronometer.start();

        // After recreation the fragment manager restores the panel fragment, so only its listeners
        // are set again. Otherwise the panel for mPanelId is created.
        Fragment panel = getChildFragmentManager().findFragmentByTag(TAG_PANEL);
        if (panel == null) {
            switchToPanel(mPanelId);
        } else {
            bindPanel(panel);
        }

        // Attached once the panel is in place. setRecordButton needs the presenter's host and
        // presenter state, so it comes after.
        mPresenter.onViewCreate(this);
        setRecordButton();

        // The Audio and Video switches of the screen that started the meet, read once.
        if (LiveMeetManager.getInst().audioNeedAutoJoin()) {
            mPresenter.joinAudioConf(false);
            // Each flag is reset right after use, so a rebuilt view doesn't join audio or start
            // the camera a second time.
            LiveMeetManager.getInst().resetAudioOnFlag();
        }
        if (LiveMeetManager.getInst().videoNeedAutoStart()) {
            // The toggle is checked first and the click path is reused, so the camera starts
            // through the same code as a tap, with the last-used source.
            mBtnVideo.setChecked(true);
            onClick(mBtnVideo);
            LiveMeetManager.getInst().resetVideoOnFlag();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LiveMeetManager.getInst().setMeetUIActive(true);
        // The full screen takes over from the floating indicator, so any floating view is removed
        // while this screen is visible.
        MeetFloatingViewMgr.getInstance().destroyFloatView();
    }

    @Override
    public void onPause() {
        // Cleared before super.onPause, the reverse of onResume. switchToFloating clears it as
        // well before it finishes the activity.
        LiveMeetManager.getInst().setMeetUIActive(false);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The chronometer is made in onViewCreated, so it is stopped and dropped with the view.
        // Its listener is cleared so that a late tick can't reach the old views.
        if (mChronometer != null) {
            mChronometer.stop();
            mChronometer.setOnChronometerTickListener(null);
            mChronometer = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_meet_leave) {
            onLeaveButtonClick();
        } else if (id == R.id.btn_meet_record) {
            showRecordOptions();
        } else if (id == R.id.btn_meet_float) {
            switchToFloating();
        } else if (id == R.id.btn_meet_audio) {
            onAudioButtonClick();
        } else if (id == R.id.btn_meet_speaker) {
            // The toggle has already flipped when the click arrives, so its new checked state is
            // the speaker state wanted. The system service is taken from the application context.
            AudioManager audioManager = (AudioManager) ApplicationDelegate.getContext().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                audioManager.setSpeakerphoneOn(mBtnSpeaker.isChecked());
            }
        } else if (id == R.id.btn_meet_video) {
            if (mBtnVideo.isChecked()) {
                // Reopens the camera source used last. When none is recorded, ordinal 0 is passed.
                CameraCapture.VideoCaptureSource last = LiveMeetManager.getInst().getLastCameraSource();
                mPresenter.turnOnCamera(last != null ? last.ordinal() : 0);
            } else {
                mPresenter.turnoffCamera();
            }
        } else if (id == R.id.btn_meet_share) {
            onShareButtonClick();
        } else if (id == R.id.btn_meet_participants) {
            toggleSidePanel(TAG_ROSTER);
        } else if (id == R.id.btn_meet_chat) {
            toggleSidePanel(TAG_CHAT);
        }
    }

    private void onAudioButtonClick() {
        SessionRoster me = mPresenter.getMyself();
        // Follows the same three states as setMyAudioStatus. Outside a VoIP or phone channel it
        // offers the join options; inside one, the button toggles mute.
        if (me == null || !(me.isInVoipChannel() || me.isInTelephonyChannel())) {
            showVoiceOptionDialog();
        } else if (me.isVoipMuted()) {
            mPresenter.unmuteMyself();
        } else {
            mPresenter.muteMyself();
        }
    }

    private void onShareButtonClick() {
        if (mPresenter.isScreenShareStarted() || mPresenter.isFileShareStarted()) {
            // The argument tells the presenter which kind of share to stop: true for a screen
            // share, false for a file share.
            mPresenter.stopSharing(mPresenter.isScreenShareStarted());
        } else {
            // The toggle turns on only when a share has started.
            setSharingButtonSelected(false);
            showShareOptions();
        }
    }

    /**
     * What can be shared: a whiteboard, a binder's files, a link, a note, a place, the screen, and the
     * pages shared before in this meet.
     */
    private void showShareOptions() {
        // labels keeps the string id of each offered item in dialog order, so the tapped index
        // maps back to an option whatever features are on. Example: with only screen sharing
        // enabled and pages to save, the items are [screen, Pages], and which = 1 gives
        // R.string.Pages.
        final List<Integer> labels = new ArrayList<>();
        if (MXUIFeatureConfig.hasAddWhiteBoard()) {
            labels.add(R.string.Whiteboard);
        }
        if (MXUIFeatureConfig.hasShareDocument()) {
            labels.add(R.string.Files);
            labels.add(R.string.URL);
            labels.add(R.string.Note);
            labels.add(R.string.Location);
        }
        if (MXUIFeatureConfig.hasShareScreen()) {
            labels.add(R.string.meet_share_screen);
        }
        if (mPresenter.hasFileToSave()) {
            labels.add(R.string.Pages);
        }
        CharSequence[] items = new CharSequence[labels.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = getString(labels.get(i));
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.Share_Options)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onShareOption(labels.get(which));
                    }
                })
                .show();
    }

    private void onShareOption(int label) {
        // Pages, the last option, reaches the final else, as would any label not matched above.
        if (label == R.string.Whiteboard) {
            mPresenter.startWhiteBoard(getString(R.string.Whiteboard));
        } else if (label == R.string.Files) {
            // The chosen files come back as action 140, which the presenter shares.
            Bundle args = new Bundle();
            args.putBoolean(SelectBinderFragment.ARG_SHOW_FILES, true);
            args.putInt("action_id", ActionEvent.ACTION_LIVE_MEET_IMPORT_BINDER_PAGES);
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), SelectBinderFragment.class.getName(), args, "select_binder_fragment");
        } else if (label == R.string.URL) {
            showUrlDialog();
        } else if (label == R.string.Note) {
            // The note editor answers through onActivityResult with REQUEST_WEB_NOTE.
            WEditorFragment.createWebNoteForLiveMeet(getActivity(), this, REQUEST_WEB_NOTE, null, mPresenter.getUserBinder());
        } else if (label == R.string.Location) {
            mPresenter.openGeoLocation();
        } else if (label == R.string.meet_share_screen) {
            mPresenter.startScreenSharing();
        } else {
            mPresenter.startShareExistFiles();
        }
    }

    private void showUrlDialog() {
        final EditText input = new EditText(getActivity());
        input.setHint(R.string.URL);
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.URL)
                .setView(input)
                .setPositiveButton(R.string.Share, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The trimmed text is used as both the URL and its name. An empty entry is
                        // still passed on.
                        String url = input.getText().toString().trim();
                        mPresenter.startShareUrlFile(url, url);
                    }
                })
                .setNegativeButton(R.string.Cancel, null)
                .show();
    }

    /**
     * The host and the presenter record, where recording is allowed.
     */
    private void setRecordButton() {
        if (mBtnRecord != null) {
            // Needs the feature and also a host or presenter role. It is called again whenever the
            // host or the presenter changes.
            boolean canRecord = MXUIFeatureConfig.hasMeetRecording() && (mPresenter.isHost() || mPresenter.isPresenter());
            mBtnRecord.setVisibility(canRecord ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Start (or resume) while not recording; pause or stop while recording.
     */
    private void showRecordOptions() {
        final MxSessionProvider.MxRecordingStatus status = mPresenter.getRecordingStatus();
        // STARTED and RESUMED both count as recording.
        final boolean recording = status == MxSessionProvider.MxRecordingStatus.STARTED
                || status == MxSessionProvider.MxRecordingStatus.RESUMED;
        CharSequence[] items;
        if (recording) {
            items = new CharSequence[]{getString(R.string.meet_record_pause), getString(R.string.meet_record_stop)};
        } else if (status == MxSessionProvider.MxRecordingStatus.PAUSED) {
            items = new CharSequence[]{getString(R.string.meet_record_resume), getString(R.string.meet_record_stop)};
        } else {
            items = new CharSequence[]{getString(R.string.Start)};
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.Record)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 1 is Stop in both two-item lists. Otherwise index 0 pauses while
                        // recording and calls startRecording while paused or stopped, so the
                        // Resume item resumes through startRecording. Example: status PAUSED,
                        // which = 0, recording is false, so startRecording runs.
                        if (which == 1) {
                            mPresenter.stopRecording();
                        } else if (recording) {
                            mPresenter.pauseRecording();
                        } else {
                            mPresenter.startRecording();
                        }
                    }
                })
                .show();
    }

    /**
     * With pages shared in the meet, offers to save them into a binder first; the presenter leaves
     * the meet once they are copied (action 139).
     */
    private void onLeaveButtonClick() {
        // Without the feature, or with no pages to save, the meet is left at once with no prompt.
        if (!MXUIFeatureConfig.hasSaveMeetFile() || !mPresenter.hasFileToSave()) {
            mPresenter.leaveMeet();
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.meet_save_pages)
                .setPositiveButton(R.string.Save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle args = new Bundle();
                        // Only folders are listed, because the chooser picks where the pages are
                        // copied.
                        args.putBoolean(SelectBinderFragment.ARG_ONLY_SHOW_FOLDERS, true);
                        args.putInt("action_id", ActionEvent.ACTION_LIVE_MEET_COPY_PAGE_TO);
                        args.putString("action_type", SelectFolderFragment.ACTION_SAVE);
                        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), SelectBinderFragment.class.getName(), args, "select_binder_fragment");
                    }
                })
                .setNegativeButton(mBtnLeave.getText(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPresenter.leaveMeet();
                    }
                })
                .show();
    }

    /**
     * Shows the roster or the chat over the content panel; the same button again hides it.
     */
    private void toggleSidePanel(String tag) {
        Fragment current = getChildFragmentManager().findFragmentById(R.id.meet_side_container);
        // Hides only when the same panel is already showing. A different tag, or a hidden
        // container, gets a fresh fragment in place of the current one.
        if (current != null && tag.equals(current.getTag()) && mSideContainer.getVisibility() == View.VISIBLE) {
            hideSidePanel();
            return;
        }
        Fragment f;
        if (TAG_CHAT.equals(tag)) {
            LiveChatFragment chat = new LiveChatFragment();
            chat.setOnLiveChatEventListener(this);
            f = chat;
        } else {
            f = new ParticipantListFragment();
        }
        // commitAllowingStateLoss lets the switch run after the state has been saved without
        // throwing, but a change made then may be lost.
        getChildFragmentManager().beginTransaction().replace(R.id.meet_side_container, f, tag).commitAllowingStateLoss();
        mSideContainer.setVisibility(View.VISIBLE);
        if (TAG_CHAT.equals(tag)) {
            // Opening the chat marks its messages as read. While the chat is visible, setChatBadge
            // throws instead of showing a count.
            mPresenter.markChatMessagesAsRead();
        }
    }

    private void hideSidePanel() {
        Fragment current = getChildFragmentManager().findFragmentById(R.id.meet_side_container);
        if (current != null) {
            getChildFragmentManager().beginTransaction().remove(current).commitAllowingStateLoss();
        }
        if (mSideContainer != null) {
            mSideContainer.setVisibility(View.GONE);
        }
    }

    private boolean isChatShown() {
        Fragment current = getChildFragmentManager().findFragmentById(R.id.meet_side_container);
        // The fragment alone is not enough: the chat counts as shown only while its container is
        // visible.
        return current instanceof LiveChatFragment && mSideContainer != null && mSideContainer.getVisibility() == View.VISIBLE;
    }

    private AbsLiveSharingFragment getSharingFragment() {
        Fragment f = getChildFragmentManager().findFragmentByTag(TAG_PANEL);
        // Null when the content panel is not a sharing fragment, so callers skip work that only
        // applies to sharing.
        return f instanceof AbsLiveSharingFragment ? (AbsLiveSharingFragment) f : null;
    }

    /**
     * Sets this fragment as both the sharing listener and the motion listener. It is used for new
     * panels and for panels restored after recreation.
     */
    private void bindPanel(Fragment panel) {
        if (panel instanceof AbsLiveSharingFragment) {
            ((AbsLiveSharingFragment) panel).setOnLiveSharingEventListener(this);
            ((AbsLiveSharingFragment) panel).setMotionEventListener(this);
        }
    }

    private void showToast(int resId) {
        // Uses the application context, so a toast can still show while the activity finishes, as
        // in onMeetEnded.
        UIDevice.showShortToast(ApplicationDelegate.getContext(), resId);
    }

    // ================== LiveMeetView =====================//

    @Override
    public void setMeetId(String id) {
        if (mMeetIdView != null) {
            mMeetIdView.setText(id);
        }
    }

    @Override
    public void setMyAudioStatus(SessionRoster me) {
        if (mBtnAudio == null) {
            return;
        }
        // The labels match what onAudioButtonClick does in each state.
        if (me == null || !(me.isInVoipChannel() || me.isInTelephonyChannel())) {
            mBtnAudio.setText(R.string.Join_Audio);
        } else if (me.isVoipMuted()) {
            mBtnAudio.setText(R.string.Unmute);
        } else {
            mBtnAudio.setText(R.string.Mute);
        }
    }

    @Override
    public void onMeetLeft() {
        // Finishes only while attached. A callback that comes after detaching does nothing.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onMeetLeftFailed(int code, String msg) {
        showError(msg);
    }

    /**
     * The host's button ends the meet for everyone; the others only leave it.
     */
    @Override
    public void setLeaveButton(boolean showOrHide) {
        if (mBtnLeave != null) {
            // true comes from onHostChanged for the host and from onReclaimHostSuccess.
            mBtnLeave.setText(showOrHide ? R.string.meet_end : R.string.Leave);
        }
    }

    /**
     * Puts the panel's fragment in the content area: the participants, the shared content or the
     * video.
     */
    @Override
    public void switchToPanel(int panelId) {
        // Returns when detached, because child fragment transactions need an attached fragment.
        if (!isAdded()) {
            return;
        }
        Fragment panel;
        if (panelId == AppDefs.PANEL_ID_LIVE_SHARING) {
            LiveSharingFragment sharing = new LiveSharingFragment();
            // A sharing panel attaches the video window only once the video session is joined. The
            // video panel always attaches it.
            sharing.setNeedAttachVideoWindow(LiveMeetManager.getInst().isVideoSessionJoined());
            panel = sharing;
        } else if (panelId == AppDefs.PANEL_ID_VIDEO_PANEL) {
            VideoFragment video = new VideoFragment();
            video.setNeedAttachVideoWindow(true);
            panel = video;
        } else {
            // Any other id, an unknown one included, falls back to the grid, and mPanelId is then
            // stored as MEET_CONTROL.
            panelId = AppDefs.PANEL_ID_MEET_CONTROL;
            panel = new ParticipantGridFragment();
        }
        // The listeners are set before the transaction, so the panel has them from its first
        // callbacks.
        mPanelId = panelId;
        bindPanel(panel);
        getChildFragmentManager().beginTransaction().replace(R.id.meet_panel_container, panel, TAG_PANEL).commitAllowingStateLoss();
    }

    @Override
    public void onMeetEnded() {
        showToast(R.string.meet_ended);
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onPresenterChanged(SessionRoster newPresenter) {
        // Share is enabled when the meet is flexible or this user is the presenter. The record
        // button and the annotation tools then follow the new role.
        setSharingButton(LiveMeetManager.getInst().isFlexible() || mPresenter.isPresenter());
        setRecordButton();
        AbsLiveSharingFragment sharing = getSharingFragment();
        if (sharing != null) {
            sharing.refreshAnnotationToolbar();
        }
    }

    @Override
    public void onHostChanged(boolean host) {
        setLeaveButton(host);
        setRecordButton();
    }

    @Override
    public void onReclaimHostSuccess() {
        setLeaveButton(true);
    }

    @Override
    public void onReclaimHostFailed(int code, String msg) {
        showError(msg);
    }

    @Override
    public void onVideoSessionJoinSuccess() {
        // A sharing panel stays and only rechecks its video mode. An existing video panel attaches
        // the window, and any other panel is replaced by the video panel.
        AbsLiveSharingFragment sharing = getSharingFragment();
        if (sharing != null) {
            sharing.checkVideoPresentMode();
        }
        Fragment panel = getChildFragmentManager().findFragmentByTag(TAG_PANEL);
        if (panel instanceof VideoFragment) {
            ((VideoFragment) panel).attachVideoWindow();
        } else if (sharing == null) {
            switchToPanel(AppDefs.PANEL_ID_VIDEO_PANEL);
        }
    }

    @Override
    public void onVideoSessionJoinFailed(int code, String msg) {
        showError(msg);
    }

    @Override
    public void onVideoSessionLeaveSuccess() {
        if (mBtnVideo != null) {
            mBtnVideo.setChecked(false);
        }
        // Only the video panel is swapped back to the grid. A sharing panel stays.
        if (mPanelId == AppDefs.PANEL_ID_VIDEO_PANEL) {
            switchToPanel(AppDefs.PANEL_ID_MEET_CONTROL);
        }
    }

    @Override
    public void onCameraOpened() {
        if (mBtnVideo != null) {
            mBtnVideo.setChecked(true);
        }
    }

    @Override
    public void onCameraClosed() {
        if (mBtnVideo != null) {
            mBtnVideo.setChecked(false);
        }
    }

    @Override
    public void onScreenShareStarted() {
        switchToPanel(AppDefs.PANEL_ID_LIVE_SHARING);
    }

    @Override
    public void onScreenShareEnded() {
        setSharingButtonSelected(false);
        // The grid replaces the sharing panel only when that panel is the current one. File
        // sharing below works the same way.
        if (mPanelId == AppDefs.PANEL_ID_LIVE_SHARING) {
            switchToPanel(AppDefs.PANEL_ID_MEET_CONTROL);
        }
    }

    @Override
    public void onFileShareStarted() {
        // The toggle shows as on only when this user is the presenter.
        setSharingButtonSelected(mPresenter.isPresenter());
        switchToPanel(AppDefs.PANEL_ID_LIVE_SHARING);
    }

    @Override
    public void onFileShareEnded() {
        setSharingButtonSelected(false);
        if (mPanelId == AppDefs.PANEL_ID_LIVE_SHARING) {
            switchToPanel(AppDefs.PANEL_ID_MEET_CONTROL);
        }
    }

    @Override
    public void onPickImage() {
        // The picked image comes back with REQUEST_PICK_IMAGE and is added to the sharing panel as
        // an annotation.
        GalleryUtil.pickPhoto(this, REQUEST_PICK_IMAGE);
    }

    @Override
    public void onEditSignature() {
        // The signature editor answers through onActivityResult with REQUEST_SIGNATURE.
        UIDevice.showAdaptiveUIForResult(getActivity(), this, REQUEST_SIGNATURE, Navigator.getActivity(Navigator.STACK_ACTIVITY), SignatureFragment.class.getName(), null);
    }

    /**
     * The menu for the selected annotation: edit (when the presenter offers it), bring to front,
     * delete, done.
     */
    @Override
    public void onShowAnnotContextMenu(RectF bounds, ShapeDrawStyle currentStroke, boolean showEditPanel) {
        final AbsLiveSharingFragment sharing = getSharingFragment();
        // Anchored to the content panel container. When that view or a sharing panel is missing,
        // no menu is shown.
        View anchor = mRootView != null ? mRootView.findViewById(R.id.meet_panel_container) : null;
        if (sharing == null || anchor == null) {
            return;
        }
        // Any earlier menu is dismissed first, so only one menu is ever open.
        onHideAnnotSelectContextMenu();
        mAnnotMenu = new PopupMenu(getActivity(), anchor);
        // Edit appears only when showEditPanel is set. The other three items always appear.
        if (showEditPanel) {
            mAnnotMenu.getMenu().add(0, MENU_ANNOT_EDIT, 0, R.string.Edit);
        }
        mAnnotMenu.getMenu().add(0, MENU_ANNOT_FRONT, 0, R.string.meet_bring_to_front);
        mAnnotMenu.getMenu().add(0, MENU_ANNOT_DELETE, 0, R.string.Delete);
        mAnnotMenu.getMenu().add(0, MENU_ANNOT_DONE, 0, R.string.Done);
        mAnnotMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case MENU_ANNOT_EDIT:
                        sharing.editSelectedElement();
                        break;
                    case MENU_ANNOT_FRONT:
                        sharing.bringSelectedElementToFront();
                        break;
                    case MENU_ANNOT_DELETE:
                        sharing.deleteSelectedElement();
                        break;
                    // MENU_ANNOT_DONE lands here.
                    default:
                        sharing.doneSelectedElement();
                        break;
                }
                // Every item is reported as handled.
                return true;
            }
        });
        mAnnotMenu.show();
    }

    @Override
    public void onHideAnnotSelectContextMenu() {
        if (mAnnotMenu != null) {
            mAnnotMenu.dismiss();
            mAnnotMenu = null;
        }
    }

    @Override
    public void onCreateBubble(Object annotation) {
    }

    @Override
    public void onEditBubble(Object annotation) {
        // Editing a bubble takes the same path as the Edit item of the annotation menu.
        AbsLiveSharingFragment sharing = getSharingFragment();
        if (sharing != null) {
            sharing.editSelectedElement();
        }
    }

    @Override
    public void onShowBubblePlayIndicator(boolean visible, RectF bounds) {
    }

    @Override
    public void onSharingPageSwitched() {
        AbsLiveSharingFragment sharing = getSharingFragment();
        if (sharing != null) {
            sharing.refreshAnnotationToolbar();
        }
    }

    @Override
    public void onUndoRedoChanged(boolean canUndo, boolean canRedo) {
        AbsLiveSharingFragment sharing = getSharingFragment();
        if (sharing != null) {
            sharing.setUndoEnabled(canUndo);
            sharing.setRedoEnabled(canRedo);
        }
    }

    @Override
    public void setChatBadge(int unreadCount) throws ChatWindowAlreadyShownException {
        // While the chat is open the caller gets this exception, and no badge is shown.
        if (isChatShown()) {
            throw new ChatWindowAlreadyShownException();
        }
        if (mChatBadge != null) {
            mChatBadge.setText(String.valueOf(unreadCount));
            // A count of zero hides the badge. Example: 3 shows "3" and makes the badge visible.
            mChatBadge.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setMeetLink(String meetLink) {
        // Stored even when there is no view, so onViewCreated can show it later and Icepick saves
        // it.
        mMeetLink = meetLink;
        if (mMeetLinkView != null) {
            mMeetLinkView.setText(meetLink);
        }
    }

    @Override
    public void setRecordingState(MxSession.RecordingStatus recordingStatus) {
        if (mRecordingView != null) {
            // Only Started shows the indicator. Any other status hides it.
            mRecordingView.setVisibility(recordingStatus == MxSession.RecordingStatus.Started ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setSharingButton(boolean cameraOn) {
        if (mBtnShare != null) {
            // Enabling or disabling leaves the toggle's checked state alone.
            // setSharingButtonSelected sets that state separately.
            mBtnShare.setEnabled(cameraOn);
        }
    }

    @Override
    public void setSharingButtonSelected(boolean selected) {
        if (mBtnShare != null) {
            mBtnShare.setChecked(selected);
        }
    }

    @Override
    public void onInviteDone() {
        showToast(R.string.meet_invite_sent);
    }

    @Override
    public void onInviteFailed(int code, String msg) {
        showError(msg);
    }

    /**
     * Leaves the full screen for the floating indicator, which comes back to the same panel.
     */
    @Override
    public void switchToFloating() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // mPanelId is handed over so that a return from the indicator opens the same panel, which
        // onCreate reads from AppDefs.EXTRA_PANEL_ID.
        LiveMeetManager.getInst().setMeetUIActive(false);
        activity.finish();
        MeetFloatingViewMgr.getInstance().switchToFloating(mPanelId, activity);
    }

    @Override
    public void showVoiceOptionDialog() {
        if (getActivity() == null) {
            return;
        }
        // Phone dial-in is offered only when the meet has telephony. Index 0 is always VoIP.
        final boolean hasPhone = LiveMeetManager.getInst().hasTelephony();
        CharSequence[] items = hasPhone
                ? new CharSequence[]{getString(R.string.meet_join_audio_by_voip), getString(R.string.meet_join_audio_by_phone)}
                : new CharSequence[]{getString(R.string.meet_join_audio_by_voip)};
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.Join_Audio)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // Passes the same false argument as the auto-join in onViewCreated.
                            mPresenter.joinAudioConf(false);
                        } else {
                            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), DialInFragment.class.getName(), null);
                        }
                    }
                })
                .show();
    }

    @Override
    public void setSpeakerButtonVisibility(int visibility) {
        if (mBtnSpeaker != null) {
            mBtnSpeaker.setVisibility(visibility);
        }
    }

    @Override
    public void setSpeakerButtonChecked(boolean checked) {
        if (mBtnSpeaker != null) {
            mBtnSpeaker.setChecked(checked);
        }
    }

    @Override
    public void openGeoLocation(UserBinder binder) {
        // The picked place returns through onActivityResult with REQUEST_GEO_LOCATION in the extra
        // "place".
        UIDevice.showAdaptiveUIForResult(getActivity(), this, REQUEST_GEO_LOCATION, Navigator.getActivity(Navigator.STACK_ACTIVITY), LocationFragment.class.getName(), null);
    }

    /**
     * Picks the binder to copy the shared page or file into; the presenter copies it when the
     * chooser posts action 118 (page) or 124 (file) with action module 1.
     */
    @Override
    public void copyCurrentPageTo(EntityBase base) {
        if (base == null) {
            return;
        }
        // The chooser gets the entity's item id and object id wrapped with Parceler, plus an
        // action id and type that tell files from pages. Any other entity type opens nothing.
        Bundle args = new Bundle();
        args.putBoolean("only_show_folders", true);
        args.putInt("action_module", AppDefs.ModuleName.LIVE_MEET_PAGE_VIEW);
        if (base instanceof BinderFile) {
            BinderFileVO vo = new BinderFileVO();
            vo.setItemId(base.getId());
            vo.setObjectId(base.getObjectId());
            args.putString("action_type", "action_copy");
            args.putInt("action_id", ActionEvent.ACTION_COPY_FILE_TO);
            args.putParcelable("entity", Parcels.wrap(vo));
        } else if (base instanceof BinderPage) {
            BinderPageVO vo = new BinderPageVO();
            vo.setItemId(base.getId());
            vo.setObjectId(base.getObjectId());
            args.putString("action_type", "action_copy_pages");
            args.putInt("action_id", ActionEvent.ACTION_COPY_PAGE_TO);
            args.putParcelable("entity", Parcels.wrap(vo));
        } else {
            return;
        }
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), SelectBinderFragment.class.getName(), args, "select_binder_fragment");
    }

    /**
     * Picks the binder for a snapshot of the shared screen; the presenter imports it on action 142.
     */
    @Override
    public void copyCurrentScreenTo(String type, String content) {
        Bundle args = new Bundle();
        args.putBoolean("only_show_folders", true);
        args.putInt("action_module", AppDefs.ModuleName.LIVE_MEET_PAGE_VIEW);
        args.putInt("action_id", ActionEvent.ACTION_SNAP_SCREEN_TO);
        args.putString("action_type", SelectFolderFragment.ACTION_SNAP_SCREEN);
        // The first argument is passed as the screen bitmap path and the second as its thumbnail
        // path.
        args.putString(AppDefs.EXTRA_SCREEN_BMP_PATH, type);
        args.putString("screen_bmp_thumb_path", content);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), SelectBinderFragment.class.getName(), args, "select_binder_fragment");
    }

    @Override
    public void onSnapSuccess() {
        showToast(R.string.meet_snap_saved);
    }

    @Override
    public void onSnapFailed(int code, String msg) {
        showError(msg);
    }

    @Override
    public void toggleAutoScreenOff(boolean isON) {
        LiveMeetManager.getInst().toggleAutoScreenOff(isON);
    }

    @Override
    public void enableVoice(boolean isEnable) {
        if (mBtnAudio != null) {
            // Changes only whether the button is enabled. Its label still comes from
            // setMyAudioStatus.
            mBtnAudio.setEnabled(isEnable);
        }
    }

    @Override
    public void onChronometerTick(long elapsedHour, long elapsedMinute, long elapsedSecond) {
        if (mTimerView != null) {
            // formatElapsedTime builds the text in the shared mTimeBuilder from the three parts.
            mTimerView.setText(Chronometer.formatElapsedTime(mTimeBuilder, elapsedHour, elapsedMinute, elapsedSecond));
        }
    }

    // ================== Results =====================//

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result is ignored for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_PICK_IMAGE) {
            // The image path is resolved from the result. A null path, or no sharing panel, drops
            // the image.
            String path = AndroidUtils.getPathForAnnotationImage(getContext(), data);
            AbsLiveSharingFragment sharing = getSharingFragment();
            if (path != null && sharing != null) {
                sharing.addImageAnnotation(path);
            }
        } else if (requestCode == REQUEST_SIGNATURE) {
            AbsLiveSharingFragment sharing = getSharingFragment();
            if (sharing != null) {
                // No data is read from this result. The sharing panel saves the signature itself.
                sharing.saveSignature();
            }
        } else if (requestCode == REQUEST_WEB_NOTE && data != null && data.getData() != null) {
            // The note file's path comes from the result's data Uri, and its name from
            // ARG_FILE_NAME.
            mPresenter.startShareWebNote(data.getData().getPath(), data.getStringExtra(WEditorFragment.ARG_FILE_NAME));
        } else if (requestCode == REQUEST_GEO_LOCATION && data != null) {
            MXPlace place = (MXPlace) data.getSerializableExtra("place");
            // The title is kept in a field because the map image arrives later through the
            // callback, which pairs the image with this title.
            mPendingPlaceTitle = place != null ? place.getTitle() : null;
            PageSourceHelper.onActivityResult(getActivity(), new PageSourceHelper.PageSourceCallback() {
                @Override
                public void onPostExecute(Message msg) {
                    // Only a BitmapInfo result is shared. The presenter is checked because the
                    // callback runs later.
                    if (mPresenter != null && msg != null && msg.obj instanceof ImageProcessor.BitmapInfo) {
                        mPresenter.startShareGeoLocation((ImageProcessor.BitmapInfo) msg.obj, mPendingPlaceTitle);
                    }
                }
            }, requestCode, resultCode, data);
        }
    }

    // ================== Child panels =====================//

    @Override
    public void onVideoSingleTapped() {
        onClickUp();
    }

    /**
     * A tap on the content shows or hides the bars.
     */
    @Override
    public void onClickUp() {
        if (mTopBar == null || mToolbar == null) {
            return;
        }
        // The toolbar's state decides for both bars, so they come back into step. Example: while
        // annotating, the toolbar is hidden and the top bar shown, and a tap makes both visible.
        int visibility = mToolbar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        mTopBar.setVisibility(visibility);
        mToolbar.setVisibility(visibility);
    }

    @Override
    public void onAnnotationStarted() {
        if (mToolbar != null) {
            // Annotating hides only the toolbar, and onAnnotationEnded shows it again.
            mToolbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnnotationToolSelected() {
    }

    @Override
    public void onAnnotationEnded() {
        if (mToolbar != null) {
            mToolbar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSnapClick() {
        // The snapshot is taken of the page returned by getCurrentPage.
        mPresenter.startSnap(getCurrentPage());
    }

    @Override
    public BinderPage getCurrentPage() {
        // Read from LiveMeetManager, not from the panel fragment.
        return LiveMeetManager.getInst().getSharingPage();
    }

    @Override
    public void onChatWindowClosed(View view) {
        hideSidePanel();
    }
}
