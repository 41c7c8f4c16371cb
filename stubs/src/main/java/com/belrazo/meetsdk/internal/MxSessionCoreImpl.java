// Stand-in for the meet SDK's session core. One instance is one member's handle on a session kept by
// MxSessionManager: the roster (myself included), host and presenter, chat, recording status, mute
// states and which share is running. Audio, video and screen media are not carried.
package com.belrazo.meetsdk.internal;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.CameraCapture.VideoCaptureSource;
import com.belrazo.meetsdk.ChatMessage;
import com.belrazo.meetsdk.ChatProvider;
import com.belrazo.meetsdk.ChatProvider.OnChatEventListener;
import com.belrazo.meetsdk.FilePresentingProvider;
import com.belrazo.meetsdk.FilePresentingProvider.OnFilePresentingEventListener;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.Participant.CallInStatus;
import com.belrazo.meetsdk.Participant.VoipStatus;
import com.belrazo.meetsdk.ScreenShareProvider;
import com.belrazo.meetsdk.ScreenShareProvider.OnScreenShareEventListener;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.VideoProvider;
import com.belrazo.meetsdk.VoipProvider;
import com.belrazo.meetsdk.VoipProvider.OnVoipEventListener;
import com.belrazo.meetsdk.audio.AudioProviderImpl;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.fileshare.MxFilePresentingProvider;
import com.belrazo.meetsdk.screenshare.MxScreenShareProvider;
import com.belrazo.meetsdk.video.MxVideoProvider;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MxSessionCoreImpl implements MxSessionProvider {
    private static final String TAG = "MxSessionCoreImpl";
    private static final long TICK_MS = 60_000L;

    /** The state of one session, shared by the handles of its members. */
    static final class Session {
        final String id;
        final String topic;
        final String meetBinderId;
        final String originalBinderId;
        final long startTime = System.currentTimeMillis();
        String ownerUserId;
        final List<Roster> roster = new ArrayList<>();
        final List<MxSessionCoreImpl> members = new ArrayList<>();
        Roster host;
        Roster presenter;
        final List<Message> messages = new ArrayList<>();
        MxRecordingStatus recording = MxRecordingStatus.STOPPED;
        boolean autoRecord;
        ComponentType component;
        Roster sharer;
        final List<String> pages = new ArrayList<>();
        final List<Object> pageEntities = new ArrayList<>();
        final Map<Object, List<Object>> annotations = new HashMap<>();
        int currentPage = -1;
        int seq;
        Handler ticker;
        Runnable tick;

        Session(String id, MxSessionConfig config) {
            this.id = id;
            this.topic = config.topic;
            this.meetBinderId = config.meetBinderId;
            this.originalBinderId = config.originalBinderId;
            this.autoRecord = config.autoRecordEnabled;
        }
    }

    /** One roster entry: a member who joined, or someone invited who has not joined. */
    public static final class Roster {
        private final Session session;
        private final String id;
        private final String userId;
        private final String name;
        private final String email;
        private final long addedTime = System.currentTimeMillis();
        boolean joined;
        VoipStatus voipStatus = VoipStatus.None;
        boolean videoOn;
        VideoCaptureSource captureSource;

        Roster(Session session, String userId, String name, String email, boolean joined) {
            this.session = session;
            this.id = String.valueOf(++session.seq);
            this.userId = userId;
            this.name = name;
            this.email = email;
            this.joined = joined;
        }

        public String getParticipantId() {
            return id;
        }

        public String getUserId() {
            return userId;
        }

        public String getName() {
            return name;
        }

        public String getEmail() {
            return email;
        }

        public boolean isJoined() {
            return joined;
        }

        /** When the entry was added to the session: the join, or the invitation. */
        public long getAddedTime() {
            return addedTime;
        }

        public boolean isHost() {
            return session.host == this;
        }

        public boolean isPresenter() {
            return session.presenter == this;
        }

        public VoipStatus getVoipStatus() {
            return voipStatus;
        }

        public boolean isVideoOn() {
            return videoOn;
        }
    }

    /** One chat message of the session. */
    public static final class Message {
        private final Roster sender;
        private final String text;
        private final long createdTime;
        private final long sequence;

        Message(Roster sender, String text, long sequence) {
            this.sender = sender;
            this.text = text;
            this.sequence = sequence;
            this.createdTime = System.currentTimeMillis();
        }

        public Roster getSender() {
            return sender;
        }

        public String getText() {
            return text;
        }

        public long getCreatedTime() {
            return createdTime;
        }

        public long getSequence() {
            return sequence;
        }
    }

    /** The stand-in's own Participant, used when no EntityFactory is set. */
    private final class RosterParticipant implements Participant {
        final Roster roster;

        RosterParticipant(Roster roster) {
            this.roster = roster;
        }

        @Override
        public String getParticipantId() {
            return roster.id;
        }

        @Override
        public VoipStatus getVoipStatus() {
            return roster.voipStatus;
        }

        @Override
        public CallInStatus getCallInStatus() {
            return CallInStatus.None;
        }

        @Override
        public boolean isMyself() {
            return roster == me;
        }

        @Override
        public String toString() {
            return "Participant{" + roster.id + ", " + roster.name + "}";
        }
    }

    /** The stand-in's own ChatMessage, used when no EntityFactory is set. */
    private final class SimpleChatMessage implements ChatMessage {
        final Message message;

        SimpleChatMessage(Message message) {
            this.message = message;
        }

        @Override
        public Participant getSender() {
            return participant(message.sender);
        }

        @Override
        public String toString() {
            return message.text;
        }
    }

    private final class Chat implements ChatProvider {
        final OnChatEventListener listener;

        Chat(OnChatEventListener listener) {
            this.listener = listener;
        }

        @Override
        public List<ChatMessage> getMessages() {
            List<ChatMessage> list = new ArrayList<>();
            for (Message m : session.messages) {
                list.add(chatMessage(m));
            }
            return list;
        }

        @Override
        public void sendMessage(String text, ApiCallback<Void> callback) {
            if (!isJoined()) {
                fail(callback, SessionErrorImp.NO_SESSION, "Not in session");
                return;
            }
            if (TextUtils.isEmpty(text)) {
                fail(callback, SessionErrorImp.NOT_ALLOWED, "Empty message");
                return;
            }
            Message m = new Message(me, text, session.messages.size() + 1);
            session.messages.add(m);
            complete(callback, null);
            for (MxSessionCoreImpl member : members()) {
                if (member.chat != null && member.chat.listener != null) {
                    member.chat.listener.onReceiveMessages(member.chat,
                            new ArrayList<>(Collections.singletonList(member.chatMessage(m))));
                }
            }
        }
    }

    private final Session session;
    private final Roster me;
    private final OnSessionEventListener sessionListener;
    private final Map<Object, Object> views = new HashMap<>();
    private MxSessionEventListener stateListener;
    private OnRosterRoleChangedListener roleListener;
    private Chat chat;
    private AudioProviderImpl voip;
    private MxVideoProvider video;
    private MxScreenShareProvider screenShare;
    private MxFilePresentingProvider filePresenting;

    private MxSessionCoreImpl(Session session, Roster me, OnSessionEventListener listener) {
        this.session = session;
        this.me = me;
        this.sessionListener = listener;
    }

    static MxSessionCoreImpl join(Session session, String userId, String name, OnSessionEventListener listener) {
        Roster me = null;
        // An invited entry of the same user becomes the joined entry.
        for (Roster r : session.roster) {
            if (!r.joined && userId != null && userId.equals(r.userId)) {
                me = r;
                break;
            }
        }
        boolean wasInvited = me != null;
        if (me == null) {
            me = new Roster(session, userId, name, null, true);
            session.roster.add(me);
        }
        me.joined = true;
        MxSessionCoreImpl core = new MxSessionCoreImpl(session, me, listener);
        boolean first = session.members.isEmpty();
        if (session.ownerUserId == null) {
            session.ownerUserId = userId;
        }
        if (session.host == null || !session.host.joined) {
            session.host = me;
        }
        if (session.presenter == null || !session.presenter.joined) {
            session.presenter = session.host;
        }
        session.members.add(core);
        for (MxSessionCoreImpl m : core.others()) {
            if (m.sessionListener != null) {
                if (wasInvited) {
                    m.sessionListener.onParticipantUpdated(m, m.participant(me));
                } else {
                    m.sessionListener.onParticipantJoined(m, m.participant(me));
                }
            }
        }
        if (first && session.autoRecord && session.recording == MxRecordingStatus.STOPPED) {
            session.recording = MxRecordingStatus.STARTED;
        }
        core.startTicking();
        return core;
    }

    // ---- listeners and identity

    public void setMxSessionEventListener(MxSessionEventListener listener) {
        stateListener = listener;
    }

    public void setOnRosterRoleChangedListener(OnRosterRoleChangedListener listener) {
        roleListener = listener;
    }

    public String getSessionId() {
        return session.id;
    }

    public String getTopic() {
        return session.topic;
    }

    public String getMeetBinderId() {
        return session.meetBinderId;
    }

    public String getOriginalBinderId() {
        return session.originalBinderId;
    }

    public void postServerLog(String tag, String message) {
        MxLogger.d(TAG, "[" + session.id + "] " + tag + ": " + message);
    }

    public boolean isHost() {
        return session.host == me;
    }

    /** A flexible session lets every member present; this stand-in's sessions are not flexible. */
    public boolean isFlexible() {
        return false;
    }

    public boolean isPresenter() {
        return session.presenter == me;
    }

    public boolean isAttendee() {
        return !isHost() && !isPresenter();
    }

    @SuppressWarnings("unchecked")
    public <T extends Participant> T getPresenter() {
        return session.presenter == null ? null : (T) participant(session.presenter);
    }

    public Participant getMyself() {
        return participant(me);
    }

    public List<Participant> getParticipants() {
        List<Participant> list = new ArrayList<>();
        for (Roster r : session.roster) {
            list.add(participant(r));
        }
        return list;
    }

    public void reclaimHost(ApiCallback<Void> callback) {
        if (!isJoined()) {
            fail(callback, SessionErrorImp.NO_SESSION, "Not in session");
            return;
        }
        if (me.userId == null || !me.userId.equals(session.ownerUserId)) {
            fail(callback, SessionErrorImp.NOT_ALLOWED, "Only the meet owner can reclaim host");
            return;
        }
        changeHost(me);
        complete(callback, null);
    }

    public void setHostTo(Participant participant) {
        Roster r = roster(participant);
        if (!isHost() || r == null || !r.joined) {
            MxLogger.w(TAG, "setHostTo refused: not host or participant not joined");
            return;
        }
        changeHost(r);
    }

    public void setPresenterTo(Participant participant) {
        Roster r = roster(participant);
        if ((!isHost() && !isPresenter()) || r == null || !r.joined) {
            MxLogger.w(TAG, "setPresenterTo refused: not host/presenter or participant not joined");
            return;
        }
        changePresenter(r);
    }

    /** Answers the app's callback with onCompleted(null) when both belong to the same user, else onError. */
    public void IsSameUser(Participant one, Participant two, Object callback) {
        Roster a = roster(one);
        Roster b = roster(two);
        if (a != null && b != null && a.userId != null && a.userId.equals(b.userId)) {
            invoke(callback, "onCompleted", new Class<?>[] {Object.class}, (Object) null);
        } else {
            invoke(callback, "onError", new Class<?>[] {int.class, String.class},
                    SessionErrorImp.NOT_FOUND, "Not the same user");
        }
    }

    // ---- recording

    public boolean isOtherVideoStarted() {
        for (Roster r : session.roster) {
            if (r != me && r.joined && r.videoOn) {
                return true;
            }
        }
        return false;
    }

    public MxRecordingStatus getMxRecordingStatus() {
        return session.recording;
    }

    public RecordingStatus getRecordingStatus() {
        switch (session.recording) {
            case STARTED:
            case RESUMED:
                return RecordingStatus.Started;
            case PAUSED:
                return RecordingStatus.Paused;
            default:
                return RecordingStatus.None;
        }
    }

    public void startRecording(ApiCallback<Void> callback) {
        changeRecording(MxRecordingStatus.STOPPED, MxRecordingStatus.STARTED, callback);
    }

    public void resumeRecording(ApiCallback<Void> callback) {
        changeRecording(MxRecordingStatus.PAUSED, MxRecordingStatus.RESUMED, callback);
    }

    public void pauseRecording(ApiCallback<Void> callback) {
        if (session.recording == MxRecordingStatus.STARTED) {
            changeRecording(MxRecordingStatus.STARTED, MxRecordingStatus.PAUSED, callback);
        } else {
            changeRecording(MxRecordingStatus.RESUMED, MxRecordingStatus.PAUSED, callback);
        }
    }

    public void stopRecording(ApiCallback<Void> callback) {
        changeRecording(session.recording == MxRecordingStatus.STOPPED ? null : session.recording,
                MxRecordingStatus.STOPPED, callback);
    }

    private void changeRecording(MxRecordingStatus from, MxRecordingStatus to, ApiCallback<Void> callback) {
        if (!isJoined()) {
            fail(callback, SessionErrorImp.NO_SESSION, "Not in session");
            return;
        }
        if (isAttendee()) {
            fail(callback, SessionErrorImp.NOT_ALLOWED, "Only host or presenter can record");
            return;
        }
        if (session.recording != from) {
            fail(callback, SessionErrorImp.NOT_ALLOWED, "Recording is " + session.recording);
            return;
        }
        session.recording = to;
        complete(callback, null);
        for (MxSessionCoreImpl m : members()) {
            if (m.sessionListener != null) {
                m.sessionListener.onRecordingStatusChanged(m, getRecordingStatus());
            }
        }
    }

    /** The recording has no media in this stand-in, so there is never a recording to view. */
    public void fetchMeetRecordingPublicViewUrl(Object callback) {
        invoke(callback, "onRequestPublicViewUrlFailed", new Class<?>[] {int.class, String.class},
                SessionErrorImp.NOT_FOUND, "No recording");
    }

    // ---- joining and leaving

    public void inviteToMeet(List<String> emails, List<String> userIds, List<String> uniqueIds, List<String> teamIds,
            Map<String, List<String>> orgIds, String message, ApiCallback<Void> callback) {
        if (!isJoined()) {
            fail(callback, SessionErrorImp.NO_SESSION, "Not in session");
            return;
        }
        List<Roster> added = new ArrayList<>();
        if (userIds != null) {
            for (String userId : userIds) {
                if (!TextUtils.isEmpty(userId) && findByUser(userId) == null) {
                    added.add(new Roster(session, userId, null, null, false));
                }
            }
        }
        if (emails != null) {
            for (String email : emails) {
                if (!TextUtils.isEmpty(email) && findByEmail(email) == null) {
                    added.add(new Roster(session, null, null, email, false));
                }
            }
        }
        session.roster.addAll(added);
        complete(callback, null);
        for (Roster r : added) {
            for (MxSessionCoreImpl m : members()) {
                if (m.sessionListener != null) {
                    m.sessionListener.onParticipantJoined(m, m.participant(r));
                }
            }
        }
    }

    public void joinAudioWithVoip(boolean muted, OnVoipEventListener listener, ApiCallback<VoipProvider> callback) {
        if (!isJoined()) {
            fail(callback, SessionErrorImp.NO_SESSION, "Not in session");
            return;
        }
        voip = new AudioProviderImpl(this, listener);
        complete(callback, voip);
        setMyVoipStatus(muted ? VoipStatus.Mute : VoipStatus.Unmute);
    }

    public void joinChat(OnChatEventListener listener, ApiCallback<ChatProvider> callback) {
        if (!isJoined()) {
            fail(callback, SessionErrorImp.NO_SESSION, "Not in session");
            return;
        }
        chat = new Chat(listener);
        complete(callback, chat);
    }

    public void joinVideo(ViewGroup view, ApiCallback<VideoProvider> callback) {
        if (!isJoined()) {
            fail(callback, SessionErrorImp.NO_SESSION, "Not in session");
            return;
        }
        VideoProvider.OnVideoEventListener listener =
                view instanceof VideoProvider.OnVideoEventListener ? (VideoProvider.OnVideoEventListener) view : null;
        video = new MxVideoProvider(this, listener);
        complete(callback, video);
        for (Roster r : session.roster) {
            if (r.joined && r.videoOn) {
                video.onTrackAdded(r);
            }
        }
    }

    public void forceEndSession(ApiCallback<Void> callback) {
        if (!isJoined()) {
            fail(callback, SessionErrorImp.NO_SESSION, "Not in session");
            return;
        }
        if (!isHost()) {
            fail(callback, SessionErrorImp.NOT_ALLOWED, "Only the host can end the meet");
            return;
        }
        List<MxSessionCoreImpl> others = others();
        endSession();
        complete(callback, null);
        for (MxSessionCoreImpl m : others) {
            if (m.sessionListener != null) {
                m.sessionListener.onSessionEnded(m);
            }
        }
    }

    public void quitSession(ApiCallback<Void> callback) {
        if (!isJoined()) {
            fail(callback, SessionErrorImp.ALREADY_LEFT, "Already left");
            return;
        }
        if (session.sharer == me) {
            endComponent(this);
        }
        session.members.remove(this);
        session.roster.remove(me);
        clearProviders();
        if (session.members.isEmpty()) {
            me.joined = false;
            endSession();
            complete(callback, null);
            return;
        }
        boolean hostChanged = session.host == me;
        boolean presenterChanged = session.presenter == me;
        if (hostChanged) {
            session.host = session.members.get(0).me;
        }
        if (presenterChanged) {
            session.presenter = session.host;
        }
        complete(callback, null);
        for (MxSessionCoreImpl m : members()) {
            if (m.sessionListener != null) {
                m.sessionListener.onParticipantLeft(m, m.participant(me));
            }
            if (hostChanged && m.roleListener != null) {
                m.roleListener.onHostChanged();
            }
            if (presenterChanged && m.roleListener != null) {
                m.roleListener.onPresenterChanged();
            }
        }
        // the others heard of a member who had joined
        me.joined = false;
    }

    // ---- session data

    public boolean isComponentStarted(ComponentType type) {
        return session.component == type;
    }

    @SuppressWarnings("unchecked")
    public <T> T getUserBinder() {
        MxSessionManager.EntityFactory f = MxSessionManager.getInstance().getEntityFactory();
        return f == null ? null : (T) f.getUserBinder(this);
    }

    @SuppressWarnings("unchecked")
    public <T> T getBinderObject() {
        MxSessionManager.EntityFactory f = MxSessionManager.getInstance().getEntityFactory();
        return f == null ? null : (T) f.getBinderObject(this);
    }

    /**
     * The dial-in numbers that the system property "meetsdk.callin.numbers" names, as
     * "location=number" entries separated by ";"; none when it is not set.
     */
    public List<PhoneNumberInfo> getTelephonyCallinNumbers() {
        List<PhoneNumberInfo> numbers = new ArrayList<>();
        for (String entry : System.getProperty("meetsdk.callin.numbers", "").split(";")) {
            int eq = entry.indexOf('=');
            if (eq > 0 && !entry.substring(eq + 1).trim().isEmpty()) {
                PhoneNumberInfo info = new PhoneNumberInfo();
                info.location = entry.substring(0, eq).trim();
                info.number = entry.substring(eq + 1).trim();
                numbers.add(info);
            }
        }
        return numbers;
    }

    /** Pages kept in the meet binder can be saved into another binder. */
    public boolean hasFilesToSave() {
        return !getAllPages().isEmpty();
    }

    public boolean isAudioConfReady() {
        return isJoined();
    }

    public void muteAllPeers(ApiCallback<Void> callback) {
        List<Roster> peers = new ArrayList<>();
        for (Roster r : session.roster) {
            if (r != me) {
                peers.add(r);
            }
        }
        setPeersVoip(peers, VoipStatus.Unmute, VoipStatus.Mute, callback);
    }

    public void mutePeers(List<Participant> peers, ApiCallback<Void> callback) {
        setPeersVoip(rosters(peers), VoipStatus.Unmute, VoipStatus.Mute, callback);
    }

    public void unmutePeers(List<Participant> peers, ApiCallback<Void> callback) {
        setPeersVoip(rosters(peers), VoipStatus.Mute, VoipStatus.Unmute, callback);
    }

    private void setPeersVoip(List<Roster> peers, VoipStatus from, VoipStatus to, ApiCallback<Void> callback) {
        if (!isJoined()) {
            fail(callback, SessionErrorImp.NO_SESSION, "Not in session");
            return;
        }
        if (isAttendee()) {
            fail(callback, SessionErrorImp.NOT_ALLOWED, "Only host or presenter can mute others");
            return;
        }
        List<Roster> changed = new ArrayList<>();
        for (Roster r : peers) {
            if (r.joined && r.voipStatus == from) {
                r.voipStatus = to;
                changed.add(r);
            }
        }
        complete(callback, null);
        for (Roster r : changed) {
            notifyUpdated(r);
        }
    }

    /** The shared pages as the app's entities (those kept in the meet binder). */
    @SuppressWarnings("unchecked")
    public <T> List<T> getAllPages() {
        List<T> list = new ArrayList<>();
        for (Object page : session.pageEntities) {
            if (page != null) {
                list.add((T) page);
            }
        }
        return list;
    }

    /** No screen is captured, so there is no monitor image. */
    public Bitmap getMonitorBitmap() {
        return null;
    }

    /** The page being shown, as the app's entity; null when none or not kept in a meet binder. */
    @SuppressWarnings("unchecked")
    public <T> T getSharingPage() {
        int i = session.currentPage;
        return i < 0 || i >= session.pageEntities.size() ? null : (T) session.pageEntities.get(i);
    }

    // ---- sharing

    public void startScreenShare(OnScreenShareEventListener listener, ApiCallback<ScreenShareProvider> callback) {
        if (!isJoined()) {
            fail(callback, SessionErrorImp.NO_SESSION, "Not in session");
            return;
        }
        if (!isPresenter()) {
            fail(callback, SessionErrorImp.NOT_ALLOWED, "Only the presenter can share");
            return;
        }
        if (session.component != null) {
            fail(callback, SessionErrorImp.ALREADY_SHARING, "Sharing is in progress");
            return;
        }
        session.component = ComponentType.ScreenShare;
        session.sharer = me;
        screenShare = new MxScreenShareProvider(this, listener, true);
        complete(callback, screenShare);
        notifyComponentStarted(ComponentType.ScreenShare);
    }

    public void joinScreenShare(OnScreenShareEventListener listener, ApiCallback<ScreenShareProvider> callback) {
        if (!isJoined()) {
            fail(callback, SessionErrorImp.NO_SESSION, "Not in session");
            return;
        }
        if (session.component != ComponentType.ScreenShare) {
            fail(callback, SessionErrorImp.NOT_FOUND, "No screen share");
            return;
        }
        screenShare = new MxScreenShareProvider(this, listener, session.sharer == me);
        complete(callback, screenShare);
    }

    public MxScreenShareProvider getScreenShareProvider() {
        return screenShare;
    }

    public void joinFilePresenting(OnFilePresentingEventListener listener, ApiCallback<FilePresentingProvider> callback) {
        if (!isJoined()) {
            fail(callback, SessionErrorImp.NO_SESSION, "Not in session");
            return;
        }
        if (session.component == ComponentType.ScreenShare) {
            fail(callback, SessionErrorImp.ALREADY_SHARING, "Screen share is in progress");
            return;
        }
        filePresenting = new MxFilePresentingProvider(this, listener);
        complete(callback, filePresenting);
    }

    // ---- used by the providers of this stand-in

    /** Sets my VoIP state (None when leaving audio) and tells every member. */
    public void setMyVoipStatus(VoipStatus status) {
        if (me.voipStatus == status) {
            return;
        }
        me.voipStatus = status;
        if (status == VoipStatus.None) {
            voip = null;
        }
        notifyUpdated(me);
    }

    /** Switches my camera on or off and tells every member's video provider. */
    public void setMyVideo(boolean on, VideoCaptureSource source) {
        boolean changed = me.videoOn != on;
        me.videoOn = on;
        me.captureSource = on ? source : me.captureSource;
        if (!changed) {
            return;
        }
        for (MxSessionCoreImpl m : members()) {
            if (m.video != null) {
                if (on) {
                    m.video.onTrackAdded(me);
                } else {
                    m.video.onTrackRemoved(me);
                }
            }
        }
        notifyUpdated(me);
    }

    public VideoCaptureSource getMyCaptureSource() {
        return me.captureSource;
    }

    /** My video provider was quit: my camera goes off. */
    public void onVideoQuit(MxVideoProvider provider) {
        if (video == provider) {
            setMyVideo(false, null);
            video = null;
        }
    }

    /** Presenter only: ends the running share for every member. */
    public SessionError endShare(ComponentType type) {
        if (session.component != type) {
            return SessionErrorImp.getError(SessionErrorImp.ALREADY_LEFT, "Not sharing");
        }
        if (!isPresenter() && !isHost() && session.sharer != me) {
            return SessionErrorImp.getError(SessionErrorImp.NOT_ALLOWED, "Only the presenter can end sharing");
        }
        endComponent(this);
        return null;
    }

    /** Leaves my side of a share; the sharer leaving ends it for everyone. */
    public SessionError quitShare(ComponentType type) {
        if (type == ComponentType.ScreenShare) {
            screenShare = null;
        } else {
            filePresenting = null;
        }
        if (session.component != type) {
            return SessionErrorImp.getError(SessionErrorImp.ALREADY_LEFT, "Not sharing");
        }
        if (session.sharer == me) {
            endComponent(this);
        }
        return null;
    }

    /** The screen share was paused or resumed by the sharer; viewers are told. */
    public void onScreenSharePausedChanged(boolean paused) {
        for (MxSessionCoreImpl m : others()) {
            if (m.screenShare != null) {
                m.screenShare.onPausedChanged(paused);
            }
        }
    }

    /**
     * Adds a shared page (with a null name, shows the pages shared before); the first one starts
     * file presenting for the session.
     */
    public SessionError addSharedPage(String name) {
        if (!isJoined()) {
            return SessionErrorImp.getError(SessionErrorImp.NO_SESSION, "Not in session");
        }
        if (!isPresenter()) {
            return SessionErrorImp.getError(SessionErrorImp.NOT_ALLOWED, "Only the presenter can share");
        }
        if (session.component == ComponentType.ScreenShare) {
            return SessionErrorImp.getError(SessionErrorImp.ALREADY_SHARING, "Screen share is in progress");
        }
        if (name == null && session.pages.isEmpty()) {
            return SessionErrorImp.getError(SessionErrorImp.NOT_FOUND, "No pages shared before");
        }
        boolean started = session.component == null;
        session.component = ComponentType.FilePresenting;
        session.sharer = me;
        if (name != null) {
            MxSessionManager.EntityFactory f = MxSessionManager.getInstance().getEntityFactory();
            session.pages.add(name);
            session.pageEntities.add(f == null ? null : f.createPage(this, name));
        }
        session.currentPage = session.pages.size() - 1;
        if (started) {
            notifyComponentStarted(ComponentType.FilePresenting);
        }
        notifyPageSwitched();
        return null;
    }

    /** The annotations of a shared page: one list for every member. */
    public List<Object> pageAnnotations(Object page) {
        if (!session.annotations.containsKey(page)) {
            session.annotations.put(page, new ArrayList<>());
        }
        return session.annotations.get(page);
    }

    /** The annotations changed: every other member's file presenting is told, after the call returns. */
    public void notifyAnnotationsChanged() {
        for (MxSessionCoreImpl m : others()) {
            MxFilePresentingProvider p = m.filePresenting;
            if (p != null) {
                new Handler(Looper.getMainLooper()).post(p::onAnnotationsChanged);
            }
        }
    }

    /** Removes the page being shown. */
    public SessionError deleteCurrentPage() {
        if (!isPresenter()) {
            return SessionErrorImp.getError(SessionErrorImp.NOT_ALLOWED, "Only the presenter can delete pages");
        }
        if (session.component != ComponentType.FilePresenting || session.currentPage < 0) {
            return SessionErrorImp.getError(SessionErrorImp.NOT_FOUND, "No page");
        }
        session.pages.remove(session.currentPage);
        session.pageEntities.remove(session.currentPage);
        session.currentPage = Math.min(session.currentPage, session.pages.size() - 1);
        notifyPageSwitched();
        return null;
    }

    public Participant participant(Roster r) {
        if (r == null) {
            return null;
        }
        Object v = views.get(r);
        if (v == null) {
            MxSessionManager.EntityFactory f = MxSessionManager.getInstance().getEntityFactory();
            v = f != null ? f.createParticipant(this, r) : new RosterParticipant(r);
            views.put(r, v);
        }
        return (Participant) v;
    }

    ChatMessage chatMessage(Message m) {
        Object v = views.get(m);
        if (v == null) {
            MxSessionManager.EntityFactory f = MxSessionManager.getInstance().getEntityFactory();
            v = f != null ? f.createChatMessage(this, m) : new SimpleChatMessage(m);
            views.put(m, v);
        }
        return (ChatMessage) v;
    }

    /** The roster entry behind a participant given by the app (one of this session's participants). */
    public Roster roster(Participant p) {
        if (p == null) {
            return null;
        }
        for (Map.Entry<Object, Object> e : views.entrySet()) {
            if (e.getValue() == p && e.getKey() instanceof Roster) {
                return (Roster) e.getKey();
            }
        }
        for (Roster r : session.roster) {
            if (r.id.equals(p.getParticipantId())) {
                return r;
            }
        }
        return null;
    }

    // ---- internals

    private boolean isJoined() {
        return me.joined && session.members.contains(this);
    }

    private List<MxSessionCoreImpl> members() {
        return new ArrayList<>(session.members);
    }

    private List<MxSessionCoreImpl> others() {
        List<MxSessionCoreImpl> list = members();
        list.remove(this);
        return list;
    }

    private List<Roster> rosters(List<Participant> peers) {
        List<Roster> list = new ArrayList<>();
        if (peers != null) {
            for (Participant p : peers) {
                Roster r = roster(p);
                if (r != null) {
                    list.add(r);
                }
            }
        }
        return list;
    }

    private Roster findByUser(String userId) {
        for (Roster r : session.roster) {
            if (userId.equals(r.userId)) {
                return r;
            }
        }
        return null;
    }

    private Roster findByEmail(String email) {
        for (Roster r : session.roster) {
            if (email.equalsIgnoreCase(r.email)) {
                return r;
            }
        }
        return null;
    }

    private void changeHost(Roster r) {
        Roster old = session.host;
        if (old == r) {
            return;
        }
        session.host = r;
        for (MxSessionCoreImpl m : members()) {
            if (m.roleListener != null) {
                m.roleListener.onHostChanged();
            }
        }
        if (old != null) {
            notifyUpdated(old);
        }
        notifyUpdated(r);
    }

    private void changePresenter(Roster r) {
        Roster old = session.presenter;
        if (old == r) {
            return;
        }
        // A share belongs to its presenter: it ends when the presenter changes.
        if (session.sharer == old && session.component != null) {
            endComponent(null);
        }
        session.presenter = r;
        for (MxSessionCoreImpl m : members()) {
            if (m.roleListener != null) {
                m.roleListener.onPresenterChanged();
            }
        }
        if (old != null) {
            notifyUpdated(old);
        }
        notifyUpdated(r);
    }

    private void notifyUpdated(Roster r) {
        for (MxSessionCoreImpl m : members()) {
            if (m.sessionListener != null) {
                m.sessionListener.onParticipantUpdated(m, m.participant(r));
            }
        }
    }

    private void notifyComponentStarted(ComponentType type) {
        for (MxSessionCoreImpl m : others()) {
            if (m.sessionListener != null) {
                m.sessionListener.onComponentStarted(m, type);
            }
        }
    }

    private void notifyPageSwitched() {
        for (MxSessionCoreImpl m : members()) {
            if (m.filePresenting != null) {
                m.filePresenting.onSharingPageSwitched();
            }
        }
    }

    /** Ends the running share; every member's share provider is told, except the one of {@code except}. */
    private void endComponent(MxSessionCoreImpl except) {
        ComponentType type = session.component;
        session.component = null;
        session.sharer = null;
        session.currentPage = -1;
        for (MxSessionCoreImpl m : members()) {
            if (type == ComponentType.ScreenShare && m.screenShare != null) {
                MxScreenShareProvider p = m.screenShare;
                m.screenShare = null;
                if (m != except) {
                    p.onStopped();
                }
            } else if (type == ComponentType.FilePresenting && m.filePresenting != null) {
                MxFilePresentingProvider p = m.filePresenting;
                m.filePresenting = null;
                if (m != except) {
                    p.onStopped();
                }
            }
        }
    }

    private void endSession() {
        stopTicking();
        for (MxSessionCoreImpl m : members()) {
            m.me.joined = false;
            m.clearProviders();
        }
        session.members.clear();
        MxSessionManager.getInstance().remove(session);
    }

    private void clearProviders() {
        chat = null;
        voip = null;
        video = null;
        screenShare = null;
        filePresenting = null;
    }

    /** Reports the session as up to date once joined, then the elapsed time every minute. */
    private void startTicking() {
        Looper looper = Looper.getMainLooper();
        if (looper == null) {
            return;
        }
        Handler handler = new Handler(looper);
        handler.post(() -> {
            if (isJoined() && stateListener != null) {
                stateListener.onSessionUpToDate(this);
            }
        });
        if (session.ticker != null) {
            return;
        }
        session.ticker = handler;
        session.tick = new Runnable() {
            @Override
            public void run() {
                long elapsed = (System.currentTimeMillis() - session.startTime) / 1000L;
                for (MxSessionCoreImpl m : members()) {
                    if (m.stateListener != null) {
                        m.stateListener.onSessionTimeElapsed(m, elapsed);
                    }
                }
                if (session.ticker != null) {
                    session.ticker.postDelayed(this, TICK_MS);
                }
            }
        };
        handler.postDelayed(session.tick, TICK_MS);
    }

    private void stopTicking() {
        if (session.ticker != null) {
            session.ticker.removeCallbacks(session.tick);
            session.ticker = null;
        }
    }

    private static <T> void complete(ApiCallback<T> callback, T result) {
        if (callback != null) {
            callback.onCompleted(result);
        }
    }

    private static void fail(ApiCallback<?> callback, int code, String message) {
        if (callback != null) {
            callback.onFailed(SessionErrorImp.getError(code, message));
        }
    }

    /** Calls a method of a callback of the app's own type (the stand-in cannot name that type). */
    private static void invoke(Object callback, String name, Class<?>[] types, Object... args) {
        if (callback == null) {
            return;
        }
        try {
            for (Method m : callback.getClass().getMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == types.length) {
                    Class<?>[] p = m.getParameterTypes();
                    boolean ok = true;
                    for (int i = 0; i < p.length; i++) {
                        ok &= types[i] == Object.class ? !p[i].isPrimitive() : p[i] == types[i];
                    }
                    if (ok) {
                        m.setAccessible(true);
                        m.invoke(callback, args);
                        return;
                    }
                }
            }
            MxLogger.e(TAG, "callback has no " + name);
        } catch (java.lang.reflect.InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
