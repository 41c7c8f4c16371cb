package com.belrazo.binder.ui.meet.floating;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.meetsdk.MxSession;

/**
 * The view contract driven by MeetFloatingPresenterImpl.
 */
public interface MeetFloatingView extends MvpView  {
    /**
     * Set meet record state
     * @param state - recording state
     */
    void setRecordingState(MxSession.RecordingStatus state);

    /**
     * Show peer's roster.
     * @param peer - the peer's roster
     */
    void showPeerAvatar(SessionRoster peer);

    /**
     * Show meet id
     * @param sessionKey - meet id
     */
    void showMeetId(String sessionKey);

    /**
     * Show or hide frame border
     * @param withBorder - true, with border; false, without border
     */
    void showFrameBorder(boolean withBorder);

    /**
     * Begin to show sharing page
     * @param page - the page which will be shared and shown
     */
    void showSharingPage(BinderPage page);

    /**
     * Show audio status
     * @param roster - user roster
     */
    void showAudioStatus(SessionRoster roster);

    /**
     * Set chat badge
     * @param unreadMessageCount - unread message count
     */
    void setChatBadge(int unreadMessageCount);

    /**
     * Show sharing message
     * @param resId - string res id of sharing message
     */
    void showSharingMessage(int resId);

    /**
     * Callback when meet end
     */
    void onMeetEnd();
}
