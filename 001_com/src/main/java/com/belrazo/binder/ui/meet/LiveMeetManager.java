/*
 * Owns the one live meeting this process can run: it starts or joins a session through
 * MxSessionManager, keeps the returned session, and then joins chat, VoIP audio, video, screen
 * share and file presenting on it, keeping each returned provider in a field. SDK callbacks are
 * turned into MxMeetBusProvider events, toasts and MXUICustomizer hooks, so the meet UI listens to
 * the bus rather than to the SDK. A non-null session field is what "meet in progress" means, a
 * non-null provider field is what "component joined" means, and resetMeetState clears all of it in
 * one place. createInst must run before getInst returns anything, and a session must exist before
 * any component join, which the share helpers perform on demand.
 */
package com.belrazo.binder.ui.meet;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.SystemClock;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTag;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.SessionRoster.InviteState;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractor.OnBinderCallback;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.Interactor.Callback;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserCapInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.sdk.MXUIFeatureCustomizeConfigure;
import com.belrazo.binder.sdk.MXUIFeatureCustomizeConfigure.MeetFlags;
import com.belrazo.binder.sdk.MXUIMeetTagConfig;
import com.belrazo.binder.sdk.MXUIMeetTagConfig.MeetTagsFlags;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.hardware.AudioRouteCallback;
import com.belrazo.binder.ui.hardware.AudioRouteUtil;
import com.belrazo.binder.ui.meet.MxMeetBusProvider.AudioEvent;
import com.belrazo.binder.ui.meet.MxMeetBusProvider.MeetAnnotationEvent;
import com.belrazo.binder.ui.meet.MxMeetBusProvider.MeetChatEvent;
import com.belrazo.binder.ui.meet.MxMeetBusProvider.MeetRecordEvent;
import com.belrazo.binder.ui.meet.MxMeetBusProvider.MeetRosterEvent;
import com.belrazo.binder.ui.meet.MxMeetBusProvider.MeetSelfEvent;
import com.belrazo.binder.ui.meet.MxMeetBusProvider.MeetShareEvent;
import com.belrazo.binder.ui.meet.floating.MeetFloatViewImpl;
import com.belrazo.binder.ui.meet.floating.MeetFloatingViewMgr;
import com.belrazo.binder.ui.meet.video.main.MXMainScreenView;
import com.belrazo.binder.ui.splash.SplashActivity;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MXAlertDialog.OnAlertDialogListener;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.isdk.util.Log;
import com.belrazo.meetsdk.AnnotationToolProvider;
import com.belrazo.meetsdk.AnnotationToolProvider.AnnotationToolType;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.CameraCapture.VideoCaptureSource;
import com.belrazo.meetsdk.ChatMessage;
import com.belrazo.meetsdk.ChatProvider;
import com.belrazo.meetsdk.ChatProvider.OnChatEventListener;
import com.belrazo.meetsdk.FilePresentingProvider;
import com.belrazo.meetsdk.FilePresentingProvider.OnFilePresentingEventListener;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.MxSession.ComponentType;
import com.belrazo.meetsdk.MxSession.OnSessionEventListener;
import com.belrazo.meetsdk.MxSession.PhoneNumberInfo;
import com.belrazo.meetsdk.MxSession.RecordingStatus;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.Participant.CallInStatus;
import com.belrazo.meetsdk.Participant.VoipStatus;
import com.belrazo.meetsdk.ScreenShareProvider;
import com.belrazo.meetsdk.ScreenShareProvider.OnScreenShareEventListener;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.VideoProvider;
import com.belrazo.meetsdk.VoipProvider;
import com.belrazo.meetsdk.VoipProvider.OnVoipEventListener;
import com.belrazo.meetsdk.VoipProvider.VoipQuality;
import com.belrazo.meetsdk.VoipProvider.VoipQualityData;
import com.belrazo.meetsdk.audio.MxVoipProvider;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.fileshare.MxFilePresentingProvider;
import com.belrazo.meetsdk.internal.MxActivityMonitor;
import com.belrazo.meetsdk.internal.MxActivityMonitor.OnActivityChangeListener;
import com.belrazo.meetsdk.internal.MxLogger;
import com.belrazo.meetsdk.internal.MxSessionCoreImpl;
import com.belrazo.meetsdk.internal.MxSessionManager;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.meetsdk.internal.MxSessionProvider.MxRecordingStatus;
import com.belrazo.meetsdk.internal.MxSessionProvider.MxSessionConfig;
import com.belrazo.meetsdk.internal.MxSessionProvider.OnRosterRoleChangedListener;
import com.belrazo.meetsdk.screenshare.MxScreenShareProvider;
import com.belrazo.meetsdk.video.MxVideoProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements AudioRouteCallback so that, once joinAudio has registered this instance with
 * AudioRouteUtil, onNoise and onQuiet can switch the speakerphone on and off while VoIP is joined.
 */
public class LiveMeetManager implements AudioRouteCallback {
    private static final Logger logger = LoggerFactory.getLogger(LiveMeetManager.class);

    /**
     * The single process-wide instance created by createInst; getInst returns null until then,
     * which is why the static helpers isMeetInProgress, isMeetRunning and postMeetLog test it
     * before use.
     */
    private static LiveMeetManager instance;
    private static final String tag = LiveMeetManager.class.getSimpleName();
    /**
     * Class simple names handed to the screen-share provider through setIgnoreViews when this user
     * starts sharing their screen; the static block fills it with the floating meet view's class
     * name.
     */
    private static final List<String> ignoredViewNames = new ArrayList<>();

    static {
        ignoredViewNames.add(MeetFloatViewImpl.class.getSimpleName());
    }

    /**
     * The joined session. Being non-null is the test isMeetInProgress and nearly every guard below
     * rely on; it is set only in the start and join success callbacks and cleared only by
     * resetMeetState.
     */
    private MxSessionCoreImpl sessionProvider;
    /**
     * Each component provider below is stored in the success callback of its join and dropped on
     * leave, quit, stop or resetMeetState; the join methods test these fields to refuse or
     * short-circuit a second join of the same component.
     */
    private ChatProvider chatProvider;
    private MxFilePresentingProvider filePresentingProvider;
    private MxVideoProvider videoProvider;
    private MxVoipProvider voipProvider;
    private MxScreenShareProvider screenShareProvider;
    private Application application;
    /**
     * Per-meet overrides for auto-joining VoIP and auto-starting video, given by setMeetFlags;
     * while null, audioNeedAutoJoin falls back to the global feature config and videoNeedAutoStart
     * answers false.
     */
    private MeetFlags meetFlags;

    /**
     * Render target that joinVideo creates on first use and hands to the SDK; leaveVideo and
     * resetMeetState detach its owner view and drop it, so the next joinVideo builds a new one.
     */
    private MXMainScreenView videoScreenView;

    /**
     * Whether the local camera is meant to be on. turnOnMyVideo sets it before the camera answers
     * and its failure path clears it; checkToJoinOrLeaveVideo reads it to keep video joined while
     * only this user is sending.
     */
    private boolean myVideoStarted;
    /**
     * firstJoin is set true by every successful start or join and false by resetMeetState;
     * joinedRealtime is only rewritten when firstJoin is set true, and serves as the meet timer's
     * base.
     */
    private boolean firstJoin;
    private long joinedRealtime;
    /**
     * Plain flag the meet screens set and read through setMeetUIActive and isMeetUIActive; this
     * class does not act on it.
     */
    private boolean meetUiActive;
    /**
     * disableVoiceInMeeting copies the global voiceIPEnabled and telephonyEnabled flags into the
     * two saved fields before forcing them off; enableVoiceInMeeting restores from them only while
     * voiceInMeetingDisabled is set.
     */
    private boolean voiceInMeetingDisabled;
    private boolean savedVoiceIPEnabled;
    private boolean savedTelephonyEnabled;

    /**
     * Obtained once when the instance is built; joinAudio uses it only to check for a wired
     * headset before forcing the speaker on.
     */
    private AudioManager audioManager =
            (AudioManager) ApplicationDelegate.getContext().getSystemService(Context.AUDIO_SERVICE);
    /**
     * Created in the constructor even if SDK setup failed; joinAudio initialises it and registers
     * this class as its callback, and leaveAudio deinitialises it, so noise and quiet
     * notifications only arrive while VoIP is joined.
     */
    private AudioRouteUtil audioRouteUtil;

    /**
     * Both are created lazily by toggleAutoScreenOff and both set back to null when it is asked to
     * disable, so each enable after a disable builds a fresh wake lock.
     */
    private PowerManager powerManager;
    private WakeLock wakeLock;

    /**
     * Cache of the meet binder's tags filled by the first getTagValue call; resetMeetState sets it
     * to null so the next meet reads its own tags.
     */
    private List<BinderTag> binderTags;

    /**
     * Latest VoIP quality sample per participant id, written by the quality callback in joinAudio
     * and cleared in resetMeetState; getQualityByParticipantId answers Good for ids with no
     * sample.
     */
    private HashMap<String, VoipQualityData> voipQualityMap = new HashMap<>();

    /**
     * Double-checked creation under the class lock: the first non-null Application wins and later
     * calls, even with a different Application, return without change; a null argument throws
     * before any check.
     */
    public static void createInst(Application app) throws Exception {
        if (app == null)
            throw new IllegalArgumentException("<app> must not be null!");

        if (instance == null) {
            synchronized (LiveMeetManager.class) {
                if (instance == null)
                    instance = new LiveMeetManager(app);
            }
        }
    }

