/*
 * Presenter that sits between a LiveMeetView screen and the LiveMeetManager singleton, which holds
 * all meeting state. User actions (sharing, recording, camera, muting, leaving, copying snapshots)
 * become manager calls. Their ApiCallback or Interactor.Callback results show or hide progress and
 * notify the view. Meet SDK events from MxMeetBusProvider, app ActionEvents from BusProvider, and
 * app foreground/background changes from Foreground arrive through subscriber methods and update
 * the view the same way. initialize must run before cleanup and before any roster event that asks
 * to join video, because it assigns foreground. The view field is set in onViewCreate and cleared
 * in onViewDestroy, so every handler checks it for null before use.
 */
package com.belrazo.binder.ui.meet;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.meetsdk.AnnotationToolProvider;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Also a Foreground.Listener, so it can leave the video session when the app goes to the
 * background and rejoin it on return. It keeps no meeting state apart from the view and two
 * helpers; every query reads LiveMeetManager.getInst() at the moment it is made.
 */
public class LiveMeetPresenterImpl implements Foreground.Listener, LiveMeetPresenter {

    /**
     * The slf4j logger is used for most messages; the tag below is used with android.util.Log on
     * the file-share paths.
     */
    private static final Logger logger = LoggerFactory.getLogger(LiveMeetPresenterImpl.class);
    private static final String tag = LiveMeetPresenterImpl.class.getSimpleName();
    /**
     * Set in onViewCreate and set to null in onViewDestroy. Asynchronous callbacks can finish
     * after the screen is gone, so every use is guarded by a null check.
     */
    private LiveMeetView view;
    /**
     * Built in initialize for the meet's binder object. importScreenSnapshot builds its own local
     * instance and does not use this field.
     */
    private FileImportInteractor fileImportInteractor;
    /**
     * Assigned only in initialize; cleanup and the join-video roster event read it, so both depend
     * on initialize having run first.
     */
    private Foreground foreground;

    /**
     * Registration order matters only in that all three registrations must be in place before
     * events are expected. cleanup undoes each of them.
     */
    @Override
    public void initialize(Void data) {
        // Registering on both buses is what lets the @Subscribe methods below run.
        // MxMeetBusProvider delivers the meet SDK events (self, roster, audio, record, share,
        // chat, annotation, participant); BusProvider delivers the app's ActionEvents.
        MxMeetBusProvider.register(this);
        BusProvider.getInstance().register(this);

        // The application context is cast to Application, so ApplicationDelegate.getContext() must
        // return the Application object itself.
        this.foreground = Foreground.init((Application) ApplicationDelegate.getContext());
        foreground.addListener(this);

        fileImportInteractor = new FileImportInteractorImpl();
        // With no binder object the interactor is created but never initialized, and only an error
        // line is logged.
        if (LiveMeetManager.getInst().getBinderObject() != null) {
            fileImportInteractor.init(LiveMeetManager.getInst().getBinderObject());
        } else {
            Log.e("LiveMeetPresenterImpl", "binderObject is null!");
        }

    }

    @Override
    public void cleanup() {
        // Unregistering mirrors initialize. foreground is only assigned in initialize, so this
        // must not run without it.
        MxMeetBusProvider.unregister(this);
        BusProvider.getInstance().unregister(this);
        foreground.removeListener(this);

    }

