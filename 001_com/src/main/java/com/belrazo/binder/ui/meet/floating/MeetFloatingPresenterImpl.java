/*
 * Keeps a floating meeting view in sync with the live meeting. initialize registers on the meet
 * event bus, onViewCreate stores the view and runs a full refresh, and onViewDestroy and cleanup
 * undo those steps in that order. Recording, chat and meet-end events push one value to the view.
 * The five share events rebuild everything through updateBriefView, which reads all state from the
 * LiveMeetManager singleton. Events that arrive while no view is set are dropped.
 */
package com.belrazo.binder.ui.meet.floating;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MxMeetBusProvider;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.squareup.otto.Subscribe;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MeetFloatingPresenterImpl implements MeetFloatingPresenter {
    private static final Logger logger = LoggerFactory.getLogger(MeetFloatingPresenterImpl.class);

    /**
     * Null before onViewCreate and after onViewDestroy; each event handler checks it before use.
     */
    private MeetFloatingView view;

    @Override
    public void initialize(Void data) {
        MxMeetBusProvider.register(this);
    }

    @Override
    public void cleanup() {
        MxMeetBusProvider.unregister(this);
    }

    @Override
    public void onViewCreate(MeetFloatingView view) {
        this.view = view;
        updateBriefView();
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetRecordEvent evt) {
        int id = evt.getId();
        switch (id) {
            case MxMeetBusProvider.MeetRecordEvent.Callback_onRecordingStatusUpdated:
                if (view != null) {
                    view.setRecordingState(((MxSession.RecordingStatus) evt.getTag()));
                }
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetChatEvent evt) {
        int id = evt.getId();
        switch (id) {
            case MxMeetBusProvider.MeetChatEvent.Callback_onMessagesCreated:
                if (view != null) {
                    // The count is read from the meet manager, not from the event.
                    view.setChatBadge(LiveMeetManager.getInst().getUnreadMessageCount());
                }
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetShareEvent evt) {
        int id = evt.getId();
        switch (id) {
            case MxMeetBusProvider.MeetShareEvent.Callback_onPageSwitched:
            case MxMeetBusProvider.MeetShareEvent.Callback_onFileShareStarted:
            case MxMeetBusProvider.MeetShareEvent.Callback_onFileShareStopped:
            case MxMeetBusProvider.MeetShareEvent.Callback_onScreenShareStarted:
            case MxMeetBusProvider.MeetShareEvent.Callback_onScreenShareStopped:
                // Page switches and file or screen share starts and stops all trigger a full
                // rebuild, because each can change what the view should show.
                updateBriefView();
                break;
        }
    }

    @Subscribe
    public void onProcessMeetSelfEvent(MxMeetBusProvider.MeetSelfEvent evt) {
        int id = evt.getId();
        switch (id) {
            case MxMeetBusProvider.MeetSelfEvent.Callback_onMeetEnded:
                if (view != null) {
                    view.onMeetEnd();
                }
                break;
        }
    }

    /**
     * Nothing happens when no meet is in progress or no view is set. Otherwise it picks base
     * content from the participants, may override it with sharing content, and always refreshes
     * the chat badge, audio icon and recording state at the end.
     */
    private void updateBriefView() {
        if (!LiveMeetManager.getInst().isMeetInProgress()) {
            logger.warn("updateBriefView(), <mSessionProvider> cannot be null!");
            return;
        }
        if (view == null) {
            logger.warn("updateBriefView(), <mView> cannot be null!");
            return;
        }

        List<Participant> rosters = LiveMeetManager.getInst().getAllParticipants();
        // Exactly two participants means a one-to-one meet, which shows the other person's avatar.
        // Any other count, e.g. three, shows the meet id instead.
        if (rosters != null && rosters.size() == 2) {
            SessionRoster peer = null;
            for (Participant p : rosters) {
                if (!p.isMyself()) {
                    peer = ((SessionRoster) p);
                    break;
                }
            }
            if (peer != null) {
                view.showPeerAvatar(peer);
            } else {
                // peer stays null when both entries are marked as myself. In that case, as below,
                // the meet id is passed only when the invite flag is set; otherwise null is passed
                // and the view leaves its topic unchanged.
                view.showMeetId( MXUICustomizer.getCustomizeUIConfig().getMeetFlags().inviteParticipants ?
                        LiveMeetManager.getInst().getMeetId() : null);
            }
        } else {
            view.showMeetId(MXUICustomizer.getCustomizeUIConfig().getMeetFlags().inviteParticipants ?
                    LiveMeetManager.getInst().getMeetId() : null);
        }

        // A presenter sees a text message rather than their own shared content; screen sharing
        // takes precedence over file sharing.
        if (LiveMeetManager.getInst().isPresenter()) {
            if (LiveMeetManager.getInst().isScreenSharingStarted()) {
                if (view != null) {
                    view.showSharingMessage(R.string.screen_is_sharing);
                }
            } else if (LiveMeetManager.getInst().isFileSharingStarted()) {
                if (view != null) {
                    view.showSharingMessage(R.string.page_is_sharing);
                }
            }
        } else {
            if (LiveMeetManager.getInst().isScreenSharingStarted()
                    || LiveMeetManager.getInst().isFileSharingStarted()) {
                // This branch runs only when isPresenter is false, so the border flag passed here
                // is always false.
                view.showFrameBorder(LiveMeetManager.getInst().isPresenter());
                BinderPage page = LiveMeetManager.getInst().getSharingPage();
                view.showSharingPage(page);
            }
        }

        view.setChatBadge(LiveMeetManager.getInst().getUnreadMessageCount());
        view.showAudioStatus(LiveMeetManager.getInst().getMyRoster());
        view.setRecordingState(LiveMeetManager.getInst().getRecordingStatus());
    }
}
