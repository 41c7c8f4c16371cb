/*
 * Holds one shared set of mutable feature flags, grouped into flag classes whose public fields
 * callers change in place through the getters, and MXUIFeatureConfig ANDs these fields with
 * branding, meet tag and user capability checks. The instance is created on first use and then
 * reused, so a flag set through one getInstance() call is seen by every later reader. Meet
 * temporary flags stay null until setLocalMeetFlags runs, and resetLocalMeetFlags only clears them
 * once they exist. Chat flags are created on first read unless a caller supplies its own object
 * first.
 */
package com.belrazo.binder.sdk;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class MXUIFeatureCustomizeConfigure {
    private ComponentFlags componentFlags = new ComponentFlags();

    private AddFileFlags addFileFlags = new AddFileFlags();

    private MeetFlags meetFlags = new MeetFlags();

    private ShareFlags shareFlags = new ShareFlags();

    private BinderSettingFlags binderSettingFlags = new BinderSettingFlags();

    /**
     * Null until setLocalMeetFlags is called; MXUIFeatureConfig treats a null value as every
     * temporary flag being false.
     */
    protected MeetTemporaryFlags meetTemporaryFlags;

    public ComponentFlags getComponentFlags() {
        return componentFlags;
    }

    public AddFileFlags getAddFileFlags() {
        return addFileFlags;
    }

    public MeetFlags getMeetFlags() {
        return meetFlags;
    }

    public ShareFlags getShareFlags() {
        return shareFlags;
    }

    public BinderSettingFlags getBinderSettingFlags() {
        return binderSettingFlags;
    }

    protected MeetTemporaryFlags getMeetTemporaryFlags() {
        return meetTemporaryFlags;
    }

    private static MXUIFeatureCustomizeConfigure instance;

    /**
     * Built on the first call only; later calls return the same object, so the flag groups it owns
     * live for as long as the class does.
     */
    public static MXUIFeatureCustomizeConfigure getInstance() {
        if (instance == null) {
            instance = new MXUIFeatureCustomizeConfigure();
        }
        return instance;
    }

    public class ComponentFlags {

        /**
         * Field initializers run in textual order, so this value is already set when the public
         * fields below read it: with false, filesEnabled through bindersSettingEnabled become true
         * and isTabletEnabled becomes false.
         */
        private boolean defaultHidden = false;

        public boolean filesEnabled = !defaultHidden;

        public boolean todoEnabled = !defaultHidden;

        public boolean meetEnabled = !defaultHidden;

        public boolean isTabletEnabled = defaultHidden;

        public boolean searchInBinderEnabled = !defaultHidden;

        public boolean bindersSettingEnabled = !defaultHidden;
    }

    public class AddFileFlags {

        public boolean noteEnabled = true;

        public boolean whiteBoardEnabled = true;

        public boolean galleryEnabled = true;

        public boolean cameraEnabled = true;

        public boolean webClipEnabled = true;

        public boolean binderPageEnabled = true;

        public boolean localSDCardEnabled = true;

        public boolean moreEnabled = true;

        private boolean forceHidden = false;

        /**
         * Computed once, when the object is built, from forceHidden (false), so addFileEnabled
         * starts true.
         */
        public boolean addFileEnabled = !forceHidden;
    }

    public class BinderSettingFlags {

        public boolean binderEmailAddressEnabled = true;

        private String binderEmailDomain = "binder.example";

        public boolean binderDuplicateEnabled = true;
    }

    /**
     * Static unlike the other flag groups, so it can be constructed without an outer
     * MXUIFeatureCustomizeConfigure instance.
     */
    public static class MeetFlags {

        public boolean telephonyEnabled = true;

        public boolean voiceIPEnabled = true;

        public boolean videoEnabled = true;

        public boolean shareScreenEnabled = true;

        public boolean shareDocumentEnabled = true;

        public boolean meetRecordingEnabled = true;

        private boolean scheduleMeetEnabled = false;

        /**
         * Only one of three sources that hasAutoJoinVOIP ORs together, with the local meet flag
         * and the join_audio_auto setting; any one being true is enough once VOIP, branding and
         * the meet tag allow it.
         */
        public boolean autoJoinVOIP = false;

        /**
         * Has effect only when hasVideo() is true, because hasAutoStartVideo returns false first
         * otherwise.
         */
        public boolean autoStartVideo = false;

        public boolean inviteParticipants = true;

        public boolean inviteForAttendee = true;

        public boolean inviteViaSMS = true;

        private boolean inviteViaEmail = true;

        public boolean meetLinkEnabled = true;

        @Deprecated
        public boolean hideMeetLinkPanel = false;

        public boolean enableAnnotateOfPartcipants = true;

        /**
         * MXUIFeatureConfig.hasParticipantsList() reads participantPanelDisabled, not this field.
         */
        @Deprecated
        public boolean hasParticipantsList = true;

        public boolean attendeeJoinMeetMuted = false;

        public boolean hasUnmuteForAttendee = true;

        public boolean hasVideoForAttendee = true;

        /**
         * Both unmute-attendee options start false, so hasUnMuteAttendeeForHost and
         * hasUnMuteAttendeeForPresenter return false until a caller sets them, whatever the meet
         * tag says.
         */
        public boolean unMuteAttendeeForHostEnabled = false;

        public boolean unMuteAttendeeForPresenter = false;

        public boolean supportMeetFloatMode = true;

        public boolean clipMeetScreenEnabled = true;

        public boolean saveMeetFileEnabled = true;

        public boolean chatDisabled = false;

        /**
         * Copies hideMeetLinkPanel once when the object is built, giving false by default;
         * changing hideMeetLinkPanel afterwards does not change this field.
         */
        public boolean participantPanelDisabled = hideMeetLinkPanel;

        public boolean ringCallEnabled = true;

        public boolean hideMeetID = false;

        public boolean meetRecordingControlEnabled = true;

        @Override
        public String toString() {
            // Includes the private fields as well, so logged output shows every meet flag, not
            // just the public ones.
            return new ToStringBuilder(this)
                    .append("telephonyEnabled", telephonyEnabled)
                    .append("voiceIPEnabled", voiceIPEnabled)
                    .append("videoEnabled", videoEnabled)
                    .append("shareScreenEnabled", shareScreenEnabled)
                    .append("shareDocumentEnabled", shareDocumentEnabled)
                    .append("meetRecordingEnabled", meetRecordingEnabled)
                    .append("scheduleMeetEnabled", scheduleMeetEnabled)
                    .append("autoJoinVOIP", autoJoinVOIP)
                    .append("autoStartVideo", autoStartVideo)
                    .append("inviteParticipants", inviteParticipants)
                    .append("inviteForAttendee", inviteForAttendee)
                    .append("inviteViaSMS", inviteViaSMS)
                    .append("inviteViaEmail", inviteViaEmail)
                    .append("meetLinkEnabled", meetLinkEnabled)
                    .append("enableAnnotateOfPartcipants", enableAnnotateOfPartcipants)
                    .append("hasParticipantsList", hasParticipantsList)
                    .append("attendeeJoinMeetMuted", attendeeJoinMeetMuted)
                    .append("hasUnmuteForAttendee", hasUnmuteForAttendee)
                    .append("hasVideoForAttendee", hasVideoForAttendee)
                    .append("unMuteAttendeeForHostEnabled", unMuteAttendeeForHostEnabled)
                    .append("unMuteAttendeeForPresenter", unMuteAttendeeForPresenter)
                    .append("supportMeetFloatMode", supportMeetFloatMode)
                    .append("clipMeetScreenEnabled", clipMeetScreenEnabled)
                    .append("saveMeetFileEnabled", saveMeetFileEnabled)
                    .append("chatDisabled", chatDisabled)
                    .append("participantPanelDisabled", participantPanelDisabled)
                    .append("ringCallEnabled", ringCallEnabled)
                    .append("hideMeetID", hideMeetID)
                    .append("meetRecordingControlEnabled", meetRecordingControlEnabled)
                    .toString();
        }
    }

    public class ShareFlags {
        public boolean publicLinkEnabled = true;

        public boolean openInEnabled = true;

        public boolean saveToCameraRollsEnabled = true;

        public boolean downloadEnabled = true;
    }

    /**
     * Protected, so only code in this package or a subclass can read these values, as
     * MXUIFeatureConfig does for auto join audio and auto start screen share.
     */
    protected class MeetTemporaryFlags {

        protected boolean autoJoinAudio = false;

        protected boolean autoStartDS = false;

        protected boolean autoRecording = false;
    }

    public void setLocalMeetFlags(boolean autoJoinAudio, boolean autoStartDS, boolean autoRecording) {
        // A new object replaces the old one on each call, so a reference obtained earlier keeps
        // the previous values.
        meetTemporaryFlags = new MeetTemporaryFlags();
        meetTemporaryFlags.autoJoinAudio = autoJoinAudio;
        meetTemporaryFlags.autoStartDS = autoStartDS;
        meetTemporaryFlags.autoRecording = autoRecording;
    }

    public void resetLocalMeetFlags() {
        // Before any setLocalMeetFlags call this does nothing; afterwards the object stays
        // non-null with all values false, which readers treat the same as null.
        if (meetTemporaryFlags != null) {
            meetTemporaryFlags.autoJoinAudio  = false;
            meetTemporaryFlags.autoStartDS = false;
            meetTemporaryFlags.autoRecording = false;
        }
    }

    public static class ChatFlags {
        public boolean binderCreationFeedEnabled = true;
    }

    /**
     * Left null until setChatFlags or the first getChatFrags call.
     */
    private ChatFlags chatFlags;

    public void setChatFlags(ChatFlags chatFlags) {
        this.chatFlags = chatFlags;
    }

    public ChatFlags getChatFrags() {
        // Also covers a null passed to setChatFlags: the next read creates fresh defaults, with
        // binderCreationFeedEnabled true.
        if (chatFlags == null) {
            chatFlags = new ChatFlags();
        }
        return chatFlags;
    }
}