    /**
     * Rebuilds the screen from the manager's current state, so a recreated view shows the same
     * meet as before. When no meet is in progress, the view is told the meet was left and nothing
     * else is set.
     */
    @Override
    public void onViewCreate(LiveMeetView view) {
        // The reference is stored first, so the join callbacks started below can reach the view
        // through LiveMeetPresenterImpl.this.view.
        this.view = view;

        logger.info("onViewCreate()");

        if (LiveMeetManager.getInst().isMeetInProgress()) {
            String meetId = LiveMeetManager.getInst().getMeetId();
            view.setMeetId(meetId);

            MxSession.RecordingStatus recordingState = LiveMeetManager.getInst().getRecordingStatus();
            view.setRecordingState(recordingState);

            // Passes whether this user is the host. The roster handler passes the same flag again
            // when this user's roster changes.
            view.setLeaveButton(LiveMeetManager.getInst().isHost());

            Participant myself = LiveMeetManager.getInst().getMyRoster();
            // The view takes a SessionRoster, so the Participant returned by getMyRoster is cast
            // to that type.
            view.setMyAudioStatus((SessionRoster) myself);
            // A rebuilt screen shows Speaker while VoIP is joined (events 1794/1795), marked as
            // the phone's speaker is (event 1793).
            if (LiveMeetManager.getInst().getVoipProvider() != null) {
                view.setSpeakerButtonVisibility(View.VISIBLE);
                view.setSpeakerButtonChecked(AndroidUtils.isSpeakerphoneOn(ApplicationDelegate.getContext()));
            }

            // setChatBadge throws when the chat window is already open. Here the stack trace is
            // only printed; the new-message handler instead resets the unread count.
            try {
                view.setChatBadge(LiveMeetManager.getInst().getUnreadMessageCount());
            } catch (LiveMeetView.ChatWindowAlreadyShownException e) {
                e.printStackTrace();
            }
            view.setMeetLink(LiveMeetManager.getInst().getMeetUrl());

            // The expression reduces to flexible || presenter. For example, flexible=false with
            // presenter=true gives true, flexible=false with presenter=false gives false, and
            // flexible=true gives true whatever the presenter flag is.
            view.setSharingButton(
                    (!LiveMeetManager.getInst().isFlexible()
                            && LiveMeetManager.getInst().isPresenter()) || LiveMeetManager
                            .getInst().isFlexible());
            // The button is cleared first and selected again only when this user presents a share
            // that is already running.
            view.setSharingButtonSelected(false);
            // Screen share is checked before file share. A non-presenter has to join the running
            // screen share to see it, while the presenter only gets the button selected. A failed
            // join is ignored, so the view then shows no share.
            if (LiveMeetManager.getInst().isScreenSharingStarted()) {
                if (!LiveMeetManager.getInst().isPresenter()) {
                    LiveMeetManager.getInst().joinScreenShare(new ApiCallback<Void>() {
                        @Override
                        public void onCompleted(Void result) {
                            LiveMeetPresenterImpl.this.view.onScreenShareStarted();
                        }

                        @Override
                        public void onFailed(SessionError error) {
                        }
                    });
                } else {
                    view.setSharingButtonSelected(true);
                }
            } else if (LiveMeetManager.getInst().isFileSharingStarted()) {
                Log.d(tag, "onViewCreate fileSharing is started, join it");
                // Any user joins a file share that is already running. The sharing button is
                // selected only after the join completes, and only for the presenter.
                LiveMeetManager.getInst().joinFileShare(new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        LiveMeetPresenterImpl.this.view.onFileShareStarted();
                        if (LiveMeetManager.getInst().isPresenter()) {
                            LiveMeetPresenterImpl.this.view.setSharingButtonSelected(true);
                        }
                    }

                    @Override
                    public void onFailed(SessionError error) {
                    }
                });
            }
        } else {
            view.onMeetLeft();
        }
    }

    /**
     * Clearing the reference makes pending callbacks skip their UI work; bus and Foreground
     * registrations stay active until cleanup.
     */
    @Override
    public void onViewDestroy() {
        logger.info("onViewDestroy()");
        view = null;

    }

    /**
     * Returns at once when no meet is running. Otherwise progress stays shown until leaveOrEndMeet
     * reports back.
     */
    @Override
    public void leaveMeet() {
        if (!LiveMeetManager.isMeetInProgress()) {
            logger.warn("leaveMeet(), no meet in progress!");
            return;
        }

        if (view != null) {
            view.showProgress();
        }

        // The id is captured before the call in a final local, so the success callback can pass it
        // to the end-meet listener. A null id skips that notification.
        final String meetId = LiveMeetManager.getInst().getMeetId();
        // On success the steps are: hide progress, then notify the customizer's end-meet listener,
        // then tell the view the meet was left. On failure the listener gets onMeetEndFailed
        // without any id check, and the view gets the same error code and message.
        LiveMeetManager.getInst().leaveOrEndMeet(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {

                if (view != null) {
                    view.hideProgress();
                }
                if (MXUICustomizer.getOnEndMeetListener() != null && meetId != null) {
                    MXUICustomizer.getOnEndMeetListener().onMeetEnded(meetId);
                }

                if (view != null) {
                    view.onMeetLeft();
                } else {
                    logger.warn("leaveMeet(), mView is null!");
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (view != null) {
                    view.hideProgress();
                }
                if (MXUICustomizer.getOnEndMeetListener() != null) {
                    MXUICustomizer.getOnEndMeetListener().onMeetEndFailed(error.getErrorCode(), error.getErrorMessage());
                }
                if (view != null) {
                    view.onMeetLeftFailed(error.getErrorCode(), error.getErrorMessage());
                }
            }

        });
    }

    /**
     * Acts only while a VoIP provider exists; without one the call does nothing. A null callback
     * is passed, so the result is not reported back here.
     */
    @Override
    public void muteMyself() {
        logger.info("muteMyself()");

        if (LiveMeetManager.getInst().getVoipProvider() != null) {
            LiveMeetManager.getInst().getVoipProvider().muteSelf(null);
        }

    }

    /**
     * Same VoIP-only rule as muteMyself; the new audio state reaches the view through roster
     * updates, not through this call.
     */
    @Override
    public void unmuteMyself() {
        logger.info("unmuteMyself()");

        if (LiveMeetManager.getInst().getVoipProvider() != null) {
            LiveMeetManager.getInst().getVoipProvider().unmuteSelf(null);
        }

    }

    /**
     * Delegated entirely to the manager; no progress or view change is made here.
     */
    @Override
    public void muteAll() {
        logger.info("muteAll()");

        LiveMeetManager.getInst().muteAll();

    }

    @Override
    public SessionRoster getMyself() {
        return LiveMeetManager.getInst().getMyRoster();
    }

    /**
     * isMuted is passed through unchanged, so the caller decides whether audio starts muted.
     */
    @Override
    public void joinAudioConf(boolean isMuted) {
        LiveMeetManager.getInst().joinAudio(isMuted);
    }

    @Override
    public boolean isFileShareStarted() {
        return LiveMeetManager.getInst().isFileSharingStarted();
    }

    @Override
    public boolean isScreenShareStarted() {
        return LiveMeetManager.getInst().isScreenSharingStarted();
    }

    /**
     * Like the other share starters, it shows progress and hides it in both callbacks. Only on
     * success is the view switched to panel 1; on failure nothing is shown to the user.
     */
    @Override
    public void startShareExistFiles() {
        if (view != null) {
            view.showProgress();
        }

        LiveMeetManager.getInst().startShareExistedFiles(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                    view.switchToPanel(1);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });

    }

    /**
     * Both callbacks only hide progress; this method makes no other view change.
     */
    @Override
    public void startWhiteBoard(String fileName) {

        if (view != null) {
            view.showProgress();
        }

        LiveMeetManager.getInst().startShareWhiteBoard(fileName, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                }

            }

            @Override
            public void onFailed(SessionError error) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    /**
     * An empty path shows an error and returns before progress is shown, so no hideProgress is
     * needed on that path. A non-empty path goes to the manager as given.
     */
    @Override
    public void startShareFile(String filePath) {

        if (TextUtils.isEmpty(filePath)) {
            if (view != null) {
                view.showError("The file Path is empty!");
            }
            return;
        }
        if (view != null) {
            view.showProgress();
        }

        LiveMeetManager.getInst().startShareWithFile(filePath, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    /**
     * A null clip or empty path shows an error. A path naming no existing file returns silently,
     * with no error and no progress. Otherwise the absolute path, a null second argument, the
     * clip's size, background path, thumbnail path and length are passed on.
     */
    @Override
    public void startShareVideoFile(final ImageProcessor.BelrazoClipInfo info) {

        if (info == null || android.text.TextUtils.isEmpty(info.path)) {

            if (view != null) {
                view.showError("The file Path is empty!");
            }
            return;
        }
        File f = new File(info.path);
        if (!f.exists()) return;

        if (view != null) {
            view.showProgress();
        }
        LiveMeetManager.getInst().startShareVideoFile(f.getAbsolutePath(), null, info.width, info.height,
                info.backgroupPath, info.thumbnailPath, info.length, new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        if (view != null) {
                            view.hideProgress();
                        }
                    }

                    @Override
                    public void onFailed(SessionError error) {
                        if (view != null) {
                            view.hideProgress();
                        }
                    }
                });
    }

    /**
     * Starts a screen share with the usual progress pattern. When the share starts, the view is
     * updated through Callback_onScreenShareStarted below, which for the presenter switches to the
     * floating view.
     */
    @Override
    public void startScreenSharing() {
        if (view != null) {
            view.showProgress();
        }
        LiveMeetManager.getInst().startScreenShare(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (view != null) {
                    view.hideProgress();
                }

            }
        });
    }

    /**
     * The notifyDSServer flag is passed to the manager unchanged; resumeScreenShare takes the same
     * flag.
     */
    @Override
    public void pauseScreenShare(boolean notifyDSServer) {
        LiveMeetManager.getInst().pauseScreenShare(notifyDSServer);
    }

    @Override
    public void resumeScreenShare(boolean notifyDSServer) {
        LiveMeetManager.getInst().resumeScreenShare(notifyDSServer);
    }

    /**
     * isScreenShare chooses between quitting the screen share and quitting the file share. On
     * success the view gets the matching ended callback. A failure is only logged and progress
     * hidden, so the view keeps showing the share.
     */
    @Override
    public void stopSharing(boolean isScreenShare) {
        if (!LiveMeetManager.getInst().isMeetInProgress()) {
            logger.warn("stopSharing(), meet not in progress!");
            return;
        }

        if (view != null) {
            view.showProgress();
        }

        if (isScreenShare) {
            LiveMeetManager.getInst().quitScreenShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    if (view != null) {
                        view.hideProgress();
                        view.onScreenShareEnded();
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    logger.error("stopFileShare(), code={}, message={}", error.getErrorCode(),
                            error.getErrorMessage());
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        } else {
            LiveMeetManager.getInst().quitFileShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    if (view != null) {
                        view.hideProgress();
                        view.onFileShareEnded();
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    Log.e("LiveMeetPresenterImpl", "onFailed error=" + error);
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    /**
     * Unlike stopSharing, there is no meet-in-progress check, and the result is forwarded to an
     * optional caller callback after the view is updated. Completion always passes a null result
     * onward.
     */
    @Override
    public void forceendScreenSharing(final ApiCallback<Void> callback) {
        if (view != null) {
            view.showProgress();
        }
        LiveMeetManager.getInst().forceendScreenShare(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                    view.onScreenShareEnded();
                }
                if (null != callback) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (view != null) {
                    view.hideProgress();
                }
                if (null != callback) {
                    callback.onFailed(error);
                }
            }
        });
    }

    /**
     * Same shape as forceendScreenSharing, but it ends file presenting and the view gets
     * onFileShareEnded.
     */
    @Override
    public void forceendFilePresenting(final ApiCallback<Void> callback) {
        if (view != null) {
            view.showProgress();
        }
        LiveMeetManager.getInst().endFilePresenting(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                    view.onFileShareEnded();
                }
                if (null != callback) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e("LiveMeetPresenterImpl", "onFailed error=" + error);
                if (view != null) {
                    view.hideProgress();
                }
                if (null != callback) {
                    callback.onFailed(error);
                }
            }
        });
    }

    @Override
    public boolean isHost() {

        return LiveMeetManager.getInst().isHost();
    }

    @Override
    public boolean isPresenter() {

        return LiveMeetManager.getInst().isPresenter();
    }

    /**
     * Returns the MxSessionProvider enum. onViewCreate and the record event use
     * MxSession.RecordingStatus instead.
     */
    @Override
    public MxSessionProvider.MxRecordingStatus getRecordingStatus() {
        return LiveMeetManager.getInst().getMxRecordingStatus();
    }

    /**
     * The next status depends on the current one: PAUSED becomes RESUMED, STARTED is left alone,
     * and any other value, null included, becomes STARTED. For example, a STOPPED recording is set
     * to STARTED, not RESUMED.
     */
    @Override
    public void startRecording() {
        MxSessionProvider.MxRecordingStatus currentState = getRecordingStatus();
        if (currentState == MxSessionProvider.MxRecordingStatus.PAUSED) {
            LiveMeetManager.getInst().setRecordingStatus(MxSessionProvider.MxRecordingStatus.RESUMED);
        } else if (currentState != MxSessionProvider.MxRecordingStatus.STARTED) {
            LiveMeetManager.getInst().setRecordingStatus(MxSessionProvider.MxRecordingStatus.STARTED);
        }
    }

    /**
     * Set without checking the current state, unlike startRecording; stopRecording below works the
     * same way.
     */
    @Override
    public void pauseRecording() {
        LiveMeetManager.getInst().setRecordingStatus(MxSessionProvider.MxRecordingStatus.PAUSED);
    }

    @Override
    public void stopRecording() {
        LiveMeetManager.getInst().setRecordingStatus(MxSessionProvider.MxRecordingStatus.STOPPED);
    }

    /**
     * cameraId indexes CameraCapture.VideoCaptureSource.values(), so it must be one of that enum's
     * ordinals; -1 is rejected with a meet log entry. The camera is only turned on inside a joined
     * video session.
     */
    @Override
    public void turnOnCamera(int cameraId) {
        if (cameraId == -1) {
            LiveMeetManager.postMeetLog("<cameraId> invalid!");
            return;
        }
        // Already in the video session, so the camera can be opened at once. A failure is only
        // logged and the view is not told.
        if (LiveMeetManager.getInst().isVideoSessionJoined()) {
            LiveMeetManager.getInst()
                    .turnOnMyVideo(CameraCapture.VideoCaptureSource.values()[cameraId], new ApiCallback<Void>() {
                        @Override
                        public void onCompleted(Void result) {
                            if (null != view) {
                                view.onCameraOpened();
                            }
                            logger.info("turnOnMyVideo(), success");
                        }

                        @Override
                        public void onFailed(SessionError error) {
                            logger.error("turnOnMyVideo(), code={}, message={}",
                                    error.getErrorCode(), error.getErrorMessage());
                        }
                    });
        } else {
            // Not yet in the video session: the session is joined first, and turnOnMyVideo is
            // called from the join's completion. A join failure goes to the view; a camera failure
            // after a good join is only logged.
            LiveMeetManager.getInst().joinVideo(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    if (null != view) {
                        view.onVideoSessionJoinSuccess();
                    }
                    LiveMeetManager.getInst()
                            .turnOnMyVideo(CameraCapture.VideoCaptureSource.values()[cameraId], new ApiCallback<Void>() {
                                @Override
                                public void onCompleted(Void result) {
                                    if (null != view) {
                                        view.onCameraOpened();
                                    }
                                    logger.info("turnOnMyVideo(), success");
                                }

                                @Override
                                public void onFailed(SessionError error) {
                                    logger.error("turnOnMyVideo(), code={}, message={}",
                                            error.getErrorCode(), error.getErrorMessage());
                                }
                            });
                }

                @Override
                public void onFailed(SessionError error) {
                    logger.error("joinVideo(), errorCode={}, errorMessage={}",
                            error.getErrorCode(), error.getErrorMessage());
                    if (null != view) {
                        view.onVideoSessionJoinFailed(error.getErrorCode(), error.getErrorMessage());
                    }
                }
            });
        }
    }

    /**
     * Turns the camera off without leaving the session while someone else's video is on. Otherwise
     * the whole video session is left.
     */
    @Override
    public void turnoffCamera() {
        if (LiveMeetManager.getInst().isOtherVideoStarted()) {
            LiveMeetManager.getInst().turnOffMyVideo(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    if (null != view) {
                        view.onCameraClosed();
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    logger.error("turnoffCamera failed and errorCode={} errorMsg={}", error.getErrorCode(), error.getErrorMessage());
                }
            });
        } else {
            // leaveVideo reports nothing back, so the view is told of success right away.
            LiveMeetManager.getInst().leaveVideo();
            if (null != view) {
                view.onVideoSessionLeaveSuccess();
            }
        }
    }

    /**
     * Brings session membership in line with who is sending video. If another participant's video
     * is on and this user is not joined, it joins. If neither side's video is on but the session
     * is still joined, it leaves. In every other case nothing changes. A join failure is only
     * logged, not shown.
     */
    @Override
    public void checkVideoStatus() {
        if (LiveMeetManager.getInst().isOtherVideoStarted()) {
            if (!LiveMeetManager.getInst().isVideoSessionJoined()) {
                LiveMeetManager.getInst().joinVideo(new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        if (null != view) {
                            view.onVideoSessionJoinSuccess();
                        }
                    }

                    @Override
                    public void onFailed(SessionError error) {
                        logger.error("Join video in onResume failed, errorCode={}, errorMessage={}",
                                error.getErrorCode(), error.getErrorMessage());
                    }
                });
            }
        } else if (!LiveMeetManager.getInst().isMyVideoStarted()) {
            if (LiveMeetManager.getInst().isVideoSessionJoined()) {
                LiveMeetManager.getInst().leaveVideo();
                if (null != view) {
                    view.onVideoSessionLeaveSuccess();
                }
            }
        }
    }

    /**
     * The count is reset before the badge update, so it is cleared even when the view throws
     * because the chat window is open.
     */
    @Override
    public void markChatMessagesAsRead() {
        LiveMeetManager.getInst().resetUnreadMessageCount();
        try {
            if (view != null) {
                view.setChatBadge(0);
            }
        } catch (LiveMeetView.ChatWindowAlreadyShownException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean hasFileToSave() {
        return LiveMeetManager.getInst().hasFilesToSave();
    }

    /**
     * When the meet ends, the end-meet listener gets the meet id only while the manager still
     * reports a meet in progress; otherwise the id stays null and the listener is skipped. The
     * view is told the meet ended either way.
     */
    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetSelfEvent evt) {
        switch (evt.getId()) {
            case MxMeetBusProvider.MeetSelfEvent.Callback_onMeetEnded: {
                if (MXUICustomizer.getOnEndMeetListener() != null) {
                    String meetId = null;
                    if (LiveMeetManager.getInst().isMeetInProgress()) {
                        meetId = LiveMeetManager.getInst().getMeetId();
                    }
                    if (meetId != null)
                        MXUICustomizer.getOnEndMeetListener().onMeetEnded(meetId);
                }

                if (view != null)
                    view.onMeetEnded();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Routes roster-related SDK events to the view. Most branches need a live view; the join and
     * leave requests also act on the manager.
     */
    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetRosterEvent evt) {
        switch (evt.getId()) {
            case MxMeetBusProvider.MeetRosterEvent.Callback_onUserRosterUpdated: {
                SessionRoster roster = evt.roster;
                // Only this user's own roster entry updates the leave button and audio state;
                // other participants' updates are ignored here. evt.roster is used without a null
                // check.
                if (roster.isMyself()) {
                    if (view != null) {
                        view.setLeaveButton(roster.isHost());
                        view.setMyAudioStatus(roster);
                    }
                }
                break;
            }
            case MxMeetBusProvider.MeetRosterEvent.Callback_onPresenterChanged: {
                if (view != null && LiveMeetManager.getInst().isMeetInProgress()) {
                    view.onPresenterChanged(LiveMeetManager.getInst().getPresenter());
                }
                break;
            }
            case MxMeetBusProvider.MeetRosterEvent.Callback_onRequireToJoinVideo: {
                // A join request is ignored while the app is in the background. onBecameForeground
                // joins later if another participant's video is still on.
                if (foreground.isBackground()) {
                    return;
                }
                LiveMeetManager.getInst().joinVideo(new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        if (view != null) {
                            view.onVideoSessionJoinSuccess();
                        }
                    }

                    @Override
                    public void onFailed(SessionError error) {
                        logger.error("joinVideo(), errorCode={}, message={}",
                                error.getErrorCode(), error.getErrorMessage());
                        if (view != null) {
                            view.onVideoSessionJoinFailed(error.getErrorCode(), error.getErrorMessage());
                        }
                    }
                });
                break;
            }
            case MxMeetBusProvider.MeetRosterEvent.Callback_onRequireToLeaveVideo: {
                // A leave request is carried out at once, and the view is told of success without
                // waiting for a callback.
                LiveMeetManager.getInst().leaveVideo();
                if (view != null) {
                    view.onVideoSessionLeaveSuccess();
                }
                break;
            }
            // Passes whether this user is host now, as read from the manager, not from the event.
            case MxMeetBusProvider.MeetRosterEvent.Callback_onHostChanged: {
                if (view != null && LiveMeetManager.getInst().isMeetInProgress()) {
                    view.onHostChanged(LiveMeetManager.getInst().isHost());
                }

                break;
            }
            case MxMeetBusProvider.MeetRosterEvent.Callback_onReclaimHostSuccess: {
                if (view != null) {
                    view.onReclaimHostSuccess();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Null-safe wrapper, because audio events can arrive while no view is attached.
     */
    private void updateSpeakerButtonVisibility(int visiblity) {
        if (view != null) {
            view.setSpeakerButtonVisibility(visiblity);
        }
    }

    /**
     * Maps SDK audio events to the speaker button, automatic screen-off and voice controls.
     */
    @Subscribe
    public void onAudioEvent(MxMeetBusProvider.AudioEvent event) {
        switch (event.getId()) {
            case MxMeetBusProvider.AudioEvent.onSpeakerStatusChanged: {
                if (view != null) {
                    // The checked state is read from the system speakerphone setting, not from the
                    // event, so it matches the device even if several changes arrive together.
                    view.setSpeakerButtonChecked(AndroidUtils.isSpeakerphoneOn(ApplicationDelegate.getContext()));
                }
                break;
            }
            case MxMeetBusProvider.AudioEvent.onAudioJoined: {
                // Joining audio shows the speaker button and turns on automatic screen-off.
                // Leaving hides the button with INVISIBLE, which keeps its layout space, and turns
                // screen-off back off.
                updateSpeakerButtonVisibility(View.VISIBLE);

                if (view != null) {
                    view.toggleAutoScreenOff(true);
                }

                break;
            }
            case MxMeetBusProvider.AudioEvent.onAudioLeft: {
                updateSpeakerButtonVisibility(View.INVISIBLE);
                if (view != null) {
                    view.toggleAutoScreenOff(false);
                }
                break;
            }
            case MxMeetBusProvider.AudioEvent.onAudioEnabled: {
                if (view != null)
                    view.enableVoice(true);
                break;
            }
            case MxMeetBusProvider.AudioEvent.onAudioDisabled: {
                if (view != null)
                    view.enableVoice(false);
                break;
            }
            default:
                break;
        }
    }

    /**
     * The event tag must be an MxSession.RecordingStatus, or the cast throws ClassCastException.
     */
    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetRecordEvent evt) {
        switch (evt.getId()) {
            case MxMeetBusProvider.MeetRecordEvent.Callback_onRecordingStatusUpdated: {
                if (view != null) {
                    view.setRecordingState((MxSession.RecordingStatus) evt.getTag());
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Forwards share events to the view. Each payload cast requires the sender to put the matching
     * type in each param field.
     */
    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetShareEvent evt) {
        switch (evt.getId()) {
            case MxMeetBusProvider.MeetShareEvent.Callback_onPageSwitched: {
                if (view != null) {
                    view.onSharingPageSwitched();
                }
                break;
            }
            case MxMeetBusProvider.MeetShareEvent.Callback_onFileShareStarted: {
                if (view != null) {
                    view.onFileShareStarted();
                }
                break;
            }
            case MxMeetBusProvider.MeetShareEvent.Callback_onFileShareStopped: {
                if (view != null) {
                    view.onFileShareEnded();
                }
                break;
            }
            case MxMeetBusProvider.MeetShareEvent.Callback_onScreenShareStarted: {
                if (view != null) {
                    // When this user is the presenter of a running meet, the view switches to its
                    // floating mode instead of showing the shared screen.
                    if (LiveMeetManager.getInst().isMeetInProgress() && LiveMeetManager.getInst().isPresenter()) {
                        view.switchToFloating();
                    } else {
                        view.onScreenShareStarted();
                    }
                }
                break;
            }
            case MxMeetBusProvider.MeetShareEvent.Callback_onScreenShareStopped: {
                if (view != null) {
                    view.onScreenShareEnded();
                }
                break;
            }
            case MxMeetBusProvider.MeetShareEvent.Callback_onFileSharePickImage: {
                if (view != null) {
                    view.onPickImage();
                }
                break;
            }
            case MxMeetBusProvider.MeetShareEvent.Callback_onFileShareEditSignature: {
                if (view != null) {
                    view.onEditSignature();
                }
                break;
            }
            case MxMeetBusProvider.MeetShareEvent.Callback_onFileShareShowContextMenu: {
                if (view != null) {
                    // For a context menu, param2 must be a RectF, param3 a ShapeDrawStyle and
                    // param4 a Boolean. The bubble indicator case below expects param2 as a
                    // Boolean and param3 as a RectF.
                    view.onShowAnnotContextMenu((RectF) evt.param2,
                            (ShapeDrawStyle) evt.param3,
                            (Boolean) evt.param4);
                }
                break;
            }
            case MxMeetBusProvider.MeetShareEvent.Callback_onFileShareHideContextMenu: {
                if (view != null) {
                    view.onHideAnnotSelectContextMenu();
                }
                break;
            }
            case MxMeetBusProvider.MeetShareEvent.Callback_onCreateBubble: {
                if (view != null) {
                    view.onCreateBubble(evt.param2);
                }
                break;
            }
            case MxMeetBusProvider.MeetShareEvent.Callback_onEditBubble: {
                if (view != null) {
                    view.onEditBubble(evt.param2);
                }
                break;
            }
            case MxMeetBusProvider.MeetShareEvent.Callback_onShowBubbleIndicator: {
                if (view != null) {
                    view.onShowBubblePlayIndicator((Boolean)evt.param2,
                            (RectF) evt.param3);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * BusProvider delivers every ActionEvent to both this method and onSubscribeActionEvent. Each
     * switches on its own listed ids and ignores the rest.
     */
    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        switch (event.getId()) {
            case ActionEvent.ACTION_COPY_PAGE_TO:
                importSnapPage(event);
                break;

            case ActionEvent.ACTION_COPY_FILE_TO:
                importSnapFile(event);
                break;

            case ActionEvent.ACTION_INVITEE_MEMBER_TO_LIVE_MEET: {
                // The event source must be a list of ContactInfo. A null list skips the invite
                // entirely, with no view callback.
                List<ContactInfo<?>> invitees = (List<ContactInfo<?>>) event.getSource();
                if (invitees != null) {
                    // Counts attendees who have already joined and are not hosts, looking only at
                    // participants that are SessionRoster. For example, a joined host, two joined
                    // attendees and one attendee who is invited but not joined give 2. With 4
                    // invitees the limit check then receives 6.
                    int joinedAttendee = 0;
                    List<Participant> participantList = LiveMeetManager.getInst().getAllParticipants();
                    for (Participant participant : participantList) {
                        if (!(participant instanceof SessionRoster)) {
                            continue;
                        }
                        if (!((SessionRoster)participant).isHost()
                                && (((SessionRoster)participant).getInvitedState() == SessionRoster.InviteState.JOINED)) {
                            joinedAttendee++;
                        }
                    }
                    // A true result from the limit check ends the handler without sending any
                    // invitation.
                    if (UserCapUtil.checkSessionUsersLimitation(isHost(), invitees.size() + joinedAttendee)) return;
                    InviteesVO vo = toInviteesVO(invitees);
                    // The invitation text is a string resource with the meet URL filled in.
                    String message = ApplicationDelegate.getString(R.string.Please_join_my_Meet_, LiveMeetManager.getInst().getMeetUrl());
                    LiveMeetManager.getInst().invite(vo, message, new ApiCallback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                            if (view != null)
                                view.onInviteDone();
                        }

                        @Override
                        public void onFailed(SessionError sessionError) {
                            // The error code goes through the meet-limitation check before the
                            // view hears about the failure.
                            UserCapUtil.checkMeetLimitationErrorCode(sessionError.getErrorCode());
                            if (view != null)
                                view.onInviteFailed(sessionError.getErrorCode(), sessionError.getErrorMessage());
                        }
                    });
                }
                break;
            }

            case ActionEvent.ACTION_SNAP_SCREEN_TO:
                importScreenSnapshot(event);
                break;

            default:
                break;
        }
    }

    /**
     * Refreshes the chat badge when new messages arrive.
     */
    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetChatEvent evt) {
        switch (evt.getId()) {
            case MxMeetBusProvider.MeetChatEvent.Callback_onMessagesCreated: {
                try {
                    if (view != null)
                        view.setChatBadge(LiveMeetManager.getInst().getUnreadMessageCount());
                } catch (LiveMeetView.ChatWindowAlreadyShownException e) {
                    // The exception means the chat window is open, so the messages are treated as
                    // seen and the unread count is reset instead of shown.
                    LiveMeetManager.getInst().resetUnreadMessageCount();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * param1 is cast to AnnotationToolProvider. For undo/redo changes, the view gets the
     * provider's current canUndo and canRedo flags, and only when both the view and the provider
     * are non-null.
     */
    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetAnnotationEvent event) {
        switch (event.getId()) {
            case MxMeetBusProvider.MeetAnnotationEvent.Callback_onToolChanged: {
                AnnotationToolProvider toolProvider = (AnnotationToolProvider) event.param1;
                break;
            }
            case MxMeetBusProvider.MeetAnnotationEvent.Callback_onUndoRedoChanged: {
                AnnotationToolProvider toolProvider = (AnnotationToolProvider) event.param1;
                if (view != null && toolProvider != null) {
                    view.onUndoRedoChanged(toolProvider.canUndo(), toolProvider.canRedo());
                }

            }
        }
    }

    /**
     * Only the voice-option dialog event is handled; any other id falls through and does nothing.
     */
    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.ParticipantEvent event) {
        switch (event.getId()) {
            case MxMeetBusProvider.ParticipantEvent.onShowVoiceOptionDialog:
                if (view != null) {
                    view.showVoiceOptionDialog();
                }
                break;
        }
    }

    /**
     * A null list returns a new InviteesVO with no lists set on it. Otherwise the three lists are
     * attached first and then filled through those same references.
     */
    private InviteesVO toInviteesVO(List<ContactInfo<?>> inviteeList) {
        InviteesVO inviteesVO = new InviteesVO();
        if (inviteeList == null) {
            return inviteesVO;
        }
        List<String> emails = new ArrayList<>();
        List<String> userIds = new ArrayList<>();
        List<String> teamIds = new ArrayList<>();

        inviteesVO.setEmails(emails);
        inviteesVO.setUserIds(userIds);
        inviteesVO.setTeamIds(teamIds);

        // A non-empty email always wins: such a contact is added by email even if it also has a
        // user object. Without an email, a UserObject adds its user id and a UserTeam adds its
        // team id. A contact with neither is dropped. For example, a contact with an email and a
        // user object adds one email and no id.
        for (ContactInfo contactInfo : inviteeList) {
            if (!StringUtils.isEmpty(contactInfo.getEmail())) {
                emails.add(contactInfo.getEmail());
            } else {
                Object user = contactInfo.getUserObject();
                if (user instanceof UserObject) {
                    userIds.add(((UserObject) user).getUserId());
                }
                if (user instanceof UserTeam) {
                    teamIds.add(((UserTeam) user).getTeamId());
                }
            }
        }
        return inviteesVO;
    }

    /**
     * Rejoins video on return to the foreground, but only when not already joined and either
     * another participant's video is on or the camera was flagged for reopening by
     * onBecameBackground.
     */
    @Override
    public void onBecameForeground() {

        if ((LiveMeetManager.getInst().isOtherVideoStarted() || LiveMeetManager.getInst().getNeedReopenCamera())
                && !LiveMeetManager.getInst().isVideoSessionJoined()) {
            LiveMeetManager.getInst().joinVideo(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    if (null != view) {
                        view.onVideoSessionJoinSuccess();
                    }
                    // The camera is reopened only if the flag is still set and a source was saved.
                    // The flag is cleared right after the request, so a failed reopen is only
                    // logged and not tried again. If the join itself fails, the flag stays set and
                    // the next return to the foreground tries again.
                    if (LiveMeetManager.getInst().getNeedReopenCamera() && null != LiveMeetManager.getInst().getLastCameraSource()) {
                        LiveMeetManager.getInst().turnOnMyVideo(
                                LiveMeetManager.getInst().getLastCameraSource(),
                                new ApiCallback<Void>() {
                                    @Override
                                    public void onCompleted(Void aVoid) {
                                        if (null != view) {
                                            view.onCameraOpened();
                                        }
                                    }

                                    @Override
                                    public void onFailed(SessionError error) {
                                        logger.error("Reopen camera failed after switching from background");
                                    }
                                });
                        LiveMeetManager.getInst().setNeedReopenCamera(false);
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    logger.error("joinVideo() after switching back from background, errorCode={}, errorMessage={}",
                            error.getErrorCode(), error.getErrorMessage());
                    if (null != view) {
                        view.onVideoSessionJoinFailed(error.getErrorCode(), error.getErrorMessage());
                    }
                }
            });
        }

    }

    /**
     * Any joined video session is left in the background. The camera is recorded for reopening
     * only when this user's own video was on, so onBecameForeground can restore it.
     */
    @Override
    public void onBecameBackground() {

        if (LiveMeetManager.getInst().isVideoSessionJoined()) {
            if (LiveMeetManager.getInst().isMyVideoStarted()) {
                // Remember the camera so it can be reopened when back in foreground
                LiveMeetManager.getInst().setLastCameraSource(LiveMeetManager.getInst().getCaptureSource());
                LiveMeetManager.getInst().setNeedReopenCamera(true);
            }
            LiveMeetManager.getInst().leaveVideo();
            if (null != view) {
                view.onVideoSessionLeaveSuccess();
            }
        }

    }

    /**
     * Handles the live-meet copy, import and desktop-share action ids; all other ids are left to
     * onSubscribeEvent(ActionEvent).
     */
    @Subscribe
    public void onSubscribeActionEvent(ActionEvent event) {

        switch (event.getId()) {
            case ActionEvent.ACTION_LIVE_MEET_COPY_PAGE_TO: {

                Bundle bundle = event.getArguments();
                // The target folder is optional: without a BinderFolderVO, a null folder is passed
                // on. The event must carry an arguments bundle, because getParcelable is called on
                // it without a null check.
                BinderFolderVO binderFolderVO = Parcels.unwrap(bundle.getParcelable("BinderFolderVO"));
                BinderFolder importToFolder = null;
                if (binderFolderVO != null) {
                    importToFolder = binderFolderVO.toBinderFolder();
                }
                // A null target binder drops the request without any view feedback. Otherwise
                // copyMeetPagesToBinder copies the meet's content and then leaves the meet.
                UserBinder userBinder = (UserBinder) event.getSource();
                if (userBinder == null)
                    return;
                copyMeetPagesToBinder(userBinder, importToFolder);
                break;
            }
            case ActionEvent.ACTION_LIVE_MEET_IMPORT_BINDER_PAGES:
                List<DecoratedFile> decoratedFiles = (List<DecoratedFile>) event.getSource();
                Bundle decorateFileBundle = (Bundle) event.getTag();
                // The binder id comes from the event tag bundle under "binder_id". The tag must be
                // a Bundle, and each DecoratedFile source must be a BinderFile, or the casts
                // throw.
                String dfPinboardId = decorateFileBundle.getString("binder_id", null);
                if (decoratedFiles == null || dfPinboardId == null) {
                    logger.error("Error, files or binder is null when import pages from binder.");
                    return;
                }

                List<BinderFile> binderFiles = new ArrayList<>();
                for (DecoratedFile decoratedFile : decoratedFiles) {
                    binderFiles.add((BinderFile) decoratedFile.getSource());
                }
                startShareBinderFiles(dfPinboardId, binderFiles);
                break;

            case ActionEvent.ACTION_IMPORT_DESKTOP_FILE_SUCCESS: {
                // Both results are ignored, so the user gets no progress or error from this
                // branch.
                LiveMeetManager.getInst().startShareDesktopFiles(new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                    }

                    @Override
                    public void onFailed(SessionError sessionError) {

                    }
                });
                break;
            }

            default:
                break;
        }
    }

    /**
     * Copies every page and file of the running meet into the given binder and folder. Nothing
     * happens when no meet is in progress or the meet has no binder object.
     */
    private void copyMeetPagesToBinder(final UserBinder binder, final BinderFolder folder) {
        List<EntityBase> entitys = null;
        BinderObject binderObject = null;

        if (LiveMeetManager.getInst().isMeetInProgress()) {
            entitys = LiveMeetManager.getInst().getAllPages();
            binderObject = LiveMeetManager.getInst().getBinderObject();
        }

        if (entitys == null || binderObject == null)
            return;

        List<BinderPage> pages = new ArrayList<>();
        final List<BinderFile> files = new ArrayList<>();
        // Entities are split by type, and any entity that is neither a BinderPage nor a BinderFile
        // is skipped. For example, [page, file, page] gives two pages and one file.
        for (EntityBase entityBase : entitys) {
            if (entityBase instanceof BinderPage) {
                pages.add((BinderPage) entityBase);
            } else if (entityBase instanceof BinderFile) {
                files.add((BinderFile) entityBase);
            }
        }

        final BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderObject, null);
        // Pages are copied first, then any collected BinderFile entities.
        // The meet is left only after the copy succeeds; on error the meet stays and the error is
        // only logged.
        interactor.copyPages(pages, binder, folder, true, false, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                // When there are no files to copy, the meet is left right after the pages are
                // copied.
                if (files.isEmpty()) {
                    leaveMeet();
                    return;
                }
                interactor.copyFiles(files, binder, folder, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        leaveMeet();
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        logger.error("copyFiles errorCode = {}, message = {}", errorCode, message);
                    }
                });
            }

            @Override
            public void onError(int i, String s) {
                logger.error("copyPages errorCode = {}, message = {}", i, s);
            }
        });
    }

    /**
     * Public but not part of the interface contract; onSubscribeActionEvent calls it. An empty or
     * null list shows the empty-path error and returns before progress is shown.
     */
    public void startShareBinderFiles(String binderId, List<BinderFile> fileList) {

        if (fileList == null || fileList.size() == 0) {

            if (view != null) {
                view.showError("The file Path is empty!");
            }
            return;
        }

        if (view != null) {
            view.showProgress();
        }

        LiveMeetManager.getInst().startShareBinderFiles(binderId, fileList, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });

    }

    /**
     * Only filePath is checked; fileName is passed through even if empty. An empty path shows an
     * error before progress is shown.
     */
    @Override
    public void startShareWebNote(String filePath, String fileName) {
        if (android.text.TextUtils.isEmpty(filePath)) {
            if (view != null) {
                view.showError("The file Path is empty!");
            }
            return;
        }

        if (view != null) {
            view.showProgress();
        }

        LiveMeetManager.getInst().startShareWebNote(filePath, fileName, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    /**
     * Same checks as startShareWebNote, applied to the URL instead of a file path.
     */
    @Override
    public void startShareUrlFile(String url, String fileName) {
        if (android.text.TextUtils.isEmpty(url)) {
            if (view != null) {
                view.showError("The file Path is empty!");
            }
            return;
        }

        if (view != null) {
            view.showProgress();
        }

        LiveMeetManager.getInst().startShareUrlFile(url, fileName, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    /**
     * Only a null BitmapInfo is rejected; its path, size, thumbnail path and tags are passed
     * through without checks.
     */
    @Override
    public void startShareGeoLocation(ImageProcessor.BitmapInfo p, String fileName) {
        if (p == null) {
            if (view != null) {
                view.showError("The file Path is empty!");
            }
            return;
        }
        if (view != null) {
            view.showProgress();
        }
        LiveMeetManager.getInst().startShareGeoLocation(p.path, fileName, p.outWidth, p.outHeight,
                p.thumbnailPath, p.tags, new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        if (view != null) {
                            view.hideProgress();
                        }
                    }

                    @Override
                    public void onFailed(SessionError error) {
                        if (view != null) {
                            view.hideProgress();
                        }
                    }
                });
    }

    /**
     * Requires a running meet; the meet's binder object is then dereferenced to get its user
     * binder.
     */
    @Override
    public void openGeoLocation() {
        if (view != null && LiveMeetManager.getInst().isMeetInProgress()) {
            view.openGeoLocation(LiveMeetManager.getInst().getBinderObject().getUserBinder());
        }
    }

    /**
     * Does nothing without a running meet or a current entity. Otherwise it hands the view either
     * saved image paths or the entity itself, so the user can pick where to copy it.
     */
    @Override
    public void startSnap(EntityBase current) {

        if (!LiveMeetManager.getInst().isMeetInProgress()) {
            return;
        }

        if (current == null)
            return;

        // Screen-share pages are captured from the monitor bitmap, other pages are copied directly
        boolean isScreenShare = false;
        if (current instanceof BinderPage) {
            // A BinderPage whose type equals 80 takes the screen-share path; a BinderFile or any
            // other entity takes the page-copy path.
            isScreenShare = ((BinderPage) current).getType() == 80;
        }

        if (isScreenShare) {
            Bitmap bmp = null;
            bmp = LiveMeetManager.getInst().getMonitorBitmap();
            // A null or recycled monitor bitmap ends the snap silently, with no view callback.
            if (bmp != null && !bmp.isRecycled()) {
                // The bitmap is saved as JPEG at quality 100 into the temp folder, and a thumbnail
                // is built from that saved file.
                final String path = ImageUtil.saveAsJPEG(bmp, ApplicationDelegate.getTempFolder(), 100);
                String thumb_path = ImageUtil.createThumbnailImage(ApplicationDelegate.getTempFolder(), path);
                if (view != null) {
                    view.copyCurrentScreenTo(path, thumb_path);
                }
            }
        } else {
            if (view != null)
                view.copyCurrentPageTo(current);
        }

    }

    /**
     * Acts only when the bundle's action_module is LIVE_MEET_PAGE_VIEW, so copy requests from
     * other screens are ignored here. It also needs the meet's binder object, which is the source
     * of the copy.
     */
    private void importSnapPage(ActionEvent event) {
        Bundle bundle = event.getArguments();
        if (bundle != null) {
            int module = bundle.getInt("action_module");
            if (module == AppDefs.ModuleName.LIVE_MEET_PAGE_VIEW) {
                BinderObject binderObject = null;
                binderObject = LiveMeetManager.getInst().getBinderObject();
                if (binderObject == null)
                    return;
                Object object = Parcels.unwrap(bundle.getParcelable("entity"));
                // Only a BinderPageVO entity is copied. The BinderPage built here carries just the
                // item id and object id from the VO.
                if (object instanceof BinderPageVO) {
                    BinderPage page = new BinderPage();
                    page.setId(((BinderPageVO) object).getItemId());
                    page.setObjectId(((BinderPageVO) object).getObjectId());

                    Bundle args = event.getArguments();
                    BinderFolderVO binderFolderVO = Parcels.unwrap(args.getParcelable("BinderFolderVO"));
                    BinderFolder targetFolder = null;
                    if (binderFolderVO != null) {
                        targetFolder = binderFolderVO.toBinderFolder();
                    }
                    if (view != null) {
                        view.showProgress();
                    }
                    // The source binder is the meet's binder, set through init; the target binder
                    // is the event source and the folder may be null.
                    UserBinder targetBinder = (UserBinder) event.getSource();
                    BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
                    interactor.init(binderObject, null);
                    interactor.copyPages(Arrays.asList(page), targetBinder, targetFolder, true, false, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                            // The view hears of success or failure before progress is hidden; both
                            // calls are skipped if the view is gone.
                            if (view != null) {
                                view.onSnapSuccess();
                                view.hideProgress();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {

                            if (view != null) {
                                view.onSnapFailed(errorCode, errorMessage);
                                view.hideProgress();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Mirrors importSnapPage for a single BinderFileVO, using copyFiles. Any other entity type, or
     * another module, does nothing.
     */
    private void importSnapFile(ActionEvent event) {
        Bundle bundle = event.getArguments();
        if (bundle != null) {
            int module = bundle.getInt("action_module");
            if (module == AppDefs.ModuleName.LIVE_MEET_PAGE_VIEW) {
                BinderObject binderObject = null;
                binderObject = LiveMeetManager.getInst().getBinderObject();
                if (binderObject == null)
                    return;
                Object object = Parcels.unwrap(bundle.getParcelable("entity"));
                if (object instanceof BinderFileVO) {
                    BinderFile file = new BinderFile();
                    file.setId(((BinderFileVO) object).getItemId());
                    file.setObjectId(((BinderFileVO) object).getObjectId());

                    Bundle args = event.getArguments();
                    BinderFolderVO binderFolderVO = Parcels.unwrap(args.getParcelable("BinderFolderVO"));
                    BinderFolder targetFolder = null;
                    if (binderFolderVO != null) {
                        targetFolder = binderFolderVO.toBinderFolder();
                    }
                    if (view != null) {
                        view.showProgress();
                    }
                    UserBinder targetBinder = (UserBinder) event.getSource();
                    BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
                    interactor.init(binderObject, null);
                    interactor.copyFiles(Arrays.asList(file), targetBinder, targetFolder, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                            if (view != null) {
                                view.onSnapSuccess();
                                view.hideProgress();
                            }

                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            if (view != null) {
                                view.onSnapFailed(errorCode, errorMessage);
                                view.hideProgress();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Saves a screen snapshot as a new image file in the target binder. Unlike the page and file
     * copies, it needs no running meet binder.
     */
    private void importScreenSnapshot(ActionEvent event) {
        Bundle bundle = event.getArguments();
        if (bundle != null) {
            int module = bundle.getInt("action_module");
            if (module == AppDefs.ModuleName.LIVE_MEET_PAGE_VIEW) {
                UserBinder userBinder = (UserBinder) event.getSource();
                // The BinderObject carries only the target binder's id, so the image is created in
                // the target binder, not the meet's binder. The event source must be a non-null
                // UserBinder.
                BinderObject binderObject = new BinderObject();
                binderObject.setObjectId(userBinder.getBinderId());
                // Both image paths come from the arguments bundle under "screen_bmp_path" and
                // "screen_bmp_thumb_path".
                String path = event.getArguments().getString("screen_bmp_path");
                String thumbnailPath = event.getArguments().getString("screen_bmp_thumb_path");
                BinderFolderVO binderFolderVO = Parcels.unwrap(event.getArguments().getParcelable("BinderFolderVO"));
                BinderFolder targetFolder = null;
                if (binderFolderVO != null) {
                    targetFolder = binderFolderVO.toBinderFolder();
                }
                if (view != null) {
                    view.showProgress();
                }
                // The size is read from the saved image, and first and second are passed on in the
                // order getImageSize returns them.
                Pair<Integer, Integer> size = ImageUtil.getImageSize(path);
                FileImportInteractor fileImportInteractor = new FileImportInteractorImpl();
                fileImportInteractor.init(binderObject);
                // The image path is passed twice, as the image argument and as the last path
                // argument; a failure is logged and reported to the view.
                fileImportInteractor.createImageFile(targetFolder, path, null, size.first, size.second,  thumbnailPath, path, new Interactor.Callback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile binderFile) {
                        if (view != null) {
                            view.onSnapSuccess();
                            view.hideProgress();
                        }
                    }
                    @Override
                    public void onError(int errCode, String errMsg) {
                        logger.error("onError(), errorCode={}, message={}", errCode, errMsg);
                        if (view != null) {
                            view.onSnapFailed(errCode, errMsg);
                            view.hideProgress();
                        }
                    }
                });
            }
        }
    }

    @Override
    public UserBinder getUserBinder() {
        return LiveMeetManager.getInst().getUserBinder();
    }

    /**
     * True when this user's roster exists and either the VoIP or the call-in status is something
     * other than None. For example, VoIP None with call-in None gives false, and a null roster
     * gives false.
     */
    @Override
    public boolean isInAudio() {
        Participant currentRoster = LiveMeetManager.getInst().getMyRoster();
        return currentRoster != null
                && (currentRoster.getVoipStatus() != Participant.VoipStatus.None
                || currentRoster.getCallInStatus() != Participant.CallInStatus.None);
    }

    @Override
    public boolean isSessionInfoReady() {
        return LiveMeetManager.getInst().isAudioConfReady();
    }

    /**
     * Runs only when a more-button listener is registered and a meet is in progress. It first sets
     * the resource uploader to the meet's binder object and the given folder, then calls the
     * listener with a new throwaway View built from the context. It returns true in that case;
     * otherwise it returns false and the caller has to handle the click itself.
     */
    @Override
    public boolean handleMoreBtnClick(Context context, BinderFolder folder) {
        View.OnClickListener listener = MXUICustomizer.getMoreButtonClickListener();
        if (listener != null && LiveMeetManager.getInst().isMeetInProgress()) {
            MXUICustomizer.setResourceUploader(LiveMeetManager.getInst().getBinderObject(), folder);
            listener.onClick(new View(context));
            return true;
        }
        return false;
    }


}
