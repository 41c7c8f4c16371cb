/*
 * Callbacks the live meeting presenter delivers to the screen. They cover session events such as
 * host, presenter and sharing changes, the results of join, leave, invite, reclaim and snap
 * requests, and setters for on-screen controls. Failed outcomes carry an int code and a message.
 * Extending Chronometer.OnChronometerTickListener lets the same view also receive a chronometer's
 * ticks.
 */
package com.belrazo.binder.ui.meet;

import android.graphics.RectF;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.util.Chronometer;
import com.belrazo.meetsdk.MxSession;

public interface LiveMeetView extends MvpView, Chronometer.OnChronometerTickListener {
    void setMeetId(String id);

    void setMyAudioStatus(SessionRoster me);

    void onMeetLeft();

    void onMeetLeftFailed(int code, String msg);

    void setLeaveButton(boolean showOrHide);

    void switchToPanel(int panelId);

    void onMeetEnded();

    void onPresenterChanged(SessionRoster newPresenter);

    void onHostChanged(boolean host);

    void onReclaimHostSuccess();

    void onReclaimHostFailed(int code, String msg);

    void onVideoSessionJoinSuccess();

    void onVideoSessionJoinFailed(int code, String msg);

    void onVideoSessionLeaveSuccess();

    void onCameraOpened();

    void onCameraClosed();

    void onScreenShareStarted();

    void onScreenShareEnded();

    void onFileShareStarted();

    void onFileShareEnded();

    void onPickImage();

    void onEditSignature();

    void onShowAnnotContextMenu(RectF bounds, ShapeDrawStyle currentStroke, boolean showEditPanel);

    void onHideAnnotSelectContextMenu();

    /**
     * The annotation is passed as a plain Object, so an implementation must cast it to the type it
     * expects.
     */
    void onCreateBubble(Object annotation);

    void onEditBubble(Object annotation);

    void onShowBubblePlayIndicator(boolean visible, RectF bounds);

    void onSharingPageSwitched();

    void onUndoRedoChanged(boolean canUndo, boolean canRedo);

    /**
     * Declared to throw the checked ChatWindowAlreadyShownException, so every caller must catch or
     * declare it.
     */
    void setChatBadge(int unreadCount) throws ChatWindowAlreadyShownException;

    void setMeetLink(String meetLink);

    void setRecordingState(MxSession.RecordingStatus recordingStatus);

    void setSharingButton(boolean cameraOn);

    void setSharingButtonSelected(boolean selected);

    /**
     * Invite external attendees done
     */
    void onInviteDone();

    void onInviteFailed(int code, String msg);

    void switchToFloating();

    void showVoiceOptionDialog();

    void setSpeakerButtonVisibility(int visibility);

    void setSpeakerButtonChecked(boolean checked);

    void openGeoLocation(UserBinder binder);

    void copyCurrentPageTo(EntityBase base);

    void copyCurrentScreenTo(String type, String content);

    void onSnapSuccess();

    void onSnapFailed(int code, String msg);

    void toggleAutoScreenOff(boolean isON);
    void enableVoice(boolean isEnable);

    /**
     * Nested in an interface, so it is implicitly public and static and is referred to as
     * LiveMeetView.ChatWindowAlreadyShownException.
     */
    class ChatWindowAlreadyShownException extends Exception {

        public ChatWindowAlreadyShownException() {
            super();
        }

        public ChatWindowAlreadyShownException(String detailMessage) {
            super(detailMessage);
        }
    }
}
