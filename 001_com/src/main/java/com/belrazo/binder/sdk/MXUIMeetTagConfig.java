/*
 * Builds sets of meet feature flags from one of two sources. One source is the app's local meet
 * customization from MXUIFeatureCustomizeConfigure. The other is the tag values of the running
 * meet, read through LiveMeetManager. getRemoteMeetTagFlags picks the source by whether a meet is
 * in progress. For a running meet it fills a MeetTagsFlags once through getMeetSettingsByTag and
 * caches it on the shared instance. Each tag key is read with a polarity string that decides
 * whether a tag of "1" turns its flag on or off.
 */
package com.belrazo.binder.sdk;

import com.belrazo.binder.ui.meet.LiveMeetManager;

/**
 * <pre>Config the tag value of meet session  </pre>
 */
public class MXUIMeetTagConfig {
    //key:Restriction of binder
    public final static String HIDE_AUDIO = "MEET_WITHOUT_AUDIO";
    public final static String HIDE_INVITE = "MEET_WITHOUT_INVITE";
    public final static String HIDE_ATTENDEE_INVITE = "MEET_ATTENDEE_WITHOUT_INVITE";
    public final static String DISABLE_ATTENDEE_ANNOTATE = "MEET_ATTENDEE_WITHOUT_ANNOTATE";
    public final static String HIDE_VIDEO = "MEET_WITHOUT_VIDEO";
    public final static String HIDE_SHARING = "MEET_WITHOUT_SHARING";
    public final static String HIDE_SHARING_FILE = "MEET_WITHOUT_SHARE_FILE";
    public final static String HIDE_PARTICIPANT = "MEET_WITHOUT_PARTICIPANT";
    public final static String AUTO_JOIN_MEET = "MEET_AUTO_JOIN_AUDIO";
    public final static String MUTED_WHEN_JOIN_AUDIO = "MEET_ATTENDEE_AUDIO_MUTEONENTRY";

    /**
     * Despite the HAS name, this key holds a WITHOUT tag, and it is read with polarity "0", so a
     * tag of "1" sets hasUnmuteForAttendee to false.
     */
    public final static String HAS_UNMUTE_FOR_ATTENDEE = "MEET_ATTENDEE_AUDIO_WITHOUT_UNMUTE";
    public final static String DISABLE_VIDEO_FOR_ATTENDEE = "MEET_ATTENDEE_WITHOUT_VIDEO";
    public final static String UNMUTE_ATTENDEE_FOR_HOST= "MEET_HOST_ENABLE_UNMUTE_ALL";
    public final static String UNMUTE_ATTENDEE_FOR_PRESENTER= "MEET_PRESENTER_ENABLE_UNMUTE_ALL";

    /**
     * These two strings serve as the fallback tag value and as the polarity argument of
     * getMeetSettingsByTag. Only polarity "0" makes a tag of "1" remove a feature.
     */
    public final static String TAG_DEFAULT_VALUE_ZERO = "0";
    public final static String TAG_DEFAULT_VALUE_ONE = "1";

    /**
     * MeetTagsFlags is a non-static inner class, so every instance needs an enclosing
     * MXUIMeetTagConfig. The initial values below are only a starting point, because both builders
     * assign all 14 fields.
     */
    public class MeetTagsFlags{

        public boolean hasAudio = true;
        public boolean hasVideo = true;
        public boolean hasSharing = true;
        public boolean hasSharingFiles = true;
        public boolean hasInviteParticipants = true;
        public boolean hasInviteForAttendee = true;
        public boolean enableAttendeeAnnotate = true;
        public boolean participantPanelDisabled = false;
        public boolean hasAutoJoinMeet = false;
        public boolean attendeeJoinMeetMuted = false;
        public boolean hasUnmuteForAttendee= true;
        public boolean hasVideoForAttendee= true;
        public boolean unMuteAttendeeForHost= false;
        public boolean unMuteAttendeeForPresenter= false;
    }

    /**
     * This cache is filled by the first getRemoteMeetTagFlags call made while a meet is running,
     * and this class never resets it. An instance created after cleanup starts with it null.
     */
    private MeetTagsFlags cachedRemoteMeetTagFlags;
    /**
     * A new object is built on every call, so callers can modify the result without affecting
     * later calls.
     */
    public MeetTagsFlags getLocalMeetTagFlags(){
        MeetTagsFlags meetTagFlags = new MeetTagsFlags();
        // Audio counts as available when either telephony or VoIP is enabled.
        meetTagFlags.hasAudio = MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().telephonyEnabled
                || MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().voiceIPEnabled;
        meetTagFlags.hasVideo = MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().videoEnabled;
        meetTagFlags.hasSharing = MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().shareScreenEnabled;
        meetTagFlags.hasSharingFiles = MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().shareDocumentEnabled;
        meetTagFlags.hasInviteParticipants = MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().inviteParticipants;
        meetTagFlags.hasInviteForAttendee = MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().inviteForAttendee;
        meetTagFlags.enableAttendeeAnnotate = MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().enableAnnotateOfPartcipants;
        meetTagFlags.participantPanelDisabled = MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().participantPanelDisabled;
        meetTagFlags.hasAutoJoinMeet = MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().autoJoinVOIP;
        meetTagFlags.hasUnmuteForAttendee =  MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().hasUnmuteForAttendee;
        meetTagFlags.attendeeJoinMeetMuted = MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().attendeeJoinMeetMuted;
        meetTagFlags.hasVideoForAttendee = MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().hasVideoForAttendee;
        meetTagFlags.unMuteAttendeeForHost = MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().unMuteAttendeeForHostEnabled;
        meetTagFlags.unMuteAttendeeForPresenter = MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().unMuteAttendeeForPresenter;
        return meetTagFlags;
    }

