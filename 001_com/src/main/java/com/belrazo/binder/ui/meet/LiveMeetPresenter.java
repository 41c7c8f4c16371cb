/*
 * Declares what the live meeting screen can ask of its presenter, typed against LiveMeetView as
 * the attached view and Void as the second type argument. Boolean queries let the view read host,
 * presenter, audio and sharing state synchronously. The two forceend calls report their outcome
 * later through an ApiCallback.
 */
package com.belrazo.binder.ui.meet;

import android.content.Context;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.internal.MxSessionProvider;

public interface LiveMeetPresenter extends MvpPresenter<LiveMeetView, Void> {
    void leaveMeet();

    void muteMyself();

    void unmuteMyself();

    void muteAll();

    SessionRoster getMyself();

    void joinAudioConf(boolean autoCalling);

    boolean isFileShareStarted();

    boolean isScreenShareStarted();

    void startShareExistFiles();

    void startWhiteBoard(String name);

    void startShareFile(String fileId);

    void startShareUrlFile(String url, String name);

    void startShareWebNote(String url, String name);

    void startScreenSharing();

    void pauseScreenShare(boolean clearCanvas);

    void resumeScreenShare(boolean clearCanvas);

    void stopSharing(boolean clearCanvas);

    /**
     * Success or failure arrives later on the listener rather than as a return value.
     */
    void forceendScreenSharing(ApiCallback<Void> listener);

    void forceendFilePresenting(ApiCallback<Void> listener);

    boolean isHost();

    boolean isPresenter();

    /**
     * Returns the session provider's recording status type, not the MxSession.RecordingStatus that
     * LiveMeetView.setRecordingState takes, so passing one to the other needs a conversion.
     */
    MxSessionProvider.MxRecordingStatus getRecordingStatus();

    void startRecording();

    void pauseRecording();

    void stopRecording();

    void turnOnCamera(int cameraId);

    void turnoffCamera();

    void checkVideoStatus();

    void markChatMessagesAsRead();

    boolean hasFileToSave();

    void openGeoLocation();

    void startShareGeoLocation(ImageProcessor.BitmapInfo bitmapInfo, String address);

    void startShareVideoFile(ImageProcessor.BelrazoClipInfo clipInfo);

    void startSnap(EntityBase entityBase);

    UserBinder getUserBinder();

    boolean isInAudio();

    /**
     * handle 'More' button click event and show the pop window.
     */
    boolean handleMoreBtnClick(Context anchor, BinderFolder currentSharingFile);
    boolean isSessionInfoReady();
}