    /**
     * Registers an activity monitor listener that shows or hides the floating meet view as the app
     * moves between activities and between foreground and background, then initialises MxSession;
     * an exception from either step is printed and swallowed, so the instance still gets built.
     */
    protected LiveMeetManager(Application app) {
        application = app;
        try {
            MxActivityMonitor.getInstance().initialize(application);
            MxActivityMonitor.getInstance().setOnActivityChangeListener(new OnActivityChangeListener() {

                @Override
                public void onActivityChanged(boolean isBackground, Activity topActivity) {
                    // Going to the background is handled by onAppStateChanged; here only a
                    // foreground switch to a known top activity can change the floating view.
                    if (isBackground || topActivity == null) {
                        return;
                    }
                    if (isMeetInProgress()) {
                        // The splash activity hides the floating view; any other activity brings
                        // it back only if the floating manager is already in float mode, so a meet
                        // shown full screen does not gain a floating view.
                        if (isWhiteListActivityToHideFloatView(topActivity)) {
                            MeetFloatingViewMgr.getInstance().hideFloatView();
                        } else if( MeetFloatingViewMgr.getInstance().isFloatMode()) {
                            MeetFloatingViewMgr.getInstance().showFloatView();
                        }
                    }
                }

                @Override
                public void onAppStateChanged(boolean isBackground, Activity topActivity) {
                    Log.d(tag, "onAppStateChanged isBackground=" + isBackground);
                    if (isMeetInProgress() == false) {
                        Log.w(tag, "onAppStateChanged there isn't Meet in progress");
                        return;
                    }

                    // Unlike onActivityChanged this path does not check isFloatMode: coming back
                    // to the foreground shows the floating view for any top activity except the
                    // splash screen.
                    if (isBackground) {
                        MeetFloatingViewMgr.getInstance().hideFloatView();
                    } else {
                        if (!isWhiteListActivityToHideFloatView(topActivity)) {
                            MeetFloatingViewMgr.getInstance().showFloatView();
                        }
                    }
                }
            });
            // Runs after the listener is registered, inside the same try, so a failure here still
            // leaves the activity listener in place.
            MxSession.initialize(app);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Built outside the try block so it exists even if MxSession.initialize threw.
        audioRouteUtil = new AudioRouteUtil(ApplicationDelegate.getContext());
    }

    /**
     * Lifecycle of the video join: Joining while the request runs, Joined on success, back to
     * Unspecified on failure or exception, Leaving then Left in leaveVideo. isVideoSessionJoining
     * reads it, while isVideoSessionJoined checks the provider instead.
     */
    private VideoStatus videoStatus = VideoStatus.VideoStatusUnspecified;
    /**
     * Once-per-meet guards: expirationWarned stops repeated near-expiry warnings from
     * onSessionTimeElapsed, expirationNotified stops repeated expired notices; only resetMeetState
     * sets them back to false.
     */
    private boolean expirationWarned;
    private boolean expirationNotified;
    /**
     * Holders for the meet screens to remember whether and which camera to reopen; this class only
     * stores them, and resetMeetState restores false and the front camera.
     */
    private boolean needReopenCamera;
    private VideoCaptureSource lastCameraSource;

    /**
     * Only getMyRoster synchronizes on this lock; every other reader of sessionProvider accesses
     * the field without it.
     */
    private Object sessionLock = new Object();
    /**
     * Incremented from the chat receive callback once per message sent by someone else, read by
     * getUnreadMessageCount, and set to zero by resetUnreadMessageCount, which resetMeetState also
     * calls.
     */
    private AtomicInteger unreadMessageCount = new AtomicInteger(0);

    /**
     * Gets the session id on success or the SDK error code and message on failure;
     * startScheduledMeet reports code 0 when the binder passed in is null or not a meet.
     */
    public static interface OnMeetStartCallback {
        void onMeetStarted(String meetId);

        void onMeetStartFailed(int code, String errorMsg);
    }

    /**
     * Besides SDK errors, onMeetJoinFailed receives code 258 when a join is refused locally
     * because another meet is already in progress, and the capability fetch's own code when that
     * fetch fails.
     */
    public static interface OnMeetJoinCallback {
        void onMeetJoined(String meetId);

        void onMeetJoinFailed(int code, String errorMsg);
    }

    public static LiveMeetManager getInst() {
        return instance;
    }

    /**
     * Static so callers can ask before createInst has run; false when there is no instance or no
     * joined session.
     */
    public static boolean isMeetInProgress() {
        if (null == instance) {
            return false;
        }

        return null != instance.getSessionProvider();
    }

    /**
     * True only for a SplashActivity instance; a null activity gives false, since
     * Class.isInstance(null) is false.
     */
    public static boolean isWhiteListActivityToHideFloatView(Activity ativity) {
        return (SplashActivity.class.isInstance(ativity));
    }

    private enum VideoStatus {
        VideoStatusUnspecified,

        VideoStatusJoining,

        VideoStatusJoined,

        VideoStatusLeaving,

        VideoStatusLeft
    }

    /**
     * Sends the message to the server log under this class's tag when a session exists; with no
     * instance or no session it is dropped without notice.
     */
    public static void postMeetLog(String message) {
        if (instance == null) {
            return;
        }
        final MxSessionCoreImpl sessionProvider = instance.getSessionProvider();
        if (sessionProvider != null) {
            sessionProvider.postServerLog(tag, message);
        }
    }

    /**
     * Run after every participant join, update and leave. It posts request events instead of
     * joining or leaving directly. Example: another user turns video on while this client has not
     * joined video and is not joining, so a join request is posted; when no other video remains
     * and the local camera is off, a leave request is posted if video is joined; while the local
     * camera is on, video stays joined.
     */
    private void checkToJoinOrLeaveVideo() {
        Log.d(tag, "checkToJoinOrLeaveVideo");
        if (isOtherVideoStarted()) {
            if (!isVideoSessionJoined() && !isVideoSessionJoining()) {
                MeetRosterEvent evt = new MeetRosterEvent(MeetRosterEvent.Callback_onRequireToJoinVideo);
                evt.roster = null;
                MxMeetBusProvider.post(evt);
            }
        } else {
            if (isMyVideoStarted() == false) {
                Log.w(tag, "checkToJoinOrLeaveVideo my video isn't started, leaveVideo");
                if (isVideoSessionJoined()) {
                    MeetRosterEvent evt = new MeetRosterEvent(MeetRosterEvent.Callback_onRequireToLeaveVideo);
                    evt.roster = null;
                    MxMeetBusProvider.post(evt);
                }
            } else {
                Log.w(tag, "checkToJoinOrLeaveVideo my video is started");
            }
        }
    }

    /**
     * Called when the session reports a screen-share component start and after a reconnect. The
     * presenter is skipped; a joined file presentation is quit first, then screen share is joined
     * and the outcome is only logged.
     */
    public void checkToJoinScreenShare() {
        Log.d(tag, "checkToJoinScreenShare");
        if (isPresenter()) {
            Log.w(tag, "checkToJoinFileShare presenter can't join screenshare");
            return;
        }

        if (getFilePresentingProvider() != null) {
            Log.d(tag, "checkToJoinFileShare need quit filepresenting firstly");
            // quitFileShare clears the file-presenting field before its own callback fires, so the
            // screen-share join below starts without waiting for the quit to finish.
            quitFileShare(null);
        }

        joinScreenShare(new ApiCallback<Void>() {

            @Override
            public void onCompleted(Void response) {
                MxLogger.d(tag, "joinScreenShare completed");
            }

            @Override
            public void onFailed(SessionError error) {
                MxLogger.e(tag, "joinScreenShare Failed error=" + error.toString());
            }

        });
    }

    /**
     * Mirror of checkToJoinScreenShare for file presenting, except that the caller is told the
     * outcome: the presenter is refused with onFailed(null), so a callback must cope with a null
     * error. onComponentStarted calls this with no callback.
     */
    public void checkToJoinFileShare(final ApiCallback<Void> callback) {
        Log.d(tag, "checkToJoinFileShare");
        if (isPresenter()) {
            Log.w(tag, "checkToJoinFileShare presenter can't join fileSharing");
            if (callback != null) {
                callback.onFailed(null);
            }

            return;
        }

        if (getScreenShareProvider() != null) {
            Log.d(tag, "checkToJoinFileShare need quit screenshare firstly");
            quitScreenShare(null);
        }

        joinFileShare(new ApiCallback<Void>() {

            @Override
            public void onCompleted(Void response) {
                Log.d(tag, "joinScreenShare completed");
                // The file-share-started event is posted before the caller's success callback
                // runs.
                notifyFileShareStarted();

                if (callback != null) {
                    callback.onCompleted(response);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(tag, "joinScreenShare onFailed error=" + error);
                if (callback != null) {
                    callback.onFailed(error);
                }
            }

        });
    }

    /**
     * The role queries below delegate to the session and answer false or null when there is none,
     * so they can be called before a meet starts or after it has been reset without failing.
     */
    public boolean isHost() {
        if (getSessionProvider() == null) {
            return false;
        }

        return getSessionProvider().isHost();
    }

    public boolean isFlexible() {
        if (getSessionProvider() == null) {
            return false;
        }

        return getSessionProvider().isFlexible();
    }

    public boolean isPresenter() {
        if (getSessionProvider() == null) {
            return false;
        }

        return getSessionProvider().isPresenter();
    }

    public SessionRoster getPresenter() {
        if (getSessionProvider() == null) {
            return null;
        }

        return getSessionProvider().getPresenter();
    }

    /**
     * Same fallback as the other role checks, but it also logs an error when no session exists.
     */
    public boolean isAttendee() {
        if (getSessionProvider() == null) {
            MxLogger.e(tag, "isAttendee failed for session provider is null!");
            return false;
        }

        return getSessionProvider().isAttendee();
    }

    /**
     * Without a session the caller gets the same error code, 274, that every other no-session path
     * in this class reports.
     */
    public void reclaimHost(final ApiCallback<Void> callback) {
        if (getSessionProvider() == null) {
            MxLogger.e(tag, "reclaimHost failed for session provider is null!");
            if (null != callback) callback.onFailed(SessionErrorImp.getError(274));

            return;
        }

        getSessionProvider().reclaimHost(callback);
    }

    /**
     * Fire-and-forget: no callback is taken, so a missing session is only logged and the caller
     * learns nothing of the outcome.
     */
    public void setHostTo(final Participant participant) {
        if (getSessionProvider() == null) {
            MxLogger.e(tag, "setHostTo failed for session provider is null!");
            return;
        }

        MxLogger.d(tag, "set host to " + participant);
        getSessionProvider().setHostTo(participant);
    }

    public boolean isOtherVideoStarted() {
        if (getSessionProvider() == null) {
            return false;
        }

        return getSessionProvider().isOtherVideoStarted();
    }

    /**
     * Reflects the local flag maintained by the turn on and off methods, not a query of the camera
     * itself.
     */
    public boolean isMyVideoStarted() {
        return myVideoStarted;
    }

    /**
     * Null when video is not joined; otherwise the current source reported by the video provider's
     * camera capture.
     */
    public VideoCaptureSource getCaptureSource() {
        MxVideoProvider videoProvider = getVideoProvider();
        if (null == videoProvider) {
            return null;
        }

        return videoProvider.getCameraCapture().getCaptureSource();
    }

    /**
     * This is the internal MxRecordingStatus (STOPPED when there is no session), distinct from
     * getRecordingStatus, which returns the public RecordingStatus and falls back to None.
     */
    public MxRecordingStatus getMxRecordingStatus() {
        if (null == getSessionProvider()) {
            return MxRecordingStatus.STOPPED;
        }

        return getSessionProvider().getMxRecordingStatus();
    }

    /**
     * An empty key is rejected first; that matters because getMeetId returns an empty string
     * rather than null when no session exists, so the null test alone would not stop the
     * comparison. Example: key "k1" with a running meet whose id is "k1" gives true, any other id
     * gives false.
     */
    public static boolean isMeetRunning(String session_key) {
        if (TextUtils.isEmpty(session_key)) {
            return false;
        }
        if (instance != null && instance.getMeetId() != null) {
            return TextUtils.equals(instance.getMeetId(), session_key);
        } else {
            return false;
        }
    }

    /**
     * Always tells the customer's VoIP status listener, if any, that VoIP was joined or left, then
     * manages a proximity wake lock that blanks the screen when the phone is held to the ear.
     * Example: enabled while on the speaker just notifies and returns; enabled on the earpiece
     * acquires the lock; disabled releases it and drops both references.
     */
    public void toggleAutoScreenOff(boolean isEnabled) {
        if (MXUICustomizer.getOnVoipStatusChangeListener() != null) {
            if (isEnabled) {
                MXUICustomizer.getOnVoipStatusChangeListener().onVoipJoined();
            } else {
                MXUICustomizer.getOnVoipStatusChangeListener().onVoipLeft();
            }
        }

        // The proximity wake lock is only taken while audio is routed to the earpiece
        if (isEnabled && !AndroidUtils.isAudioRouteToEarpiece(ApplicationDelegate.getContext())) {
            return;
        }

        // Release errors are ignored and the finally block always drops the lock and power
        // manager, so a later enable starts from a fresh lock.
        if (!isEnabled && wakeLock != null) {
            try {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
            } catch (Throwable th) {
                // ignoring this exception
            } finally {
                wakeLock = null;
                powerManager = null;
            }
            return;
        }

        // Reached only when enabling with audio on the earpiece, or when disabling with no
        // existing lock; in the latter case the lock is built here but not acquired.
        if (powerManager == null) {
            powerManager = (PowerManager) ApplicationDelegate.getContext()
                    .getSystemService(Context.POWER_SERVICE);
        }

        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
                    "MXMeet");
        }
        if (isEnabled) {
            wakeLock.acquire();
        }
    }

    /**
     * Persists the current mute state and session id, then leaves audio, but only when this user
     * is in VoIP; with no VoIP nothing is written, so a later restoreVoip finds nothing to
     * restore.
     */
    public void saveAndLeaveVoip() {
        if (getSessionProvider() == null || getSessionProvider().getSessionId() == null) {
            return;
        }

        Participant myself = getSessionProvider().getMyself();
        if (myself.getVoipStatus() != Participant.VoipStatus.None) {
            GlobalSettings.write("KEY_MEET_SAVED_MUTE_STATUS", myself.getVoipStatus() == Participant.VoipStatus.Mute);
            GlobalSettings.write("KEY_MEET_SAVED_SESSION_ID", getSessionProvider().getSessionId());
            leaveAudio();
        }
    }

    /**
     * Reads and then deletes both saved values before any check, so a saved state is applied at
     * most once. Audio is rejoined, with the saved mute state, only when the saved session id
     * equals the current session's id and this user is not already in VoIP.
     */
    public void restoreVoip() {
        final boolean isMuted = GlobalSettings.read("KEY_MEET_SAVED_MUTE_STATUS", false);
        final String sessionId = GlobalSettings.read("KEY_MEET_SAVED_SESSION_ID", "");
        GlobalSettings.delete("KEY_MEET_SAVED_MUTE_STATUS");
        GlobalSettings.delete("KEY_MEET_SAVED_SESSION_ID");
        if (getSessionProvider() == null || sessionId == null || !sessionId.equals(getSessionProvider().getSessionId())) {
            return;
        }

        Participant myself = getSessionProvider().getMyself();
        if (myself.getVoipStatus() == Participant.VoipStatus.None) {
            joinAudio(isMuted);
        }
    }

    /**
     * Writes into the global MeetFlags singleton, so every reader of those flags sees the change.
     * After a disable it restores the two saved values; without a prior disable it forces both on.
     * Either way it clears the disabled flag and posts an audio-enabled event.
     */
    public void enableVoiceInMeeting() {
        if (voiceInMeetingDisabled) {
            MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().voiceIPEnabled = savedVoiceIPEnabled;
            MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().telephonyEnabled = savedTelephonyEnabled;
        } else {
            MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().voiceIPEnabled = true;
            MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().telephonyEnabled = true;
        }
        voiceInMeetingDisabled = false;
        MxMeetBusProvider.post(new MxMeetBusProvider.AudioEvent(MxMeetBusProvider.AudioEvent.onAudioEnabled));
    }

    /**
     * Saves the current flags before overwriting them; two disables in a row save the
     * already-forced false values, which a following enable then restores.
     */
    public void disableVoiceInMeeting() {
        voiceInMeetingDisabled = true;
        savedVoiceIPEnabled = MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().voiceIPEnabled;
        savedTelephonyEnabled = MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().telephonyEnabled;
        MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().voiceIPEnabled = false;
        MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().telephonyEnabled = false;
        MxMeetBusProvider.post(new MxMeetBusProvider.AudioEvent(MxMeetBusProvider.AudioEvent.onAudioDisabled));
    }

    public boolean isMeetUIActive() {
        return meetUiActive;
    }

    public void setMeetUIActive(boolean active) {
        meetUiActive = active;
    }

    /**
     * Each startMeet overload only fills a session config with its own settings and hands it to
     * startMeetSession.
     */
    public void startMeet(String topic, List<String> emails, final OnMeetStartCallback callback) {
        MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
        config.topic = topic;
        startMeetSession(config, emails, callback);
    }

    /**
     * The requested auto-recording is not final: startSessionWithConfig turns it off again when
     * the feature config lacks auto recording.
     */
    public void startMeet(String topic, List<String> emails, boolean autoRecordingEnabled, final OnMeetStartCallback callback) {
        MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
        config.topic = topic;
        config.autoRecordEnabled = autoRecordingEnabled;
        startMeetSession(config, emails, callback);
    }

    public void startMeet(String topic, List<String> emails, String originalBinderId, final OnMeetStartCallback callback) {
        MxSessionConfig config = new MxSessionConfig();
        config.topic = topic;
        config.originalBinderId = originalBinderId;
        startMeetSession(config, emails, callback);
    }

    /**
     * Refreshes the user's capabilities first and starts the session whether that fetch succeeds
     * or fails, so a capability error never blocks starting a meet.
     */
    private void startMeetSession(final MxSessionConfig config, List<String> emails, final OnMeetStartCallback callback) {

        UserCapInteractorImpl.getInstance().fetchUserCap(new Callback<Void>() {

            @Override
            public void onCompleted(Void response) {
                startSessionWithConfig(config, callback);
            }

            @Override
            public void onError(int errorCode, String message) {
                startSessionWithConfig(config, callback);
            }
        });
    }

    private void startSessionWithConfig(final MxSessionConfig config, final OnMeetStartCallback callback) {
        // Example: a caller asking for auto recording gets it only if
        // MXUIFeatureConfig.hasAutoRecording is also true; asking for false stays false regardless
        // of the feature.
        config.autoRecordEnabled = config.autoRecordEnabled && MXUIFeatureConfig.hasAutoRecording();
        MxLogger.d(tag, "startSession begin");
        try {
            MxSessionManager.getInstance().joinSessionWithAccountForApp(application, SdkFactory.getBinderSdk(),
                    config, sessionEventListener, new ApiCallback<MxSessionCoreImpl>() {

                        @Override
                        public void onCompleted(MxSessionCoreImpl session) {
                            MxLogger.d(tag, "startSession successfully!");
                            // The session is stored before anything else because isHost,
                            // applyMeetTags, joinChat and getBinderObject all read it through
                            // getSessionProvider.
                            sessionProvider = session;
                            session.setMxSessionEventListener(sessionStateListener);
                            session.setOnRosterRoleChangedListener(rosterRoleListener);

                            // Marks this as a first join and stamps joinedRealtime, which the meet
                            // timer counts from.
                            setFirstJoin(true);

                            // Only the host writes meet tags, derived from the local tag config;
                            // an attendee who starts a meet this way writes none.
                            if (isHost()) {
                                applyMeetTags();
                            }

                            // Chat is joined automatically after every successful start or join;
                            // audio and video are left to the caller.
                            joinChat();

                            String meetId = session.getSessionId();
                            if (callback != null) {
                                callback.onMeetStarted(meetId);
                            }

                            if (MXUICustomizer.getOnStartMeetListener() != null) {
                                MXUICustomizer.getOnStartMeetListener().onStartMeetDone(getBinderObject() == null ? null : getBinderObject().getObjectId(), meetId);
                            }
                        }

                        @Override
                        public void onFailed(SessionError error) {
                            // Handed to UserCapUtil so it can act on meet-limit error codes before
                            // the caller and the customer hook are told of the failure.
                            UserCapUtil.checkMeetLimitationErrorCode(error.getErrorCode());
                            MxLogger.e(tag, "Start session failed and error code is "
                                    + error.getErrorCode() + ", error message is " + error.getErrorMessage());

                            if (callback != null) {
                                callback.onMeetStartFailed(error.getErrorCode(), error.getErrorMessage());
                            }

                            if (MXUICustomizer.getOnStartMeetListener() != null) {
                                MXUICustomizer.getOnStartMeetListener().onStartMeetFailed(error.getErrorCode(),
                                        error.getErrorMessage());
                            }
                        }
                    });
        } catch (Exception e) {
            // If the join call itself throws, the exception is printed and neither callback nor
            // customer hook is invoked.
            e.printStackTrace();
        }
    }

