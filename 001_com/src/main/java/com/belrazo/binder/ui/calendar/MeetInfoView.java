package com.belrazo.binder.ui.calendar;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.vo.MeetInfo;

import java.util.List;

/**
 * Details Meet View Interface
 *
 */
public interface MeetInfoView extends ScheduleMeetView {

    /**
     * Show a notice indicating that the meet is in progress.
     */
    void showMeetInProgressToast();

    /**
     * Show alert dialog to confirm cancel meet.
     */
    void showDeleteMeetAlertDialog();

    /**
     * Open playback of the meet recording.
     */
    void playRecord();

    void showAttendeeList(List<BinderMember> members);

    void showProgressWithMsg();

    void onCopyBoardResourceSuccess();

    void onCopyBoardResourceFailed(int errorCode, String errorMessage);

    void onPublicViewUrlSuccess(String url);

    void onPublicViewUrlFailed();

    /**
     * Reflects the meet's saved auto-recording flag once the binder has loaded.
     */
    void updateAutoRecordingState(boolean isEnabled);

    /**
     * Called after an update is sent, with the edited info, before the server confirms it.
     */
    void updateEvent(MeetInfo meetInfo, boolean b);

    void navigateToMeet(String meetId);

}
