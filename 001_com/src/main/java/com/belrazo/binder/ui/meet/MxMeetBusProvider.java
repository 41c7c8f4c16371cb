/*
 * Provides one process-wide Otto event bus for meeting callbacks, along with the event classes
 * posted on it. A producer builds one of the nested event types with one of that type's id
 * constants, fills its public param fields, and calls post. Subscribers register once and receive
 * events in Subscribe-annotated methods, where they switch on getId. Otto routes by the event's
 * class, so each id constant only has to be distinct within its own event class. The static bus
 * and the targets list are shared by every caller.
 */
package com.belrazo.binder.ui.meet;

import com.belrazo.binder.model.entity.SessionRoster;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.ArrayList;

public final class MxMeetBusProvider {
    /**
     * ThreadEnforcer.ANY lets post, register and unregister be called from any thread, and Otto
     * runs the handlers synchronously on the thread that posts.
     */
    private static final Bus bus = new Bus(ThreadEnforcer.ANY);
    /**
     * Holds every object currently registered, compared with equals, so that register and
     * unregister can skip repeated calls.
     */
    private static ArrayList<Object> targets = new ArrayList<Object>();

    private MxMeetBusProvider() {
        // No instances.
    }

    private static Bus getBus() {
        return bus;
    }

    /**
     * Delivers evt to every registered handler whose parameter type matches evt's class, and does
     * so before returning. The payload object is handed over as is.
     */
    public static void post(Object evt) {
        getBus().post(evt);
    }

    /**
     * A second register of the same target is skipped, so its handlers are never subscribed twice.
     * Call unregister before the target is discarded, because both the list and the bus keep a
     * reference to it until then.
     */
    public static void register(Object target) {
        if (targets.indexOf(target) == -1) {
            getBus().register(target);
            targets.add(target);
        }
    }

    /**
     * Unregistering an object that was never registered, or was already removed, does nothing
     * here. Without this check the bus would reject the call with an exception.
     */
    public static void unregister(Object target) {
        if (targets.indexOf(target) != -1) {
            getBus().unregister(target);
            targets.remove(target);
        }
    }

    /**
     * Base class of the events posted on the bus
     */
    private static class MeetEvent {
        /**
         * Tells which callback within the concrete event class this event carries. It is set only
         * through the constructor.
         */
        private int eventId;
        /**
         * Optional extra value attached by the poster. This class never reads it.
         */
        private Object tag;

        public void setTag(Object t) {
            tag = t;
        }

        public Object getTag() {
            return tag;
        }

        public int getId() {
            return eventId;
        }

        protected MeetEvent(int id) {
            eventId = id;
        }
    }

    /**
     * Roster callbacks. The poster fills roster and param1 as each callback id needs.
     */
    public static class MeetRosterEvent extends MeetEvent {

        public static final int Callback_onUserRosterEnter = 1025;
        public static final int Callback_onUserRosterUpdated = 1026;
        public static final int Callback_onUserRosterLeft = 1027;
        public static final int Callback_onPresenterChanged = 1028;
        public static final int Callback_onSetMyAudioIcon = 1029;
        public static final int Callback_onRequireToJoinVideo = 1030;
        public static final int Callback_onRequireToLeaveVideo = 1031;
        public static final int Callback_onMyVideoStatus = 1032;
        public static final int Callback_onVideoJoinStatus = 1033;
        public static final int Callback_onHostChanged = 1034;
        public static final int Callback_onReclaimHostSuccess = 1035;
        public static final int Callback_onReclaimHostFailed = 1036;

        public SessionRoster roster;
        public Object param1;

        public MeetRosterEvent(int id) {
            super(id);
        }
    }

    /**
     * Events about the user's own meeting lifecycle, carrying up to two untyped payload values.
     */
    public static class MeetSelfEvent extends MeetEvent {

        public static final int Callback_onMeetEnded = 0x0101;
        public static final int Callback_onMeetJoined = 0x0102;
        public static final int Callback_onMeetStarted = 0x0103;
        public static final int Callback_onSetMeetInfo = 0x0104;
        public static final int Callback_onSaveMeetBinder = 0x0105;
        public static final int Callback_onMeetStartedFailed = 0x0106;

        public Object param1;
        public Object param2;

        public MeetSelfEvent(int id) {
            super(id);
        }
    }

    /**
     * Sharing callbacks carry up to four untyped payloads. Which of param1 to param4 are set, and
     * their types, depend on the id.
     */
    public static class MeetShareEvent extends MeetEvent {