    /**
     * Validates the binder, loads it through a temporary interactor to read its auto-recording
     * setting, and then starts a session tied to that binder with its name as topic. The
     * interactor is cleaned up on both load success and load failure; the other binder callbacks
     * are left empty.
     */
    public void startScheduledMeet(final UserBinder meet, final OnMeetStartCallback callback) {
        if (meet == null || !meet.isMeet()) {
            MxLogger.w(tag, "startScheduledMeet(), the parameter is invalid!");
            if (callback != null) {
                callback.onMeetStartFailed(0, "Meet Binder is invalid!");
            }

            return;
        }

        final BinderInteractor interactor = new BinderInteractorImpl();
        interactor.init(new OnBinderCallback() {

            @Override
            public void onBinderUpToDate() {
            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> members) {
            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> members) {
            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> members) {
            }

            @Override
            public void onBinderMemberTyping(BinderMember member, long timestamp) {
            }

            @Override
            public void onBinderLoadSuccess(boolean isUpToDate) {
                MxLogger.d(tag, "startScheduledMeet(), auto record enabled? " + interactor.isMeetAutoRecordingEnabled());
                final MxSessionConfig config = new MxSessionConfig();
                config.topic = meet.getName();
                config.meetBinderId = meet.getBinderId();
                config.autoRecordEnabled = interactor.isMeetAutoRecordingEnabled();
                // The scheduled meet is started with the binder id set and no invitee emails.
                startMeetSession(config, null, callback);
                interactor.cleanup();
            }

            @Override
            public void onBinderLoadFailed(int errorCode, String errorMsg) {
                MxLogger.e(tag, "startScheduledMeet(), meet binder load failed, error code is " + errorCode + ", error message is " + errorMsg);
                interactor.cleanup();
                if (callback != null) {
                    callback.onMeetStartFailed(errorCode, errorMsg);
                }
            }

            @Override
            public void onBinderUpdated() {
            }

            @Override
            public void onBinderThumbnailUpdated() {
            }
        });
        interactor.load(meet);
    }

    /**
     * A null meet returns without calling back. If the meet has started and its session key equals
     * the current meet id, the existing meet is brought to full screen instead of joined again;
     * otherwise joinMeet runs.
     */
    public void joinScheduledMeet(final UserBinder meet, OnMeetJoinCallback callback) {
        if (meet == null) {
            MxLogger.w(tag, "joinScheduledMeet(), <meet> cannot be null!");
            return;
        }

        if (meet.isMeetStarted() && StringUtils.equals(meet.getSessionKey(), getMeetId())) {
            MxLogger.d(tag, "joinScheduledMeet(), the meet has already started, swith to fullscreen.");
            MeetFloatingViewMgr.getInstance().switchToFullScreen();
            return;
        }

        joinMeet(meet.getSessionKey(), callback);
    }