    public MeetTagsFlags getRemoteMeetTagFlags(){
        // With no meet running, the local settings are returned without caching, so they reflect
        // the customization at the moment of each call.
        if (!LiveMeetManager.getInst().isMeetInProgress()) {
            return getLocalMeetTagFlags();
        }
        // Tags are read only once per instance, so later tag changes in the running meet do not
        // reach this cache.
        if (cachedRemoteMeetTagFlags == null) {
            cachedRemoteMeetTagFlags = new MeetTagsFlags();
            cachedRemoteMeetTagFlags.hasAudio = getMeetSettingsByTag(HIDE_AUDIO);
            cachedRemoteMeetTagFlags.hasVideo = getMeetSettingsByTag(HIDE_VIDEO);
            cachedRemoteMeetTagFlags.hasSharing = getMeetSettingsByTag(HIDE_SHARING);
            cachedRemoteMeetTagFlags.hasSharingFiles = getMeetSettingsByTag(HIDE_SHARING_FILE);
            cachedRemoteMeetTagFlags.hasInviteParticipants = getMeetSettingsByTag(HIDE_INVITE);
            cachedRemoteMeetTagFlags.enableAttendeeAnnotate = getMeetSettingsByTag(DISABLE_ATTENDEE_ANNOTATE);
            cachedRemoteMeetTagFlags.hasInviteForAttendee = getMeetSettingsByTag(HIDE_ATTENDEE_INVITE);
            // Positively named flags use polarity "1": a tag of "1" makes them true and any other
            // value makes them false. For example, AUTO_JOIN_MEET set to "1" gives hasAutoJoinMeet
            // true.
            cachedRemoteMeetTagFlags.participantPanelDisabled = getMeetSettingsByTag(HIDE_PARTICIPANT, TAG_DEFAULT_VALUE_ONE);
            cachedRemoteMeetTagFlags.hasAutoJoinMeet = getMeetSettingsByTag(AUTO_JOIN_MEET, TAG_DEFAULT_VALUE_ONE);
            cachedRemoteMeetTagFlags.hasUnmuteForAttendee = getMeetSettingsByTag(HAS_UNMUTE_FOR_ATTENDEE);
            cachedRemoteMeetTagFlags.attendeeJoinMeetMuted = getMeetSettingsByTag(MUTED_WHEN_JOIN_AUDIO, TAG_DEFAULT_VALUE_ONE);
            cachedRemoteMeetTagFlags.hasVideoForAttendee = getMeetSettingsByTag(DISABLE_VIDEO_FOR_ATTENDEE);
            cachedRemoteMeetTagFlags.unMuteAttendeeForHost = getMeetSettingsByTag(UNMUTE_ATTENDEE_FOR_HOST, TAG_DEFAULT_VALUE_ONE);
            cachedRemoteMeetTagFlags.unMuteAttendeeForPresenter = getMeetSettingsByTag(UNMUTE_ATTENDEE_FOR_PRESENTER, TAG_DEFAULT_VALUE_ONE);
        }
        return cachedRemoteMeetTagFlags;
    }

    /**
     * This is shorthand for WITHOUT-style keys: a tag of "1" yields false, and any other value
     * yields true.
     */
    public boolean getMeetSettingsByTag(String key){
        return getMeetSettingsByTag(key,TAG_DEFAULT_VALUE_ZERO);
    }

    /*
    *if the value of tag is 1,and value of defaultEnabledValue is not "0",return ture
    * if the value of tag is 0,and value of defaultEnabledValue is "0",return true
    * if the value of tag is 0,and value of defaultEnabledValueis not "0",return false
    * if the value of tag is 1,and value of defaultEnabledValueis "0",return false;
     */
    public  boolean getMeetSettingsByTag(String tagKey , String defaultEnabledValue){
        // Any polarity other than exactly "0", including null, means the feature is on when the
        // tag is set.
        boolean isHasThisFeature = !"0".equals(defaultEnabledValue);
        // Only the exact string "1" counts as set. Values such as "2", "true" or null take the
        // inverted branch.
        String tagValue = LiveMeetManager.getInst().getTagValue(tagKey, TAG_DEFAULT_VALUE_ZERO);
        if (TAG_DEFAULT_VALUE_ONE .equals(tagValue)) {
            return isHasThisFeature;
        }
        return !isHasThisFeature;
    }

    private static MXUIMeetTagConfig sharedInstance;
    /**
     * The shared instance is created on the first call. After cleanup, the next call creates a
     * fresh instance with an empty remote cache.
     */
    public static MXUIMeetTagConfig getInstance(){
        if(sharedInstance == null){
            sharedInstance = new MXUIMeetTagConfig();
        }
        return sharedInstance;
    }

    /**
     * Only the static reference is cleared, so callers still holding the old instance keep its
     * cached flags.
     */
    public void cleanup() {
        sharedInstance = null;
    }
}