        public static final int Callback_onAutoStartDesktopShare = 0x0201;
        public static final int Callback_onPageSwitched = 0x0202;
        public static final int Callback_onLaserPointerMoved = 0x0203;
        public static final int Callback_onLaserPointerCleared = 0x0204;
        public static final int Callback_onFileShareStarted = 0x0205;
        public static final int Callback_onFileShareStopped = 0x0206;
        public static final int Callback_onScreenShareStarted = 0x0207;
        public static final int Callback_onScreenShareStopped = 0x0208;
        public static final int Callback_onFileSharePickImage = 0x0209;
        public static final int Callback_onFileShareEditSignature = 0x020A;
        public static final int Callback_onFileShareShowContextMenu = 0x020B;
        public static final int Callback_onFileShareHideContextMenu = 0x020C;
        public static final int Callback_onCreateBubble = 0x020D;
        public static final int Callback_onEditBubble = 0x020E;
        public static final int Callback_onShowBubbleIndicator = 0x020F;

        public Object param1;
        public Object param2;
        public Object param3;
        public Object param4;

        public MeetShareEvent(int id) {
            super(id);
        }
    }

    /**
     * The constructor is protected, so these events can only be created from this package or from
     * a subclass.
     */
    public static class MeetAnnotationEvent extends MeetEvent {

        public static final int Callback_onToolChanged = 0x0901;
        public static final int Callback_onUndoRedoChanged = 0x0902;

        public Object param1;
        public Object param2;

        protected MeetAnnotationEvent(int id) {
            super(id);
        }
    }

    public static class MeetBoardEvent extends MeetEvent {

        public static final int Callback_boardPageCreated = 0x0301;
        public static final int Callback_boardPageUpdated = 0x0302;
        public static final int Callback_boardPageDeleted = 0x0303;
        public static final int Callback_boardPageOrderUpdated = 0x0304;
        public static final int Callback_onBoardRequestSuccess = 0x0305;
        public static final int Callback_onBoardRequestFailed = 0x0306;
        public static final int Callback_onBoardPageCopyRequestSuccess = 0x0307;
        public static final int Callback_onBoardPageCopyRequestFailed = 0x0308;
        public static final int Callback_onResourceUploadExceedMonthlyLimitation = 0x0309;
        public static final int Callback_onBoardCommentCreate = 0x030a;
        public static final int Callback_onBoardCommentUpdate = 0x030b;
        public static final int Callback_onBoardCommentDelete = 0x030c;
        public static final int Callback_onConvertUploadFailed = 0x030d;
        public static final int Callback_onConvertSuccess = 0x030e;
        public static final int Callback_onConvertFailed = 0x030f;
        public static final int Callback_onConvertUploadProgress = 0x0310;
        public static final int Callback_onConvertUploadCompleted = 0x0311;
        public static final int Callback_onConvertProgress = 0x0312;
        public static final int Callback_boardPageUpdatedWithPageGroup = 0x0313;

        public Object param1;
        public Object param2;

        public MeetBoardEvent(int id) {
            super(id);
        }
    }

    /**
     * For the three ids shown, subscribers read param1 as a list of chat messages.
     */
    public static class MeetChatEvent extends MeetEvent {

        public static final int Callback_onMessagesCreated = 0x080A;
        public static final int Callback_onMessagesUpdated = 0x080B;
        public static final int Callback_onMessagesDeleted = 0x080C;

        public Object param1;
        public Object param2;

        public MeetChatEvent(int id) {
            super(id);
        }
    }

    /**
     * Recording, SDK session, audio and participant events have no payload fields of their own,
     * only the id and the inherited tag.
     */
    public static class MeetRecordEvent extends MeetEvent {

        public static final int Callback_onRecordingStatusUpdated = 0x0501;

        public MeetRecordEvent(int id) {
            super(id);
        }
    }

    public static class SDKSessionEvent extends MeetEvent {

        public static final int onLiveShareLeft = 0x0601;
        public static final int onSessionEnded = 0x0602;
        public static final int onLiveShareLeaveFailed = 0x0603;

        public SDKSessionEvent(int id) {
            super(id);
        }
    }

    public static class AudioEvent extends MeetEvent {

        public static final int onSpeakerStatusChanged = 0x0701;
        public static final int onAudioJoined = 0x0702;
        public static final int onAudioLeft = 0x0703;
        public static final int onTelephonyConfStatusOnlined = 0x0704;
        public static final int onAudioQualityUpdated = 0x0705;
        public static final int onAudioEnabled = 0x0706;
        public static final int onAudioDisabled = 0x0707;

        public AudioEvent(int id) {
            super(id);
        }
    }

    public static class ParticipantEvent extends MeetEvent {

        public static final int onShowVoiceOptionDialog = 0x1001;

        public ParticipantEvent(int id) {
            super(id);
        }
    }

}