    /**
     * Fetches the session owner's capabilities before joining; unlike startMeetSession, a failed
     * fetch aborts the join and reports the fetch's error code and message to the caller.
     */
    public void joinMeet(final String meetId, final OnMeetJoinCallback callback) {
        UserCapInteractorImpl.getInstance().fetchSessionOwnerCap(meetId, new Callback<Void>() {

            @Override
            public void onCompleted(Void response) {
                joinMeetById(meetId, callback);
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) callback.onMeetJoinFailed(errorCode, message);
            }
        });
    }

    /**
     * Refuses with code 258 while any meet is in progress; otherwise joins by session id only,
     * with no topic or binder set in the config.
     */
    private void joinMeetById(final String meetId, final OnMeetJoinCallback callback) {
        if (isMeetInProgress()) {
            if (callback != null) {
                callback.onMeetJoinFailed(258, "Another meet is in progress");
            }

            return;
        }

        MxSessionConfig config = new MxSessionConfig();
        config.sessionId = meetId;

        try {
            MxLogger.d(tag, "joinMeetWithAccount begin!");
            MxSessionManager.getInstance().joinSessionWithAccountForApp(application, SdkFactory.getBinderSdk(),
                    config, sessionEventListener, new ApiCallback<MxSessionCoreImpl>() {

                        @Override
                        public void onCompleted(MxSessionCoreImpl session) {
                            MxLogger.d(tag, "joinMeetWithAccount successfully!");
                            sessionProvider = session;

                            session.setOnRosterRoleChangedListener(rosterRoleListener);
                            session.setMxSessionEventListener(sessionStateListener);

                            setFirstJoin(true);
                            // The customer hook gets the requested meet id, while the caller's
                            // callback below gets the id reported by the joined session.
                            if (MXUICustomizer.getOnStartMeetListener() != null) {
                                MXUICustomizer.getOnStartMeetListener().onStartMeetDone(getBinderObject() == null ? null : getBinderObject().getObjectId(), meetId);
                            }

                            joinChat();
                            if (null != callback) {
                                callback.onMeetJoined(session.getSessionId());
                            }
                        }

                        @Override
                        public void onFailed(SessionError error) {
                            if (MXUICustomizer.getOnStartMeetListener() != null) {
                                MXUICustomizer.getOnStartMeetListener().onStartMeetFailed(error.getErrorCode(),
                                        error.getErrorMessage());
                            }

                            MxLogger.e(tag, "JoinSessionWithAccountForApp failed and error code is "
                                    + error.getErrorCode() + ", error message is "
                                    + error.getErrorMessage());

                            if (null != callback) {
                                callback.onMeetJoinFailed(error.getErrorCode(), error.getErrorMessage());
                            }

                            // Limit handling runs after the caller and the customer hook have
                            // already been told of the failure.
                            if (UserCapUtil.checkJoinMeetLimitationErrorCode(meetId, error.getErrorCode())) {
                                return;
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as joinMeetById but joins under the given display name and skips the capability
     * fetch. The SDK call is not inside a try block here, so a runtime exception from it reaches
     * the caller instead of being printed.
     */
    public void joinSessionAsAnonymousForApp(final String meetId, final String username, final OnMeetJoinCallback callback) {
        if (isMeetInProgress()) {
            if (callback != null) {
                callback.onMeetJoinFailed(258, "Another meet is in progress");
            }
        } else {
            MxSessionConfig config = new MxSessionConfig();
            config.sessionId = meetId;
            config.username = username;

            MxLogger.d(tag, "joinSessionAsAnonymousForApp begin!");
            MxSessionManager.getInstance().joinSessionAsAnonymousForApp(application, SdkFactory.getBinderSdk(), config, sessionEventListener, new ApiCallback<MxSession>() {

                        @Override
                        public void onCompleted(MxSession session) {
                            MxLogger.d(tag, "joinSessionAsAnonymousForApp successfully!");
                            // The anonymous join reports a plain MxSession, which is cast to the
                            // implementation type the rest of this class works with.
                            sessionProvider = (MxSessionCoreImpl) session;

                            sessionProvider.setOnRosterRoleChangedListener(rosterRoleListener);
                            sessionProvider.setMxSessionEventListener(sessionStateListener);

                            setFirstJoin(true);
                            if (MXUICustomizer.getOnStartMeetListener() != null) {
                                MXUICustomizer.getOnStartMeetListener().onStartMeetDone(getBinderObject() == null ? null : getBinderObject().getObjectId(), meetId);
                            }

                            joinChat();
                            if (null != callback) {
                                callback.onMeetJoined(sessionProvider.getSessionId());
                            }
                        }

                        @Override
                        public void onFailed(SessionError error) {
                            if (MXUICustomizer.getOnStartMeetListener() != null) {
                                MXUICustomizer.getOnStartMeetListener().onStartMeetFailed(error.getErrorCode(),
                                        error.getErrorMessage());
                            }

                            MxLogger.e(tag, "joinSessionAsAnonymousForApp failed and error code is "
                                    + error.getErrorCode() + ", error message is "
                                    + error.getErrorMessage());

                            if (null != callback) {
                                callback.onMeetJoinFailed(error.getErrorCode(), error.getErrorMessage());
                            }

                            if (UserCapUtil.checkJoinMeetLimitationErrorCode(meetId, error.getErrorCode())) {
                                return;
                            }
                        }
                    });
        }
    }

    /**
     * Unpacks the invitee value object into the list and map arguments of inviteToMeet; the
     * invitees object itself must not be null.
     */
    public void invite(InviteesVO invitees, String message, ApiCallback<Void> callback) {
        inviteToMeet(invitees.getEmails(), invitees.getUserIds(), invitees.getUniqueIds(), invitees.getTeamIds(),
                invitees.getOrgIds(), message, callback);
    }

    /**
     * Without a session this logs and returns without calling the callback, so a caller waiting on
     * it is never answered.
     */
    public void inviteToMeet(List<String> emails, List<String> userIds, List<String> uniqueIds, List<String> teamIds,
            Map<String, List<String>> orgIds, String message, ApiCallback<Void> callback) {
        if (getSessionProvider() == null) {
            MxLogger.w(tag, "Invite to meet failed for session provider is null!");
            return;
        }

        getSessionProvider().inviteToMeet(emails, userIds, uniqueIds, teamIds, orgIds, message, callback);
    }

    /**
     * Joins VoIP muted or unmuted. A missing session or an existing VoIP provider is only logged,
     * with no callback to the caller. On success the provider is stored, an audio-joined event is
     * posted, the speaker is forced on unless a wired headset is in, and speaker switching by
     * audio route is started; failure is only logged.
     */
    public void joinAudio(boolean isMuted) {
        if (getSessionProvider() == null) {
            MxLogger.e(tag, "Not in session, joinAudio failed!");
            return;
        }
        if (getVoipProvider() != null) {
            MxLogger.e(tag, "Already joined voip, join voip failed!");
            return;
        }
        try {
            getSessionProvider().joinAudioWithVoip(isMuted, new OnVoipEventListener() {

                @Override
                public void onVoipQualityUpdated(VoipProvider provider,
                        List<VoipQualityData> qualityOfParticipants) {
                    // Each sample replaces the previous one for the same participant id, so the
                    // map keeps only the latest quality per participant.
                    for (VoipQualityData q : qualityOfParticipants) {
                        voipQualityMap.put(q.participant.getParticipantId(), q);
                    }

                    // An event carrying the whole list is posted only when the list has entries.
                    if (qualityOfParticipants != null && !qualityOfParticipants.isEmpty()) {
                        AudioEvent evt = new AudioEvent(AudioEvent.onAudioQualityUpdated);
                        evt.setTag(qualityOfParticipants);
                        MxMeetBusProvider.post(evt);
                    }
                }

                @Override
                public void onActiveSpeakers(VoipProvider provider, List<Participant> speakers) {
                    showActiveSpeakers(speakers);
                }
            }, new ApiCallback<VoipProvider>() {

                @Override
                public void onCompleted(VoipProvider provider) {
                    voipProvider = (MxVoipProvider) provider;
                    MxMeetBusProvider.post(new AudioEvent(AudioEvent.onAudioJoined));

                    // Example: with no wired headset the speaker is turned on and a speaker-status
                    // event posted; with a headset plugged in the route is left as the system set
                    // it and no event is posted.
                    if (!audioManager.isWiredHeadsetOn()) {
                        AndroidUtils.turnOnSpeaker(ApplicationDelegate.getContext(),true);
                        MxMeetBusProvider.post(new AudioEvent(AudioEvent.onSpeakerStatusChanged));
                    }

                    // Registering this instance is what starts onNoise and onQuiet calls;
                    // leaveAudio undoes it with deinit.
                    if (null != audioRouteUtil) {
                        audioRouteUtil.init();
                        audioRouteUtil.setAudioRouteCallback(LiveMeetManager.this);
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    MxLogger.e(tag, "joinAudioWithVoip failed and error=" + error);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No-op when VoIP is not joined. The quit is fire-and-forget: the provider field is cleared
     * and the audio-left event posted without waiting for the SDK to confirm.
     */
    public void leaveAudio() {
        VoipProvider voipProvider = getVoipProvider();

        if (voipProvider != null) {
            voipProvider.quitVoip(null);

            if (null != audioRouteUtil) {
                audioRouteUtil.deinit();
            }

            this.voipProvider = null;
            MxMeetBusProvider.post(new AudioEvent(AudioEvent.onAudioLeft));
        }
    }

    /**
     * Switches to the speakerphone, posting a speaker-status event only when the state actually
     * changes from off to on.
     */
    @Override
    public void onNoise() {
        if (AndroidUtils.isSpeakerphoneOn(ApplicationDelegate.getContext())) {
            return;
        }

        AndroidUtils.turnOnSpeaker(ApplicationDelegate.getContext(),true);
        MxMeetBusProvider.post(new AudioEvent(AudioEvent.onSpeakerStatusChanged));
    }

    /**
     * The inverse of onNoise: switches the speakerphone off, posting the event only when it was
     * on.
     */
    @Override
    public void onQuiet() {
        if (AndroidUtils.isSpeakerphoneOn(ApplicationDelegate.getContext()) == false) {
            return;
        }

        AndroidUtils.turnOnSpeaker(ApplicationDelegate.getContext(),false);
        MxMeetBusProvider.post(new AudioEvent(AudioEvent.onSpeakerStatusChanged));
    }


    /**
     * Refuses a second join while a chat provider is stored; a missing session or a duplicate join
     * is only logged. Received messages raise the unread count and are forwarded as a
     * messages-created event.
     */
    public void joinChat() {
        if (null == getSessionProvider()) {
            MxLogger.e(tag, "Session not joined and join chat failed!");
            return;
        }

        if (null != chatProvider) {
            MxLogger.e(tag, "Already joined chat and join chat failed!");
            return;
        }

        try {
            getSessionProvider().joinChat(new OnChatEventListener() {

                @Override
                public void onReceiveMessages(ChatProvider provider, List<ChatMessage> messages) {
                    if (messages != null) {
                        // Example: a batch of three messages, one sent by this user, adds two to
                        // the unread count; messages with no sender are not counted either.
                        for (ChatMessage msg : messages) {
                            Participant sender = msg.getSender();
                            if (sender != null && !sender.isMyself()) {
                                unreadMessageCount.incrementAndGet();
                            }
                        }
                    }

                    // The event is posted even when the SDK hands over a null list, with that null
                    // as its payload.
                    MeetChatEvent evt = new MeetChatEvent(MeetChatEvent.Callback_onMessagesCreated);
                    evt.param1 = messages;
                    MxMeetBusProvider.post(evt);
                }
            }, new ApiCallback<ChatProvider>() {

                @Override
                public void onCompleted(ChatProvider chatProvider) {
                    MxLogger.d(tag, "Join chat successfully!");
                    LiveMeetManager.this.chatProvider = chatProvider;
                }

                @Override
                public void onFailed(SessionError error) {
                    MxLogger.e(tag, "Join chat failed and error code is " + error.getErrorCode()
                            + ", error message is " + error.getErrorMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Answers at once with success when video is already joined, judged by the stored video
     * provider. Otherwise it creates the render view if needed, marks the status Joining and asks
     * the session to join video into that view.
     */
    public void joinVideo(final ApiCallback<Void> callback) {
        if (null == getSessionProvider()) {
            MxLogger.e(tag, "Session not joined, join video failed!");
            if (null != callback) {
                callback.onFailed(SessionErrorImp.getError(274));
            }

            return;
        }
        if (isVideoSessionJoined() == false) {
            if (null == videoScreenView) {
                videoScreenView = new MXMainScreenView(ApplicationDelegate.getContext());
            }

            try {
                videoStatus = VideoStatus.VideoStatusJoining;
                getSessionProvider().joinVideo(videoScreenView, new ApiCallback<VideoProvider>() {
                    @Override
                    public void onCompleted(VideoProvider provider) {
                        // The customer's video-joined hook runs before the provider is stored, so
                        // isVideoSessionJoined still answers false if the hook calls it.
                        videoStatus = VideoStatus.VideoStatusJoined;

                        if (MXUICustomizer.getOnVideoStatusChangeListener() != null) {
                            MXUICustomizer.getOnVideoStatusChangeListener().onVideoJoined();
                        }
                        videoProvider = (MxVideoProvider) provider;
                        if (null != callback) {
                            callback.onCompleted(null);
                        }
                    }

                    @Override
                    public void onFailed(SessionError error) {
                        // Failure and the exception path both return the status to Unspecified, so
                        // isVideoSessionJoining stops answering true and a later join may try
                        // again.
                        videoStatus = VideoStatus.VideoStatusUnspecified;
                        if (null != callback) {
                            callback.onFailed(error);
                        }
                    }
                });
            } catch (Exception e) {
                videoStatus = VideoStatus.VideoStatusUnspecified;
                e.printStackTrace();
            }
        } else if (null != callback) {
            callback.onCompleted(null);
        }
    }

    /**
     * The render view is dropped first, even when there is no session or no video provider, so a
     * later join starts with a new view. The quit does not wait for the SDK; the provider is
     * cleared, the status set to Left, the customer hook told, and the local camera flag cleared.
     */
    public void leaveVideo() {
        if (null != videoScreenView) {
            videoScreenView.setOwnerView(null);
            videoScreenView = null;
        }

        if (null == getSessionProvider()) {
            MxLogger.e(tag, "leaveVideo,  mSessionProvider is null");
            return;
        }

        if (null == getVideoProvider()) {
            MxLogger.e(tag, "leaveVideo failed for video provider is already null!");
            return;
        }

        videoStatus = VideoStatus.VideoStatusLeaving;
        VideoProvider videoProvider = getVideoProvider();
        if (videoProvider != null) {
            videoProvider.quitVideo(null);
        }
        this.videoProvider = null;
        videoStatus = VideoStatus.VideoStatusLeft;

        if (MXUICustomizer.getOnVideoStatusChangeListener() != null) {
            MXUICustomizer.getOnVideoStatusChangeListener().onVideoLeft();
        }

        myVideoStarted = false;
    }

    public void setNeedReopenCamera(boolean need) {
        needReopenCamera = need;
    }

    public boolean getNeedReopenCamera() {
        return needReopenCamera;
    }

    public void setLastCameraSource(VideoCaptureSource source) {
        lastCameraSource = source;
    }

    public VideoCaptureSource getLastCameraSource() {
        return lastCameraSource;
    }

    /**
     * Needs a session and a joined video, reporting error 274 or 1296 respectively otherwise. The
     * flag is set true as soon as the camera request is issued, before the SDK answers; the
     * failure callback sets it back to false.
     */
    public void turnOnMyVideo(VideoCaptureSource captureSource,
            final ApiCallback<Void> callback) {
        MxLogger.d(tag, "turnOnMyVideo begin");
       
        if (null == getSessionProvider()) {
            MxLogger.e(tag, "turnOnMyVideo,  mSessionProvider is null");
            if (null != callback) {
                callback.onFailed(SessionErrorImp.getError(274));
            }

            return;
        }

        if (null == getVideoProvider()) {
            MxLogger.e(tag, "Has not joined video yet!");
            if (null != callback) {
                callback.onFailed(SessionErrorImp.getError(1296));
            }

            return;
        }
        VideoProvider videoProvider = getVideoProvider();
        if (videoProvider != null) {
            videoProvider.getCameraCapture().switchOnCamera(captureSource,
                    new ApiCallback<Void>() {

                        @Override
                        public void onCompleted(Void response) {
                            MxLogger.d(tag, "turnOnMyVideo successfully!");
                            if (null != callback) {
                                callback.onCompleted(null);
                            }
                        }

                        @Override
                        public void onFailed(SessionError error) {
                            MxLogger.e(tag, "turnOnMyVideo failed and error code is "
                                    + error.getErrorCode() + ", error message is "
                                    + error.getErrorMessage());
                            myVideoStarted = false;

                            if (null != callback) {
                                callback.onFailed(error);
                            }
                        }
                    });

            myVideoStarted = true;
        }
    }

    /**
     * Clears the local camera flag on every path, including the two error paths, and passes the
     * camera's result straight to the caller's callback.
     */
    public void turnOffMyVideo(final ApiCallback<Void> callback) {
        MxLogger.d(tag, "turnOffMyVideo begin");
        if (null == getSessionProvider()) {
            MxLogger.e(tag, "turnOffMyVideo, mSessionProvider is null");
            myVideoStarted = false;
            if (null != callback) {
                callback.onFailed(SessionErrorImp.getError(274));
            }

            return;
        }

        if (null == getVideoProvider()) {
            MxLogger.e(tag, "turnOffMyVideo, Has not joined video yet!");
            myVideoStarted = false;
            if (null != callback) {
                callback.onFailed(SessionErrorImp.getError(1296));
            }

            return;
        }

        getVideoProvider().getCameraCapture().switchOffCamera(callback);
        myVideoStarted = false;
        MxLogger.d(tag, "turnOffMyVideo successfully!");
    }

    private MxSessionCoreImpl getSessionProvider() {
        return sessionProvider;
    }

    /**
     * These two differ in source: joining is read from the status enum, joined from whether a
     * video provider is stored.
     */
    public boolean isVideoSessionJoining() {
        return videoStatus == VideoStatus.VideoStatusJoining;
    }

    public boolean isVideoSessionJoined() {
        return videoProvider != null;
    }

    /**
     * Attached to the session only after a start or join succeeds, unlike sessionEventListener,
     * which is handed to the join call itself.
     */
    private MxSessionProvider.MxSessionEventListener sessionStateListener =
            new MxSessionProvider.MxSessionEventListener() {

                @Override
                public void onSessionUpToDate(MxSession provider) {
                    Log.d(tag, "onSessionUpToDate");

                    // Every up-to-date notice from the session asks the UI, through the bus, to
                    // offer the voice options.
                    MxMeetBusProvider.ParticipantEvent evt =
                            new MxMeetBusProvider.ParticipantEvent(MxMeetBusProvider.ParticipantEvent.onShowVoiceOptionDialog);
                    MxMeetBusProvider.post(evt);
                }

                @Override
                public void onSessionTimeElapsed(MxSession provider, long timeInSeconds) {
                    long meetRemainTime = 0;
                    long meetDurationTime = 0;

                    // A non-host is measured against the meet owner's allowed duration and a host
                    // against their own maximum; a value of zero means no limit and stops here.
                    // Only the host can be warned below, so for a non-host this method ends
                    // without effect.
                    if (isHost() == false) {
                        meetDurationTime = UserCapUtil.getMeetOwnerDurationValue();
                    } else {
                        meetDurationTime = UserCapUtil.getMeetDurationMax();
                    }
                    if (meetDurationTime == 0) {
                        return;
                    }

                    // Remaining time is the allowed duration (ms) minus the elapsed time. For
                    // example, a duration of 3600000 with 3000 s elapsed leaves 600000. The host
                    // warning fires at most once per meet, because expirationWarned is only reset
                    // in resetMeetState.
                    meetRemainTime = meetDurationTime - timeInSeconds * 1000L;

                    // The warning fires only inside the last five minutes, 300000 ms. Example:
                    // 240000 ms remaining warns; 360000 ms remaining, or a negative value after
                    // time has run out, does not.
                    if (LiveMeetManager.this.isHost() && MXUICustomizer.getUserActionExceededCallback() != null
                            && expirationWarned == false && meetRemainTime > 0
                            && meetRemainTime < 300000L) {

                        MXUICustomizer.getUserActionExceededCallback().onMeetWillExpired(
                                LiveMeetManager.this.getMeetId(), meetRemainTime,
                                meetDurationTime);
                        expirationWarned = true;
                    }
                }

                @Override
                public void onSessionExpired(MxSession provider) {
                    // Only the host reacts: the customer is told once per meet, with the host's
                    // maximum duration, and the meet is then ended for everyone. A non-host does
                    // nothing here.
                    if (LiveMeetManager.this.isHost() && expirationNotified == false
                            && MXUICustomizer.getUserActionExceededCallback() != null) {
                        long meetDuration = UserCapUtil.getMeetDurationMax();

                        MXUICustomizer.getUserActionExceededCallback()
                                .onMeetExpired(LiveMeetManager.this.getMeetId(), meetDuration);
                        expirationNotified = true;
                    }

                    if (LiveMeetManager.this.isHost()) {
                        // On success endMeet resets all local state before this callback posts the
                        // meet-ended event; on failure only a log line is written and the meet
                        // stays up.
                        LiveMeetManager.this.endMeet(new ApiCallback<Void>() {

                            @Override
                            public void onCompleted(Void response) {
                                MxLogger.d(tag, "End meet because of expiration successfully!");
                                MeetSelfEvent evt =
                                        new MeetSelfEvent(MeetSelfEvent.Callback_onMeetEnded);
                                MxMeetBusProvider.post(evt);
                            }

                            @Override
                            public void onFailed(SessionError error) {
                                MxLogger.e(tag, "End meet because of expiration failed and error code is "
                                        + error.getErrorCode() + ", error message is "
                                        + error.getErrorMessage());
                            }
                        });
                    }
                }
            };

    public MxScreenShareProvider getScreenShareProvider() {
        return screenShareProvider;
    }

    /**
     * True only when all four hold: a session exists, branding enables meet telephony, the session
     * lists at least one call-in number, and this user has not already called in. It therefore
     * answers whether dial-in can be offered now.
     */
    public boolean hasTelephony() {
        if (null == getSessionProvider()) {
            MxLogger.e(tag, "Session not joined, hasTelephony failed!");
            return false;
        }

        boolean isFeatureEnabled = Branding.getInstance().hasMeetTelephony();

        MxLogger.d(tag, "telephony feature is enabled? " + isFeatureEnabled);

        if (!isFeatureEnabled) {
            return false;
        }

        if (getSessionProvider().getTelephonyCallinNumbers().size() <= 0) {
            MxLogger.w(tag, "No telephone numbers!");
            return false;
        }

        MxLogger.d(tag, "telephony status:" + getSessionProvider().getMyself().getCallInStatus());

        return (getSessionProvider().getMyself().getCallInStatus() == CallInStatus.None);
    }

    public VoipProvider getVoipProvider() {
        return voipProvider;
    }

    public ChatProvider getChatProvider() {
        return chatProvider;
    }

    public MxVideoProvider getVideoProvider() {
        return videoProvider;
    }

    /**
     * Only the host may end the meet for everyone. State is reset only after the server confirms;
     * on failure the session and all providers remain. The returned true means the request was
     * sent, not that the meet has ended.
     */
    private boolean endMeet(final ApiCallback<Void> callback) {

        if (false == isMeetInProgress() || false == isHost()) {
            MxLogger.e(tag, "end meet failed for no meet in progress or is not host");
            return false;
        }

        MxLogger.d(tag, "End meet begin");
        MxSessionCoreImpl sessionProvider = instance.getSessionProvider();
        sessionProvider.forceEndSession(new ApiCallback<Void>() {

            @Override
            public void onCompleted(Void response) {
                MxLogger.d(tag, "End meet successfully!");
                resetMeetState();

                if (null != callback) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                MxLogger.e(tag, "End meet failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                if (null != callback) {
                    callback.onFailed(error);
                }
            }
        });

        return true;
    }

    /**
     * Leaving does not wait for the server: quitSession gets no callback, local state is reset at
     * once, and the caller's callback runs synchronously before this method returns true.
     */
    private boolean leaveMeet(final ApiCallback<Void> callback) {
        if (false == isMeetInProgress()) {
            MxLogger.e(tag, "Leave meet failed, meet not in progress");
            return false;
        }

        MxLogger.d(tag, "Leave meet begin");
        MxSessionCoreImpl sessionProvider = getSessionProvider();
        sessionProvider.quitSession(null);
        resetMeetState();
        MxLogger.d(tag, "Leave meet successfully!");
        if (null != callback) {
            callback.onCompleted(null);
        }

        return true;
    }

    /**
     * The host ends the meet for all participants, anyone else just leaves it; with no meet in
     * progress nothing is done and false is returned.
     */
    public boolean leaveOrEndMeet(final ApiCallback<Void> callback) {
        if (false == isMeetInProgress()) {
            MxLogger.w(tag, "leaveOrEndMeet failed for no meet in progress");
            return false;
        }

        boolean bResult = false;
        if (instance.isHost()) {
            bResult = endMeet(callback);
        } else {
            bResult = leaveMeet(callback);
        }

        return bResult;
    }

    /**
     * Answers a new empty list rather than null when there is no session, so callers can iterate
     * the result directly.
     */
    public List<Participant> getAllParticipants() {
        if (getSessionProvider() == null) {
            return new ArrayList<>();
        }

        return getSessionProvider().getParticipants();
    }

    /**
     * Both answers come from the session's view of which components run in the meet, not from the
     * local provider fields, which resumeScreenShare and pauseScreenShare check separately.
     */
    public boolean isFileSharingStarted() {
        if (null == getSessionProvider()) {
            return false;
        }

        return getSessionProvider().isComponentStarted(ComponentType.FilePresenting);
    }

    public boolean isScreenSharingStarted() {
        if (null == getSessionProvider()) {
            return false;
        }

        return getSessionProvider().isComponentStarted(ComponentType.ScreenShare);
    }

    //screenShare and fileShare isn't existed at the same time
    public boolean isSharingInProgress() {
        return (isFileSharingStarted()||isScreenSharingStarted());
    }  

    /**
     * The only method that reads the session under sessionLock; it casts the session's self
     * participant to SessionRoster.
     */
    public SessionRoster getMyRoster() {
        synchronized (sessionLock) {
            if (sessionProvider == null) {
                MxLogger.e(tag, "getMyRoster failed for session provider is null!");
                return null;
            }

            return (SessionRoster) sessionProvider.getMyself();
        }
    }

    /**
     * The binder getters below return null with a warning when no session exists, so callers must
     * test the result.
     */
    public UserBinder getUserBinder() {
        if (getSessionProvider() == null) {
            MxLogger.w(tag, "getUserBinder failed for session provider is null!");
            return null;
        }

        return getSessionProvider().getUserBinder();
    }

    public BinderObject getBinderObject() {
        if (getSessionProvider() == null) {
            MxLogger.w(tag, "getBinderObject failed for session provider is null!");
            return null;
        }

        return getSessionProvider().getBinderObject();
    }

    /**
     * Like getAllParticipants, this answers an empty list rather than null without a session.
     */
    public List<PhoneNumberInfo> getTelephonyCallinNumbers() {
        if (getSessionProvider() == null) {
            return new ArrayList<>();
        }

        return getSessionProvider().getTelephonyCallinNumbers();
    }

    public boolean hasFilesToSave() {
        if (getSessionProvider() == null) {
            MxLogger.w(tag, "hasFilesToSave return false for session provider is null!");
            return false;
        }

        return getSessionProvider().hasFilesToSave();
    }

    public boolean isAudioConfReady() {
        if (getSessionProvider() == null) {
            MxLogger.w(tag, "isAudioConfReady return false for session provider is null!");
            return false;
        }

        return getSessionProvider().isAudioConfReady();
    }

    /**
     * Fire-and-forget: the SDK is given no callback, so the outcome is not reported anywhere.
     */
    public void muteAll() {
        if (getSessionProvider() == null) {
            MxLogger.w(tag, "muteAll failed for session provider is null!");
            return;
        }

        getSessionProvider().muteAllPeers(null);
    }

    /**
     * Without a session the callback is never called; the same holds for unmutePeers below.
     */
    public void mutePeers(List<Participant> peers, ApiCallback<Void> callback) {
        if (getSessionProvider() == null) {
            MxLogger.w(tag, "mutePeers failed for session provider is null!");
            return;
        }

        getSessionProvider().mutePeers(peers, callback);
    }

    public void unmutePeers(List<Participant> peers, ApiCallback<Void> callback) {
        if (getSessionProvider() == null) {
            MxLogger.w(tag, "unmutePeers failed for session provider is null!");
            return;
        }

        getSessionProvider().unmutePeers(peers, callback);
    }

    public RecordingStatus getRecordingStatus() {
        if (getSessionProvider() == null) {
            MxLogger.w(tag, "Get recording status failed for session provider is null!");
            return RecordingStatus.None;
        }

        return getSessionProvider().getRecordingStatus();
    }

    /**
     * Unlike the participant and call-in number getters, this answers null rather than an empty
     * list when there is no session.
     */
    public List<EntityBase> getAllPages() {
        if (getSessionProvider() == null) {
            MxLogger.w(tag, "getAllPages failed for session provider is null!");
            return null;
        }

        return getSessionProvider().getAllPages();
    }

    public Bitmap getMonitorBitmap() {
        if (getSessionProvider() == null) {
            MxLogger.w(tag, "getMonitorBitmap failed for session provider is null!");
            return null;
        }

        return getSessionProvider().getMonitorBitmap();
    }


    /**
     * Adapts the session's error-code callback to an ApiCallback by wrapping the code and message
     * into a SessionError; without a session the callback is never called.
     */
    public void IsSameUser(SessionRoster rosterOne, SessionRoster rosterTwo, final ApiCallback<Void> callback) {
        if (getSessionProvider() == null) {
            MxLogger.w(tag, "isSameUser call failed for session provider is null!");
            return;
        }

        getSessionProvider().IsSameUser(rosterOne, rosterTwo, new Callback<Void>() {

            @Override
            public void onCompleted(Void response) {
                if (null != callback) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (null != callback) {
                    callback.onFailed(SessionErrorImp.getError(errorCode, message));
                }
            }
        });
    }

    /**
     * Fire-and-forget like setHostTo; the later role change arrives through rosterRoleListener as
     * a presenter-changed event.
     */
    public void setPresenterTo(SessionRoster roster) {
        if (getSessionProvider() == null) {
            MxLogger.w(tag, "setPresenterTo failed for session provider is null!");
            return;
        }

        MxLogger.d(tag, "set presenter to " + roster);
        getSessionProvider().setPresenterTo(roster);
    }

    /**
     * Without a session the callback is never called, so a caller waiting on the URL gets no
     * answer.
     */
    public void fetchMeetRecordingPublicViewUrl(OnRequestPublicViewUrlCallback callback) {
        if (getSessionProvider() == null) {
            MxLogger.w(tag, "fetchMeetRecordingPublicViewUrl failed for session provider is null!");
            return;
        }

        getSessionProvider().fetchMeetRecordingPublicViewUrl(callback);
    }

    public BinderPage getSharingPage() {
        if (getSessionProvider() == null) {
            MxLogger.w(tag, "getSharingPage failed for session provider is null!");
            return null;
        }

        return getSessionProvider().getSharingPage();
    }

    public boolean isFirstJoin() {
        return firstJoin;
    }

    /**
     * Setting true stamps joinedRealtime with SystemClock.elapsedRealtime; setting false leaves
     * the last stamp untouched.
     */
    public void setFirstJoin(boolean firstJoin) {
        logger.info("setFirstJoin(), firstJoin={}", firstJoin);

        this.firstJoin = firstJoin;
        if (firstJoin) {
            joinedRealtime = SystemClock.elapsedRealtime();
        }
    }

    /** When this user joined the meet, in SystemClock.elapsedRealtime() milliseconds: the meet timer's base. */
    public long getJoinedRealtime() {
        return joinedRealtime;
    }

    /**
     * Expected before the meet UI reads the auto-join and auto-start answers; resetMeetState sets
     * it back to null.
     */
    public void setMeetFlags(MeetFlags flags) {
        logger.info("setMeetFlags(), flags={}", flags);

        this.meetFlags = flags;
    }

    /**
     * Per-meet flags win when given; otherwise the global feature config decides.
     */
    public boolean audioNeedAutoJoin() {
        if (meetFlags != null) {
            return meetFlags.autoJoinVOIP;
        } else {
            return MXUIFeatureConfig.hasAutoJoinVOIP();
        }
    }

    /**
     * Writes false into the very flags object the caller supplied, so auto-join happens once per
     * meet; with no per-meet flags this does nothing and the global config keeps answering.
     */
    public void resetAudioOnFlag() {
        if (meetFlags != null) {
            logger.info("reset 'audio on' flag.");
            meetFlags.autoJoinVOIP = false;
        }
    }

    /**
     * Without per-meet flags video never starts automatically; there is no global fallback as
     * there is for audio.
     */
    public boolean videoNeedAutoStart() {
        return (meetFlags != null && meetFlags.autoStartVideo);
    }

    /**
     * Same one-shot pattern as resetAudioOnFlag, applied to the auto-start video flag.
     */
    public void resetVideoOnFlag() {
        if (meetFlags != null) {
            logger.info("reset 'video on' flag.");
            meetFlags.autoStartVideo = false;
        }
    }

    public boolean dsNeedAutoStart() {
        return MXUIFeatureConfig.hasAutoStartDS();
    }

    public MXMainScreenView getVideoScreenView() {
        return videoScreenView;
    }

    /**
     * Maps the requested status onto the session's start, resume, pause or stop call, each given
     * no callback, so outcomes are not reported; any other status value is ignored.
     */
    public void setRecordingStatus(MxRecordingStatus newStatus) {
        MxLogger.d(tag, "setRecordingStatus(), newStatus=" + newStatus);
        if (getSessionProvider() == null) {
            logger.warn("setRecordingStatus(), session provider cannot be null!");
            return;
        }

        if (newStatus == MxRecordingStatus.STARTED) {
            getSessionProvider().startRecording(null);
        } else if (newStatus == MxRecordingStatus.RESUMED) {
            getSessionProvider().resumeRecording(null);
        } else if (newStatus == MxRecordingStatus.PAUSED) {
            getSessionProvider().pauseRecording(null);
        } else if (newStatus == MxRecordingStatus.STOPPED) {
            getSessionProvider().stopRecording(null);
        }
    }

    /**
     * Answers an empty string rather than null when there is no session, unlike getMeetUrl, which
     * answers null.
     */
    public String getMeetId() {
        if (getSessionProvider() == null) {
            return "";
        }

        return getSessionProvider().getSessionId();
    }

    /**
     * Joins the application's domain URL and the session id with a slash: a domain D and session
     * id S give "D/S".
     */
    public String getMeetUrl() {
        if (getSessionProvider() == null) {
            MxLogger.e(tag, "getMeetUrl failed for session provider is null!");
            return null;
        }

        return String.format("%s/%s", ApplicationDelegate.getInstance().getDomainUrl(), getSessionProvider().getSessionId());
    }

    /**
     * Looks up the meet binder for a session key. An empty key, or no binder SDK, returns without
     * calling back. On success the callback gets a UserBinder carrying only the returned id and
     * this user as object id, or null when the response has no data; any other response goes to
     * onError.
     */
    public void retrieveMeetBinder(String sessionKey, final Callback<UserBinder> callback) {
        if (StringUtils.isEmpty(sessionKey)) {
            logger.warn("retrieveMeetBinder(), <sessionKey> cannot be empty!");
            return;
        }

        final MxBinderSdk binderSdk = SdkFactory.getBinderSdk();
        if (binderSdk != null) {
            JsonRequest req = new JsonRequest("USER_QUERY_USERBOARD_BY_MEET_KEY");
            // A fresh random request id is set on every query.
            req.setRequestId(UUID.randomUUID().toString());
            req.setObjectId(binderSdk.getUserId());
            req.addDataItem("meet_key", sessionKey);
            logger.info("retrieveMeetBinder(), req={}", req);
            binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {

                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                        UserBinder meet = null;
                        JsonResponseData data = response.getDatas();
                        if (data != null) {
                            meet = new UserBinder();
                            meet.setId(data.stringValueWithKey("id"));
                            meet.setObjectId(binderSdk.getUserId());
                        }

                        if (callback != null) {
                            callback.onCompleted(meet);
                        }
                    } else if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            });
        } else {
            logger.error("Binder SDK is not ");
        }
    }

    /**
     * Sends the END_MEET action to MeetService through startService; resetMeetState calls this on
     * every reset.
     */
    private void stopMeetService() {
        logger.info("stopMeetService()");
        Intent intent = new Intent(ApplicationDelegate.getContext(), MeetService.class);
        intent.setAction("belrazo.intent.action.END_MEET");
        ApplicationDelegate.getContext().startService(intent);
    }

    /**
     * Posted after each successful share start so the meet UI switches to the shared content.
     */
    private void notifyFileShareStarted() {
        MeetShareEvent evt = new MeetShareEvent(MeetShareEvent.Callback_onFileShareStarted);
        MxMeetBusProvider.post(evt);
    }

    /**
     * Answers Good for participants with no quality sample yet, so an empty map reads as good
     * audio everywhere.
     */
    public VoipQuality getQualityByParticipantId(String rosterId) {
        VoipQualityData qos = voipQualityMap.get(rosterId);
        if (qos != null) {
            return voipQualityMap.get(rosterId).quality;
        } else {
            return VoipQuality.Good;
        }
    }

    /**
     * Builds a toast naming at most two active speakers other than this user. Example: speakers
     * [self, A, B, C] collects A and B, then sees C with two names held, giving "A, B..." and the
     * plural suffix; only A gives "A" and the singular suffix; only self gives no toast.
     */
    private void showActiveSpeakers(List<Participant> speakers) {
        if (speakers == null || speakers.size() == 0) {
            return;
        }

        StringBuffer active_speakers = new StringBuffer();
        List<String> activeSpeakerNames = new ArrayList<String>(2);
        boolean isMoreThanTwoSpeakers = false;
        for (Participant p : speakers) {
            if (p == null || p.isMyself()) {
                continue;
            }

            if (activeSpeakerNames.size() == 2) {
                isMoreThanTwoSpeakers = true;
                break;
            }

            activeSpeakerNames.add(UserNameUtil.getFirstName(((SessionRoster) p)));
        }

        if (activeSpeakerNames.size() == 0) {
            return;
        }

        active_speakers.append(StringUtils.join(activeSpeakerNames, ", "));
        if (isMoreThanTwoSpeakers) {
            active_speakers.append("...");
        }

        if (activeSpeakerNames.size() == 1) {
            active_speakers.append(ApplicationDelegate.getString(R.string._is_speaking));
        } else {
            active_speakers.append(ApplicationDelegate.getString(R.string._are_speaking));
        }

        if (!StringUtils.isEmpty(active_speakers)) {
            UIDevice.showShortToast(ApplicationDelegate.getContext(), active_speakers.toString(), false);
        }
    }

    /**
     * Toasts only for other participants whose audio state changed. In VoIP or telephony the toast
     * says unmuted only when muted in neither channel, otherwise muted; in neither channel it says
     * the person left audio.
     */
    private void showAudioStateToast(final SessionRoster roster) {
        if (roster == null ||
                roster.isMyself() ||
                !roster.isAudioStateChanged()) {
            return;
        }

        if (roster.isInVoipChannel() || roster.isInTelephonyChannel()) {
            if (!roster.isVoipMuted() && !roster.isTelephonyMuted()) {
                UIDevice.showShortToast(ApplicationDelegate.getContext(),
                        ApplicationDelegate.getString(R.string._is_unmuted,
                                UserNameUtil.getFirstName(roster)), false);
            } else {
                UIDevice.showShortToast(ApplicationDelegate.getContext(),
                        ApplicationDelegate.getString(R.string._is_muted,
                                UserNameUtil.getFirstName(roster)), false);
            }
        } else {
            UIDevice.showShortToast(ApplicationDelegate.getContext(),
                    ApplicationDelegate.getString(R.string._left_audio_session,
                            UserNameUtil.getFirstName(roster)), false);
        }
    }

    /**
     * Toasts only for another participant whose invite state is JOINED, who is online and who is
     * not a team roster.
     */
    private void showJoinedToast(final SessionRoster roster) {
        if (roster == null) {
            return;
        }

        if (roster.getInvitedState() == InviteState.JOINED) {
            String name = UserNameUtil.getFirstName(roster);
            if (!roster.isMyself() && roster.isRosterOnline() && !roster.isTeamRoster()) {
                UIDevice.showShortToast(ApplicationDelegate.getContext(),
                        ApplicationDelegate.getString(R.string._joined_Meet, name), false);
            }
        }
    }

    /**
     * Same filter as showJoinedToast minus the online test, since a departing participant may
     * already be offline.
     */
    private void showLeftToast(final SessionRoster roster) {
        if (roster == null) {
            return;
        }

        if (roster.getInvitedState() == InviteState.JOINED) {
            String name = UserNameUtil.getFirstName(roster);
            if (!roster.isMyself() && !roster.isTeamRoster()) {
                UIDevice.showShortToast(ApplicationDelegate.getContext(),
                        ApplicationDelegate.getString(R.string._left_Meet, name), false);
            }
        }
    }

    /**
     * Single point that returns this class to its no-meet state after an end, a leave or a
     * session-ended notice. Providers are dropped without being quit; the calls that lead here
     * have already ended or quit the session.
     */
    private void resetMeetState() {
        if (videoScreenView != null) {
            videoScreenView.setOwnerView(null);
            videoScreenView = null;
        }

        stopMeetService();
        myVideoStarted = false;
        firstJoin = false;
        meetFlags = null;
        binderTags = null;
        MXUIMeetTagConfig.getInstance().cleanup();
        voipQualityMap.clear();
        videoStatus = VideoStatus.VideoStatusUnspecified;
        expirationNotified = false;
        expirationWarned = false;
        chatProvider = null;
        voipProvider = null;
        videoProvider = null;
        screenShareProvider = null;
        filePresentingProvider = null;
        needReopenCamera = false;
        lastCameraSource = VideoCaptureSource.Front;
        // Clearing the session makes isMeetInProgress false from here on, so the floating view
        // callbacks in the constructor stop acting.
        sessionProvider = null;
        // Besides releasing any proximity wake lock, this also tells the customer's VoIP status
        // listener that VoIP was left.
        toggleAutoScreenOff(false);
        resetUnreadMessageCount();
    }

    /**
     * Starts sharing this user's own screen. A missing session fails with 274 and an existing
     * screen-share provider with 514. On success the share is paused without notifying the server,
     * the caller is told, and a started event is posted.
     */
    public void startScreenShare(final ApiCallback<Void> callback) {
        if (null == getSessionProvider()) {
            if (null != callback) {
                callback.onFailed(SessionErrorImp.getError(274));
            }

            return;
        }

        if (null != getScreenShareProvider()) {
            if (null != callback) {
                callback.onFailed(SessionErrorImp.getError(514));
            }

            return;
        }

        try {
            MxLogger.d(tag, "start screen share begin.");
            getSessionProvider().startScreenShare(new OnScreenShareEventListener() {

                @Override
                public void onScreenShareStopped(ScreenShareProvider provider) {
                    MxLogger.d(tag, "startScreenShare->onScreenShareStopped ");
                    screenShareProvider = null;
                    MeetShareEvent event = new MeetShareEvent(MeetShareEvent.Callback_onScreenShareStopped);
                    MxMeetBusProvider.post(event);

                    // When the share stops while the meet is shown as a floating view, the meet is
                    // switched back to full screen and the switch is logged to the server.
                    if (MeetFloatingViewMgr.getInstance().isFloatMode()) {
                        getSessionProvider().postServerLog(tag, "onScreenShareStopped need switch to FullScreen ");
                        MeetFloatingViewMgr.getInstance().switchToFullScreen();
                    }
                }

            }, new ApiCallback<ScreenShareProvider>() {

                @Override
                public void onCompleted(ScreenShareProvider screenShareProvider) {
                    MxLogger.d(tag, "startScreenShare successfully!");
                    LiveMeetManager.this.screenShareProvider = (MxScreenShareProvider) screenShareProvider;
                    // pauseScreenShare acts only if the session also reports screen sharing
                    // started; the provider field it needs was set on the line above.
                    pauseScreenShare(false);

                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                    MeetShareEvent event = new MeetShareEvent(MeetShareEvent.Callback_onScreenShareStarted);
                    MxMeetBusProvider.post(event);

                }

                @Override
                public void onFailed(SessionError error) {
                    MxLogger.d(tag, "startScreenShare failed error=" + error);
                    if (null != callback) {
                        callback.onFailed(error);
                    }
                }
            });

            // Configured right after the start request is issued, on whatever screen-share
            // provider the session exposes at that moment; if it exposes none yet, no ignore list
            // or pause and resume listener is set here.
            if (null != getSessionProvider().getScreenShareProvider()) {
                getSessionProvider().getScreenShareProvider().setIgnoreViews(ignoredViewNames);
                getSessionProvider().getScreenShareProvider().setScreenShareEventListener(screenShareEventListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing session fails with 274; with no screen-share provider the call completes at once.
     * The field is cleared as soon as the quit is issued, without waiting for its callback, and
     * error code 260 is reported to the caller as success.
     */
    public void quitScreenShare(final ApiCallback<Void> callback) {
        if (null == getSessionProvider()) {
            if (null != callback) {
                callback.onFailed(SessionErrorImp.getError(274));
            }

            MxLogger.e(tag, "Not in session, stop screen share failed!");
            return;
        }

        if (null == getScreenShareProvider()) {
            if (null != callback) {
                callback.onCompleted(null);
            }

            return;
        }

        getScreenShareProvider().quitShare(new ApiCallback<Void>() {

            @Override
            public void onCompleted(Void response) {
                MxLogger.d(tag, "Stop screen share successfully!");
                if (null != callback) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                MxLogger.e(tag, "Stop screen share failed and error code is "
                        + error.getErrorCode() + ", error message is "
                        + error.getErrorMessage());
                if (error.getErrorCode() == 260) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else if (null != callback) {
                    callback.onFailed(error);
                }
            }
        });

        screenShareProvider = null;
    }

    /**
     * Unlike quitScreenShare, the provider field is cleared only in the callback, on success or
     * error code 260; any other failure keeps it, so a retry finds the same provider.
     */
    public void forceendScreenShare(final ApiCallback<Void> callback) {
        if (null == getSessionProvider()) {
            if (null != callback) {
                callback.onFailed(SessionErrorImp.getError(274));
            }

            MxLogger.e(tag, "Not in session, force end screen share failed!");
            return;
        }

        if (null == getScreenShareProvider()) {
            if (null != callback) {
                callback.onCompleted(null);
            }

            return;
        }

        getScreenShareProvider().forceEndShare(new ApiCallback<Void>() {

            @Override
            public void onCompleted(Void response) {
                screenShareProvider = null;
                MxLogger.d(tag, "Force end screen share successfully!");
                if (null != callback) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                MxLogger.e(tag, "Force end screen share failed and error code is "
                        + error.getErrorCode() + ", error message is "
                        + error.getErrorMessage());
                if (error.getErrorCode() == 260) {
                    screenShareProvider = null;
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else if (null != callback) {
                    callback.onFailed(error);
                }
            }
        });
    }

    /**
     * Joins as a viewer of someone else's screen share. Already joined counts as success. The
     * viewer path sets only the pause and resume listener, not the ignored views, which matter
     * only to the sharer.
     */
    public void joinScreenShare(final ApiCallback<Void> callback) {
        if (null == getSessionProvider()) {
            MxLogger.e(tag, "Failed to join screen share for has not joined session yet!");
            if (null != callback) {
                callback.onFailed(SessionErrorImp.getError(274));
            }

            return;
        }

        if (null != getScreenShareProvider()) {
            MxLogger.w(tag, "Join screen share failed for we has joined screen share already!");
            if (null != callback) {
                callback.onCompleted(null);
            }

            return;
        }

        try {
            MxLogger.d(tag, "join screen share begin!");
            getSessionProvider().joinScreenShare(new OnScreenShareEventListener() {

                @Override
                public void onScreenShareStopped(ScreenShareProvider provider) {
                    MxLogger.d(tag, "screen share stopped!");
                    screenShareProvider = null;
                    MeetShareEvent event =
                            new MeetShareEvent(MeetShareEvent.Callback_onScreenShareStopped);
                    MxMeetBusProvider.post(event);

                    // Unlike the sharer's stop handler, this one returns to full screen only when
                    // this user is the presenter and the meet is floating.
                    if (LiveMeetManager.getInst().isPresenter() && MeetFloatingViewMgr.getInstance().isFloatMode()) {
                        getSessionProvider().postServerLog(tag, "onScreenShareStopped need switch to FullScreen ");
                        MeetFloatingViewMgr.getInstance().switchToFullScreen();
                    }

                }

            }, new ApiCallback<ScreenShareProvider>() {

                @Override
                public void onCompleted(ScreenShareProvider screenShareProvider) {
                    MxLogger.d(tag, "Join screen share successfully!");
                    LiveMeetManager.this.screenShareProvider = (MxScreenShareProvider) screenShareProvider;
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                    MeetShareEvent event =
                            new MeetShareEvent(MeetShareEvent.Callback_onScreenShareStarted);
                    MxMeetBusProvider.post(event);
                }

                @Override
                public void onFailed(SessionError error) {
                    MxLogger.e(tag, "Join screen failed and error code is "
                            + error.getErrorCode() + ", error message is "
                            + error.getErrorMessage());
                    if (null != callback) {
                        callback.onFailed(error);
                    }
                }

            });

            if (getSessionProvider().getScreenShareProvider() != null) {
                getSessionProvider().getScreenShareProvider()
                        .setScreenShareEventListener(screenShareEventListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when the session reports screen sharing started and this client holds a provider;
     * the result is not reported.
     */
    public void resumeScreenShare(boolean notifyDSServer) {
        if (isScreenSharingStarted() == true && getScreenShareProvider() != null) {
            getScreenShareProvider().resumeShare(notifyDSServer, null);
        }
    }

    /**
     * Reads the binder's tags on first use and keeps them for the rest of the meet, then returns
     * the value of the first tag whose name matches exactly. Example: with tag MEET_WITHOUT_VIDEO
     * set to "1", that key returns "1"; a missing key, no session or no binder returns defValue. A
     * null tag list is fetched again next time.
     */
    public String getTagValue(String tagKey, String defValue) {
        if (getSessionProvider() == null || getBinderObject() == null) {
            return defValue;
        }

        if (binderTags == null) {
            binderTags = getBinderObject().getTags();
        }

        if (binderTags != null) {
            for (BinderTag tag : binderTags) {
                if (tag.getName().equals(tagKey)) {
                    return tag.getValue();
                }
            }
        }

        return defValue;
    }

    /**
     * Called only for the host after a meet starts. Each local flag that turns a feature off
     * becomes a tag with value "1"; flags such as participantPanelDisabled, hasAutoJoinMeet and
     * attendeeJoinMeetMuted add a tag when true rather than false. Example: hasVideo false and
     * hasAutoJoinMeet true give MEET_WITHOUT_VIDEO and MEET_AUTO_JOIN_AUDIO.
     */
    private void applyMeetTags() {
        if (getSessionProvider() == null) {
            return;
        }
        BinderObject binderObject = getSessionProvider().getBinderObject();
        BinderInteractor binderInteractor = new BinderInteractorImpl(binderObject);
        MeetTagsFlags meetTagFlags = MXUIMeetTagConfig.getInstance()
                .getLocalMeetTagFlags();
        HashMap<String, String> tagsMap = new HashMap<String, String>();
        if (!meetTagFlags.hasSharingFiles) {
            tagsMap.put("MEET_WITHOUT_SHARE_FILE", "1");
        }
        if (!meetTagFlags.hasSharing) {
            tagsMap.put("MEET_WITHOUT_SHARING", "1");
        }
        if (!meetTagFlags.enableAttendeeAnnotate) {
            tagsMap.put(
                    "MEET_ATTENDEE_WITHOUT_ANNOTATE", "1");
        }
        if (!meetTagFlags.hasInviteParticipants) {
            tagsMap.put("MEET_WITHOUT_INVITE", "1");
        }
        if (!meetTagFlags.hasVideo) {
            tagsMap.put("MEET_WITHOUT_VIDEO", "1");
        }
        if (!meetTagFlags.hasAudio) {
            tagsMap.put("MEET_WITHOUT_AUDIO", "1");
        }
        if (!meetTagFlags.hasInviteForAttendee) {
            tagsMap.put("MEET_ATTENDEE_WITHOUT_INVITE",
                    "1");
        }
        if (meetTagFlags.participantPanelDisabled) {
            tagsMap.put("MEET_WITHOUT_PARTICIPANT", "1");
        }
        if (meetTagFlags.hasAutoJoinMeet) {
            tagsMap.put("MEET_AUTO_JOIN_AUDIO", "1");
        }
        if (!meetTagFlags.hasUnmuteForAttendee) {
            tagsMap.put(
                    "MEET_ATTENDEE_AUDIO_WITHOUT_UNMUTE",
                    "1");
        }
        if (meetTagFlags.attendeeJoinMeetMuted) {
            tagsMap.put(
                    "MEET_ATTENDEE_AUDIO_MUTEONENTRY",
                    "1");
        }
        if (!meetTagFlags.hasVideoForAttendee) {
            tagsMap.put("MEET_ATTENDEE_WITHOUT_VIDEO",
                    "1");
        }
        if (meetTagFlags.unMuteAttendeeForHost) {
            tagsMap.put(
                    "MEET_HOST_ENABLE_UNMUTE_ALL",
                    "1");
        }
        if (meetTagFlags.unMuteAttendeeForPresenter) {
            tagsMap.put(
                    "MEET_PRESENTER_ENABLE_UNMUTE_ALL",
                    "1");
        }
        // No request is sent when every feature is left at its default; the result of creating the
        // tags is ignored either way.
        if (tagsMap.size() > 0) {
            binderInteractor.createTags(tagsMap, new Callback<Void>() {

                @Override
                public void onCompleted(Void response) {
                }

                @Override
                public void onError(int errorCode, String message) {
                }
            });
        }
    }

    /**
     * Acts only when the session reports screen sharing started and this client holds a provider;
     * startScreenShare calls it with false right after its start succeeds.
     */
    public void pauseScreenShare(boolean notifyDSServer) {
        if (getSessionProvider() == null) {
            return;
        }

        if (isScreenSharingStarted() == true &&
                null != getScreenShareProvider()) {
            getScreenShareProvider().pauseShare(notifyDSServer, null);
        }
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount.get();
    }

    public void resetUnreadMessageCount() {
        unreadMessageCount.set(0);
    }

    /**
     * Every start-share method follows this pattern: fail with 274 without a session, join file
     * presenting first when not joined, then run the matching internal helper, which tells the
     * caller before posting the file-share-started event. A failed join reaches the caller and is
     * logged.
     */
    public void startShareExistedFiles(final ApiCallback<Void> callback) {
        Log.d(tag, "startShareExistedFiles");
        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }

            return;
        }

        if (null == getFilePresentingProvider()) {
            joinFileShare(new ApiCallback<Void>() {

                @Override
                public void onCompleted(Void response) {
                    MxLogger.d(tag, "Start share existed files, join file share successfully!");
                    shareExistedFilesInternal(callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (null != callback) {
                        callback.onFailed(error);
                    }

                    MxLogger.e(tag, "start share existed files failed, join file share failed and error code is "
                            + error.getErrorCode() + ", error message is "
                            + error.getErrorMessage());
                }
            });
        } else {
            shareExistedFilesInternal(callback);
        }
    }
    
    /**
     * Runs only after file presenting is joined, so the provider field is set when it is read
     * here.
     */
    private void shareExistedFilesInternal(final ApiCallback<Void> callback) {
        getFilePresentingProvider().shareExistedFile(new ApiCallback<Void>() {

            @Override
            public void onCompleted(Void response) {
                if (null != callback) {
                    callback.onCompleted(null);
                }

                notifyFileShareStarted();
            }

            @Override
            public void onFailed(SessionError error) {
                if (null != callback) {
                    callback.onFailed(error);
                }
            }          
        });
    }

    public void startShareWhiteBoard(final String fileName, final ApiCallback<Void> callback) {
        Log.d(tag, "startShareWhiteBoard");
        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }

            return;
        }

        if (null == getFilePresentingProvider()) {
            joinFileShare(new ApiCallback<Void>() {

                @Override
                public void onCompleted(Void response) {
                    MxLogger.d(tag, "Start share WhiteBoard, join file share successfully!");
                    // The screen size is read at call time from the application: index 0 is passed
                    // as the width and index 1 as the height of the whiteboard.
                    int[] screenSize = AndroidUtils.getWidthAndHeight(application);
                    shareWhiteBoardInternal(screenSize[0], screenSize[1], fileName, callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (null != callback) {
                        callback.onFailed(error);
                    }

                    MxLogger.e(tag, "start share WhiteBoard failded, join file share failed and error code is "
                            + error.getErrorCode() + ", error message is "
                            + error.getErrorMessage());
                }
            });
        } else {
            int[] screenSize = AndroidUtils.getWidthAndHeight(application);
            shareWhiteBoardInternal(screenSize[0], screenSize[1], fileName, callback);
        }
    }

    private void shareWhiteBoardInternal(long width, long height, String fileName, final ApiCallback<Void> callback) {
        getFilePresentingProvider().shareWhiteBoard(width, height, fileName, new ApiCallback<Void>() {

            @Override
            public void onCompleted(Void response) {
                if (null != callback) {
                    callback.onCompleted(null);
                }

                notifyFileShareStarted();
            }

            @Override
            public void onFailed(SessionError error) {
                if (null != callback) {
                    callback.onFailed(error);
                }
            }
        });
    }

    /**
     * The file-size check runs before the session check, so an oversized file is refused with 772
     * even when no session exists; UserCapUtil.checkFileSize returning true means the file is
     * refused.
     */
    public void startShareWithFile(final String filePath, final ApiCallback<Void> callback) {
        Log.d(tag, "startShareWithFile");

        if (UserCapUtil.checkFileSize(filePath)) {
            if (callback != null)
                callback.onFailed(SessionErrorImp.getError(772));

            return;
        }

        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }

            return;
        }

        if (null == getFilePresentingProvider()) {
            joinFileShare(new ApiCallback<Void>() {

                @Override
                public void onCompleted(Void response) {
                    MxLogger.d(tag, "Start share files, join file share successfully!");
                    shareFileInternal(filePath, callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (null != callback) {
                        callback.onFailed(error);
                    }

                    MxLogger.e(tag, "start share files failded, join file share failed and error code is "
                            + error.getErrorCode() + ", error message is "
                            + error.getErrorMessage());
                }
            });
        } else {
            shareFileInternal(filePath, callback);
        }

    }

    /**
     * Adds a local file to the presentation and reports like the other internal share helpers.
     */
    private void shareFileInternal(String filePath, final ApiCallback<Void> callback) {
        getFilePresentingProvider().addFile(filePath, new ApiCallback<Void>() {

            @Override
            public void onCompleted(Void response) {
                if (null != callback) {
                    callback.onCompleted(null);
                }

                notifyFileShareStarted();
            }

            @Override
            public void onFailed(SessionError error) {
                if (null != callback) {
                    callback.onFailed(error);
                }
            }
        });
    }

    /**
     * Same size check and join-then-share flow as startShareWithFile, for a video file given with
     * its dimensions, background and thumbnail paths and length.
     */
    public void startShareVideoFile(final String filePath, final String fileName, final long width, final long height,
            final String backgroupPath, final String thumbnailPath, final long length, final ApiCallback<Void> callback) {
        Log.d(tag, "startShareVideoFile");
        if (UserCapUtil.checkFileSize(filePath)) {
            if (callback != null)
                callback.onFailed(SessionErrorImp.getError(772));

            return;
        }

        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }

            return;
        }

        if (null == getFilePresentingProvider()) {
            joinFileShare(new ApiCallback<Void>() {

                @Override
                public void onCompleted(Void response) {
                    MxLogger.d(tag, "Start share video file, join file share successfully!");
                    shareVideoFileInternal(filePath, fileName, width, height, backgroupPath, thumbnailPath, length, callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (null != callback) {
                        callback.onFailed(error);
                    }

                    MxLogger.e(tag, "start share video file failded, join file share failed and error code is "
                            + error.getErrorCode() + ", error message is "
                            + error.getErrorMessage());
                }
            });
        } else {
            shareVideoFileInternal(filePath, fileName, width, height, backgroupPath, thumbnailPath, length, callback);
        }
    }

    private void shareVideoFileInternal(String filePath, String fileName, long width, long height, String backgroupPath, 
            String thumbnailPath, long length, final ApiCallback<Void> callback) {
        getFilePresentingProvider().shareVideoFile(filePath, fileName, width, height, 
                backgroupPath, thumbnailPath, length, new ApiCallback<Void>() {

            @Override
            public void onCompleted(Void response) {
                if (null != callback) {
                    callback.onCompleted(null);
                }

                notifyFileShareStarted();
            }

            @Override
            public void onFailed(SessionError error) {
                if (null != callback) {
                    callback.onFailed(error);
                }
            }
        });
    }

    /**
     * Shares files already stored in a binder; there is no size check here, unlike the local file
     * paths.
     */
    public void startShareBinderFiles(final String binderId, final List<BinderFile> files, final ApiCallback<Void> callback) {
        Log.d(tag, "startShareBinderFiles");
        if (getSessionProvider() == null) {
            Log.e(tag, "startShareBinderFiles sessionProvider is invalid");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }

            return;
        }

        if (null == getFilePresentingProvider()) {
            joinFileShare(new ApiCallback<Void>() {

                @Override
                public void onCompleted(Void response) {
                    MxLogger.d(tag, "Start share binder files, join file share successfully!");
                    shareBinderFilesInternal(binderId, files, callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (null != callback) {
                        callback.onFailed(error);
                    }

                    MxLogger.e(tag, "start share binder files failded, join file share failed and error code is "
                            + error.getErrorCode() + ", error message is "
                            + error.getErrorMessage());
                }
            });
        } else {
            shareBinderFilesInternal(binderId, files, callback);
        }
    }
    
    private void shareBinderFilesInternal(String binderId, List<BinderFile> files, final ApiCallback<Void> callback) {
        getFilePresentingProvider().shareBinderFiles(binderId, files, new ApiCallback<Void>() {

            @Override
            public void onCompleted(Void response) {
                if (null != callback) {
                    callback.onCompleted(null);
                }
                notifyFileShareStarted();
            }

            @Override
            public void onFailed(SessionError error) {
                if (null != callback) {
                    callback.onFailed(error);
                }
            }
        });
    }

    /**
     * Same size check as startShareWithFile before the web note is shared.
     */
    public void startShareWebNote(final String filePath, final String fileName, final ApiCallback<Void> callback) {
        Log.d(tag, "startShareWebNote");
        if (UserCapUtil.checkFileSize(filePath)) {
            if (callback != null)
                callback.onFailed(SessionErrorImp.getError(772));

            return;
        }

        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }

            return;
        }

        if (null == getFilePresentingProvider()) {
            joinFileShare(new ApiCallback<Void>() {

                @Override
                public void onCompleted(Void response) {
                    MxLogger.d(tag, "Start share web note, join file share successfully!");
                    shareWebNoteInternal(filePath, fileName, callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (null != callback) {
                        callback.onFailed(error);
                    }

                    MxLogger.e(tag, "start share web note failded, join file share failed and error code is "
                            + error.getErrorCode() + ", error message is "
                            + error.getErrorMessage());
                }
            });
        } else {
            shareWebNoteInternal(filePath, fileName, callback);
        }
    }

    private void shareWebNoteInternal(String filePath, String fileName, final ApiCallback<Void> callback) {
        getFilePresentingProvider().shareWebNote(filePath, fileName, new ApiCallback<Void>() {

            @Override
            public void onCompleted(Void response) {
                if (null != callback) {
                    callback.onCompleted(null);
                }

                notifyFileShareStarted();
            }

            @Override
            public void onFailed(SessionError error) {
                if (null != callback) {
                    callback.onFailed(error);
                }
            }
        });
    }

    /**
     * Shares a file by URL under the given name; no size check applies since there is no local
     * path.
     */
    public void startShareUrlFile(final String url, final String fileName, final ApiCallback<Void> callback) {
        Log.d(tag, "startShareUrlFile");
        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }

            return;
        }

        if (null == getFilePresentingProvider()) {
            joinFileShare(new ApiCallback<Void>() {

                @Override
                public void onCompleted(Void response) {
                    MxLogger.d(tag, "Start share url files, join file share successfully!");
                    shareUrlFileInternal(url, fileName, callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (null != callback) {
                        callback.onFailed(error);
                    }

                    MxLogger.e(tag, "start share url files failded, join file share failed and error code is "
                            + error.getErrorCode() + ", error message is "
                            + error.getErrorMessage());
                }
            });
        } else {
            shareUrlFileInternal(url, fileName, callback);
        }

    }

    private void shareUrlFileInternal(String url, String fileName, final ApiCallback<Void> callback) {
        getFilePresentingProvider().shareUrlFile(url, fileName, new ApiCallback<Void>() {

            @Override
            public void onCompleted(Void response) {
                if (null != callback) {
                    callback.onCompleted(null);
                }

                notifyFileShareStarted();
            }

            @Override
            public void onFailed(SessionError error) {
                if (null != callback) {
                    callback.onFailed(error);
                }
            }
        });
    }

    /**
     * No size check here; the non-final parameters are captured by the callback below, which Java
     * allows because none of them is reassigned.
     */
    public void startShareGeoLocation(String path, String fileName, long width, long height,
                                      String thumbnailPath, Map<String, String> tags, final ApiCallback<Void> callback) {
        Log.d(tag, "startShareGeoLocation");
        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }

        if (null == getFilePresentingProvider()) {
            joinFileShare(new ApiCallback<Void>() {

                @Override
                public void onCompleted(Void response) {
                    MxLogger.d(tag, "Start share geo location, join file share successfully!");
                    shareGeoLocationInternal(path, fileName, width, height, thumbnailPath, tags, callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (null != callback){
                        callback.onFailed(error);
                    }

                    MxLogger.e(tag, "start share geo location failded, join file share failed and error code is "
                            + error.getErrorCode() + ", error message is "
                            + error.getErrorMessage());
                }
            });
        } else {
            shareGeoLocationInternal(path, fileName, width, height, thumbnailPath, tags, callback);
        }
    }

    private void shareGeoLocationInternal(String path, String fileName, long width, long height,
                                          String thumbnailPath, Map<String, String> tags, final ApiCallback<Void> callback) {
        getFilePresentingProvider().shareGeoLocation(path, fileName, width, height, thumbnailPath, tags, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void response) {
                if (null != callback){
                    callback.onCompleted(null);
                }
                notifyFileShareStarted();
            }

            @Override
            public void onFailed(SessionError error) {
                if (null != callback){
                    callback.onFailed(error);
                }
            }
        });
    }

    /**
     * shareDesktopFiles takes no callback, so the started event is posted right after the call and
     * the caller's callback is never called on success; it is only called when joining file
     * presenting fails.
     */
    public void startShareDesktopFiles(final ApiCallback<Void> callback) {
        Log.d(tag, "startShareDesktopFiles");

        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }

            return;
        }

        if (null == getFilePresentingProvider()) {
            joinFileShare(new ApiCallback<Void>() {

                @Override
                public void onCompleted(Void response) {
                    MxLogger.d(tag, "Start share desktop files, join file share successfully!");
                    getFilePresentingProvider().shareDesktopFiles();
                    notifyFileShareStarted();
                }

                @Override
                public void onFailed(SessionError error) {
                    if (null != callback) {
                        callback.onFailed(error);
                    }

                    MxLogger.e(tag, "start share desktop files failded, join file share failed and error code is "
                            + error.getErrorCode() + ", error message is "
                            + error.getErrorMessage());
                }
            });
        } else {
            getFilePresentingProvider().shareDesktopFiles();
            notifyFileShareStarted();
        }
    }

    /**
     * Same contract as quitScreenShare: the provider field is cleared as soon as the quit is
     * issued, and error code 260 is reported as success.
     */
    public void quitFileShare(final ApiCallback<Void> callback) {
        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }

            return;
        }

        if (null == getFilePresentingProvider()) {
            if (null != callback) {
                callback.onCompleted(null);
            }

            return;
        }

        getFilePresentingProvider().quitShare(new ApiCallback<Void>() {

            @Override
            public void onCompleted(Void response) {
                if (callback != null)
                    callback.onCompleted(null);
            }

            @Override
            public void onFailed(SessionError error) {
                if (error.getErrorCode() == 260) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else if (null != callback) {
                    callback.onFailed(error);
                }
            }
        });
        filePresentingProvider = null;
    }

    /**
     * Ends the presentation rather than just leaving it; as with forceendScreenShare, the field is
     * cleared only on success or error code 260, and other failures keep it.
     */
    public void endFilePresenting(final ApiCallback<Void> callback) {
        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }

            return;
        }

        if (null == getFilePresentingProvider()) {
            if (null != callback) {
                callback.onCompleted(null);
            }

            return;
        }

        getFilePresentingProvider().endShare(new ApiCallback<Void>() {

            @Override
            public void onCompleted(Void response) {
                filePresentingProvider = null;

                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (error.getErrorCode() == 260) {
                    filePresentingProvider = null;

                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else if (null != callback) {
                    callback.onFailed(error);
                }
            }
        });
    }

    /**
     * A second join is answered with success and noted in the server log instead of joining again.
     * On success the provider is stored and both the internal presenting listener and the
     * annotation tool listener are attached before the caller is told.
     */
    public void joinFileShare(final ApiCallback<Void> callback) {
        Log.d(tag, "joinFileShare start");
        if (null == getSessionProvider()) {
            MxLogger.e(tag, "Join file presenting failed for has not joined session yet!");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }

            return;
        }
        if (null != getFilePresentingProvider()) {
            MxLogger.w(tag, "Join file presenting failed for has joined file presenting already!");
            getSessionProvider().postServerLog(tag, "joinFileShare start, filePresentingProvider isn't null");
            if (callback != null) {
                callback.onCompleted(null);
            }

            return;
        }

        try {
            getSessionProvider().joinFilePresenting(new OnFilePresentingEventListener() {

                @Override
                public void onFilePresentingStopped(FilePresentingProvider provider) {
                    // A stop from the SDK clears the provider so the next share call joins again,
                    // and the meet UI learns of it through a file-share-stopped event.
                    filePresentingProvider = null;
                    MeetShareEvent event =
                            new MeetShareEvent(MeetShareEvent.Callback_onFileShareStopped);
                    MxMeetBusProvider.post(event);
                }

            }, new ApiCallback<FilePresentingProvider>() {

                @Override
                public void onCompleted(FilePresentingProvider filePresentingProvider) {
                    MxLogger.d(tag, "Join file presenting successfully!");
                    LiveMeetManager.this.filePresentingProvider = (MxFilePresentingProvider) filePresentingProvider;
                    ((MxFilePresentingProvider) filePresentingProvider).setOnIFilePresentingEventListener(internalFilePresentingListener);
                    filePresentingProvider.getToolProvider().setOnToolsEventListener(annotationToolsListener);

                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    MxLogger.e(tag, "Join file presenting failed and error code is "
                            + error.getErrorCode() + ", error message is "
                            + error.getErrorMessage());

                    if (null != callback) {
                        callback.onFailed(error);
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards each file-presenting UI request to the bus as a MeetShareEvent, putting the
     * provider and the callback arguments into the event's param slots in argument order; the text
     * bubble and text style callbacks are left empty.
     */
    private MxFilePresentingProvider.OnInternalFilePresentingEventListener internalFilePresentingListener = new MxFilePresentingProvider.OnInternalFilePresentingEventListener() {

        @Override
        public void onPickImage(FilePresentingProvider provider) {
            MeetShareEvent event =
                    new MeetShareEvent(MeetShareEvent.Callback_onFileSharePickImage);
            event.param1 = provider;
            MxMeetBusProvider.post(event);
        }

        @Override
        public void onEditSignature(FilePresentingProvider provider) {
            MeetShareEvent event =
                    new MeetShareEvent(MeetShareEvent.Callback_onFileShareEditSignature);
            event.param1 = provider;
            MxMeetBusProvider.post(event);
        }

        @Override
        public void onShowSelectContextMenu(FilePresentingProvider provider, RectF rect, ShapeDrawStyle shapeType, boolean isMultipleSelect) {
            MeetShareEvent event =
                    new MeetShareEvent(MeetShareEvent.Callback_onFileShareShowContextMenu);
            event.param1 = provider;
            event.param2 = rect;
            event.param3 = shapeType;
            event.param4 = isMultipleSelect;
            MxMeetBusProvider.post(event);
        }

        @Override
        public void onHideSelectContextMenu(FilePresentingProvider provider) {
            MeetShareEvent event =
                    new MeetShareEvent(MeetShareEvent.Callback_onFileShareHideContextMenu);
            event.param1 = provider;
            MxMeetBusProvider.post(event);
        }

        @Override
        public void onCreateAudioBubble(FilePresentingProvider provider, Object tag) {
            MeetShareEvent event =
                    new MeetShareEvent(MeetShareEvent.Callback_onCreateBubble);
            event.param1 = provider;
            event.param2 = tag;
            MxMeetBusProvider.post(event);
        }

        @Override
        public void onEditAudioBubble(FilePresentingProvider provider, Object tag) {
            MeetShareEvent event =
                    new MeetShareEvent(MeetShareEvent.Callback_onEditBubble);
            event.param1 = provider;
            event.param2 = tag;
            MxMeetBusProvider.post(event);
        }

        @Override
        public void onShowBubblePlayIndicator(FilePresentingProvider provider, boolean show, RectF rect) {
            MeetShareEvent event =
                    new MeetShareEvent(MeetShareEvent.Callback_onShowBubbleIndicator);
            event.param1 = provider;
            event.param2 = show;
            event.param3 = rect;
            MxMeetBusProvider.post(event);
        }

        @Override
        public void onShowBubbleText(FilePresentingProvider provider, String text, float x, float y, Integer fontColor, float fontSize, Integer strokeColor, float strokeWidth, Typeface typeface) {

        }

        public void onShowTextStyleSelectView(FilePresentingProvider provider) {

        }

        @Override
        public void onHideTextStyleSelectView(FilePresentingProvider provider) {

        }

        // The page-switched event carries no provider or page; subscribers read the new page
        // themselves, for instance through getSharingPage.
        public void onSharingPageSwitched() {
            MeetShareEvent event =
                    new MeetShareEvent(MeetShareEvent.Callback_onPageSwitched);
            MxMeetBusProvider.post(event);
        }
    };

    public MxFilePresentingProvider getFilePresentingProvider() {
        return filePresentingProvider;
    }

    /**
     * Builds a new page profile interactor for each call; locking requests the page editor role
     * and unlocking removes it. Outcomes are only logged, so the caller is not told whether the
     * lock changed.
     */
    public void lockWebEditor(BinderPage page, boolean lock) {
        if (page == null) {
            logger.warn("lockWebEditor(), <page> cannot be null!");
            return;
        }

        PageProfileInteractor interactor = new PageProfileInteractorImpl();
        interactor.init(page, null);
        if (lock) {
            interactor.requestPageEditor(new Callback<Void>() {

                @Override
                public void onCompleted(Void response) {
                    logger.info("requestPageEditor(), completed!");
                }

                @Override
                public void onError(int errorCode, String message) {
                    logger.error("requestPageEditor(), errorCode={}, message={}", errorCode, message);
                }
            });
        } else {
            interactor.removePageEditor(new Callback<Void>() {

                @Override
                public void onCompleted(Void response) {
                    logger.info("removePageEditor(), completed!");
                }

                @Override
                public void onError(int errorCode, String message) {
                    logger.error("removePageEditor(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    /**
     * Sends the vector at the given path as the page's new content through a fresh interactor; a
     * null page or empty path is refused with a warning, and the result is only logged.
     */
    public void updateWebNote(BinderPage page, String path) {
        if (page == null || StringUtils.isEmpty(path)) {
            logger.warn("updateWebNote(), <page> or <path> cannot be null!");
            return;
        }

        PageProfileInteractor interactor = new PageProfileInteractorImpl();
        interactor.init(page, null);
        interactor.updateVector(path, true, new Callback<Void>() {

            @Override
            public void onCompleted(Void response) {
                logger.info("updateVector(), completed!");
            }

            @Override
            public void onError(int errorCode, String message) {
                logger.error("updateVector(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    /**
     * Attached to the screen-share provider by startScreenShare and joinScreenShare; pause and
     * resume only show a toast.
     */
    private MxScreenShareProvider.MxOnScreenShareEventListener screenShareEventListener =
            new MxScreenShareProvider.MxOnScreenShareEventListener() {

                @Override
                public void onScreenSharePaused(ScreenShareProvider ssProvider) {
                    UIDevice.showToastMessage(ApplicationDelegate.getContext(),
                            ApplicationDelegate.getString(R.string.Screen_sharing_paused));
                }

                @Override
                public void onScreenShareResumed(ScreenShareProvider ssProvider) {
                    UIDevice.showToastMessage(ApplicationDelegate.getContext(),
                            ApplicationDelegate.getString(R.string.Screen_sharing_resumed));
                }
            };


    /**
     * Undo and redo changes both map to the same undo-redo event and drop the new enabled state,
     * so subscribers read undo and redo availability from the provider in param1.
     */
    private AnnotationToolProvider.OnToolsEventListener annotationToolsListener = new AnnotationToolProvider.OnToolsEventListener() {

        @Override
        public void onToolTypeChanged(AnnotationToolProvider provider, AnnotationToolType tool) {
            MeetAnnotationEvent evt = new MeetAnnotationEvent(MeetAnnotationEvent.Callback_onToolChanged);
            evt.param1 = provider;
            evt.param2 = tool;
            MxMeetBusProvider.post(evt);
        }

        @Override
        public void onToolUndoChanged(AnnotationToolProvider provider, boolean isEnableUndo) {
            MeetAnnotationEvent evt = new MeetAnnotationEvent(MeetAnnotationEvent.Callback_onUndoRedoChanged);
            evt.param1 = provider;
            MxMeetBusProvider.post(evt);
        }

        @Override
        public void onToolRedoChanged(AnnotationToolProvider provider, boolean isEnableRedo) {
            MeetAnnotationEvent evt = new MeetAnnotationEvent(MeetAnnotationEvent.Callback_onUndoRedoChanged);
            evt.param1 = provider;
            MxMeetBusProvider.post(evt);
        }

    };

    /**
     * Both role events are posted with no payload; subscribers re-read roles through isHost,
     * isPresenter or getPresenter.
     */
    private OnRosterRoleChangedListener rosterRoleListener = new OnRosterRoleChangedListener() {

        @Override
        public void onPresenterChanged() {
            Log.d(tag, "onPresenterChanged isPresenter=" + isPresenter());
            MeetRosterEvent evt = new MeetRosterEvent(MeetRosterEvent.Callback_onPresenterChanged);
            MxMeetBusProvider.post(evt);
        }

        @Override
        public void onHostChanged() {
            Log.d(tag, "onHostChanged isHost=" + isHost());

            MeetRosterEvent evt = new MeetRosterEvent(MeetRosterEvent.Callback_onHostChanged);
            MxMeetBusProvider.post(evt);
        }
    };

    /**
     * Handed to every join call, so it also hears events that arrive before the join completes.
     */
    private OnSessionEventListener sessionEventListener = new OnSessionEventListener() {

        @Override
        public void onSessionStartReconnecting(MxSession session) {
            // Shows a cancel-only alert while reconnecting; cancelling leaves the meet locally,
            // which resets all state, then posts a meet-ended event.
            MXAlertDialog.showAlert(application.getApplicationContext(),
                    ApplicationDelegate.getString(R.string.Reconnecting), R.string.Cancel, new OnAlertDialogListener() {
                @Override
                public void onCancelled() {
                    leaveMeet(null);
                    MeetSelfEvent evt =
                            new MeetSelfEvent(MeetSelfEvent.Callback_onMeetEnded);
                    MxMeetBusProvider.post(evt);
                }
            });
        }

        @Override
        public void onSessionReconnected(MxSession session) {
            // Dismisses the reconnecting alert and tries joining screen share again through
            // checkToJoinScreenShare, which skips the presenter.
            MXAlertDialog.dismissAlertByListener(null);
            checkToJoinScreenShare();
        }

        @Override
        public void onSessionReconnectTimeout(MxSession session) {
            // Ordered as in the cancel path: state is reset by leaveMeet before the meet-ended
            // event is posted.
            leaveMeet(null);
            MeetSelfEvent evt = new MeetSelfEvent(MeetSelfEvent.Callback_onMeetEnded);
            MxMeetBusProvider.post(evt);
        }

        // The new status rides on the event's tag.
        @Override
        public void onRecordingStatusChanged(MxSession session, RecordingStatus status) {
            MeetRecordEvent evt = new MeetRecordEvent(MeetRecordEvent.Callback_onRecordingStatusUpdated);
            evt.setTag(status);
            MxMeetBusProvider.post(evt);
        }

        // Only the screen-share and file-presenting components lead to a join here; other
        // component types are ignored.
        public void onComponentStarted(MxSession session, ComponentType componentType) {
            if (componentType == ComponentType.ScreenShare) {
                checkToJoinScreenShare();
            } else if (componentType == ComponentType.FilePresenting) {
                checkToJoinFileShare(null);
            }
        }

        @Override
        public void onSessionEnded(MxSession session) {
            Log.d(tag, "onSessionEnded");

            // The meet-ended event is posted before resetMeetState runs.
            MeetSelfEvent evt = new MeetSelfEvent(MeetSelfEvent.Callback_onMeetEnded);
            MxMeetBusProvider.post(evt);

            resetMeetState();
        }

        @Override
        public void onParticipantJoined(MxSession session, Participant participant) {
            Log.d("mSessionEventsListener", "onRosterEnter RosterID=" + participant.getParticipantId());

            MeetRosterEvent evt = new MeetRosterEvent(MeetRosterEvent.Callback_onUserRosterEnter);
            evt.roster = (SessionRoster) participant;
            // The customer hook is told only about participants whose invite state is JOINED,
            // while the bus event is posted for every joining participant.
            if (MXUICustomizer.getOnParticipantStatusChangeListener() != null && evt.roster.getInvitedState() == InviteState.JOINED) {
                String binderId = getBinderObject() == null ? null : getBinderObject().getObjectId();
                String meetId = getMeetId();
                MXUICustomizer.getOnParticipantStatusChangeListener().onParticipantJoined(binderId, meetId, evt.roster.getUserId());
            }

            MxMeetBusProvider.post(evt);

            checkToJoinOrLeaveVideo();

            showJoinedToast((SessionRoster) participant);
        }

        @Override
        public void onParticipantUpdated(MxSession session, Participant participant) {
            Log.d("mSessionEventsListener", "onRosterUpdate RosterID="
                    + participant.getParticipantId() + ", the audio status is "
                    + participant.getVoipStatus());
            MeetRosterEvent evt = new MeetRosterEvent(MeetRosterEvent.Callback_onUserRosterUpdated);
            evt.roster = (SessionRoster) participant;
            MxMeetBusProvider.post(evt);

            checkToJoinOrLeaveVideo();
            
            if (getVideoScreenView() != null) {
                getVideoScreenView().updateRoleInfo((SessionRoster)participant);
            }
            
            // When this user has both VoIP and a call-in line, VoIP is dropped so audio goes
            // through one channel only. Example: joined VoIP, then dialled in by phone, so the
            // next self update sees both statuses set and leaves VoIP.
            if (participant.isMyself()
                    && participant.getVoipStatus() != VoipStatus.None
                    && participant.getCallInStatus() != CallInStatus.None) {
                leaveAudio();
            }

            showAudioStateToast((SessionRoster) participant);
        }

        @Override
        public void onParticipantLeft(MxSession session, Participant participant) {
            MeetRosterEvent evt = new MeetRosterEvent(MeetRosterEvent.Callback_onUserRosterLeft);
            evt.roster = (SessionRoster) participant;
            MxMeetBusProvider.post(evt);

            // As in onParticipantJoined, only participants with invite state JOINED reach the
            // customer hook; the bus event above is posted for everyone who leaves.
            if (MXUICustomizer.getOnParticipantStatusChangeListener() != null && evt.roster.getInvitedState() == InviteState.JOINED) {
                String binderId = getBinderObject() == null ? null : getBinderObject().getObjectId();
                String meetId = getMeetId();
                MXUICustomizer.getOnParticipantStatusChangeListener().onParticipantLeft(binderId, meetId, evt.roster.getUserId());
            }

            checkToJoinOrLeaveVideo();

            showLeftToast((SessionRoster) participant);
        }

    };

}
