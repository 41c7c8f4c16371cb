package com.belrazo.binder.sdk;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.UserCapUtil;

/**
 * Feature switches that combine branding settings, meet tag settings, user capabilities and the flags of
 * <code>MXUIFeatureCustomizeConfigure</code>.
 *
 * @see MXUIFeatureCustomizeConfigure
 */
public class MXUIFeatureConfig {
    /**
     * For File tab hide/show
     * @return boolean
     */
    public static boolean hasFilesTab() {
        // Only the configured flag decides; branding is not consulted for the Files tab.
        return MXUIFeatureCustomizeConfigure.getInstance().getComponentFlags().filesEnabled;
    }

    /**
     * For Todo tab hide/show
     * @return boolean
     */
    public static boolean hasTodoTab() {
        // The tab is shown only when branding has the to-do feature and the component flag is on.
        return Branding.getInstance().hasTodo() && MXUIFeatureCustomizeConfigure.getInstance().getComponentFlags().todoEnabled;
    }

    /**
     * For Meet tab hide/show
     * @return boolean
     */
    public static boolean hasMeetTab() {
        // Branding also has to allow starting a meet from a binder.
        return Branding.getInstance().hasStartMeetFromBinder() && MXUIFeatureCustomizeConfigure.getInstance().getComponentFlags().meetEnabled;
    }

    /**
     * For Search in Binder hide/show
     * @return boolean
     */
    public static boolean hasSearchInBinder() {
        return MXUIFeatureCustomizeConfigure.getInstance().getComponentFlags().searchInBinderEnabled;
    }

    /**
     * For Binder Option hide/show
     * @return boolean
     */
    public static boolean hasBinderSetting() {
        return Branding.getInstance().hasBinderOption() && MXUIFeatureCustomizeConfigure.getInstance().getComponentFlags().bindersSettingEnabled;
    }

    /**
     * check if the client should use the tablet UI.
     *
     * @return boolean, <code>true</code> Tablet or <code>false</code> phone
     */
    public static boolean isTablet() {
        // The default for isTabletEnabled is false, so the phone UI is used unless a caller sets
        // it.
        return MXUIFeatureCustomizeConfigure.getInstance().getComponentFlags().isTabletEnabled;
    }

    /**
     * check if show note feature in Drop-down menu of Add File. Controlled by the branding add file feature mask and
     * <code>MXUIFeatureCustomizeConfigure</code>. <p> If any one of the settings is false, the feature will be
     * disabled. </p>
     *
     * @return boolean, <code>true</code> show or <code>false</code> hide.
     */
    public static boolean hasAddNote() {
        // Each Add File entry pairs one bit of the branding add-file feature mask with its own
        // flag. Bit 8 gates the note entry. For example, a mask of 0x0F has bits 1, 2, 4 and 8
        // set, so note, whiteboard, gallery and camera pass the branding check, while web clip
        // (0x2000) and binder page (0x20) fail it.
        boolean hasAddNote = (Branding.getInstance().getAddFileFeatureMask() & 8) != 0;
        return hasAddNote && MXUIFeatureCustomizeConfigure.getInstance().getAddFileFlags().noteEnabled;
    }

    /**
     * check if show add from whiteboard feature in Drop-down menu of Add File. Controlled by the branding add file
     * feature mask and <code>MXUIFeatureCustomizeConfigure</code>.
     *
     * <p> If any one of the settings is false, the feature will be disabled. </p>
     *
     * @return boolean, <code>true</code> show or <code>false</code> hide.
     */
    public static boolean hasAddWhiteBoard() {
        // Bit 1 of the branding mask gates the whiteboard entry.
        boolean hasAddWhiteboard = (Branding.getInstance().getAddFileFeatureMask() & 1) != 0;
        return hasAddWhiteboard && MXUIFeatureCustomizeConfigure.getInstance().getAddFileFlags().whiteBoardEnabled;
    }

    /**
     * check if show files from sdcard feature in Drop-down menu of Add File. Controlled by
     * <code>MXUIFeatureCustomizeConfigure</code>.
     *
     * @return boolean, <code>true</code> show or <code>false</code> hide.
     */
    public static boolean hasAddFromLocalSD() {
        // No branding bit applies to the local storage entry, so only the configured flag decides.
        boolean hasAddFromLocalSD = true;
        return hasAddFromLocalSD && MXUIFeatureCustomizeConfigure.getInstance().getAddFileFlags().localSDCardEnabled;
    }

    /**
     * check if show add from Gallery feature in Drop-down menu of Add File. Controlled by the branding add file
     * feature mask and <code>MXUIFeatureCustomizeConfigure</code>.
     *
     * <p> If any one of the settings is false, the feature will be disabled. </p>
     *
     * @return boolean, <code>true</code> show or <code>false</code> hide.
     */
    public static boolean hasAddFromGallery() {
        // Bit 2 of the branding mask gates the gallery entry.
        boolean hasAddFromGallery = (Branding.getInstance().getAddFileFeatureMask() & 2) != 0;
        return hasAddFromGallery && MXUIFeatureCustomizeConfigure.getInstance().getAddFileFlags().galleryEnabled;
    }

    /**
     * check if show add from camera feature in Drop-down menu of Add File. Controlled by the branding add file
     * feature mask and <code>MXUIFeatureCustomizeConfigure</code>.
     *
     * <p> If any one of the settings is false, the feature will be disabled. </p>
     *
     * @return boolean, <code>true</code> show or <code>false</code> hide.
     */
    public static boolean hasAddFromCamera() {
        // Bit 4 of the branding mask gates the camera entry.
        boolean hasAddFromCamera = (Branding.getInstance().getAddFileFeatureMask() & 4) != 0;
        return hasAddFromCamera && MXUIFeatureCustomizeConfigure.getInstance().getAddFileFlags().cameraEnabled;
    }

    /**
     * check if show add from web clip feature in Drop-down menu of Add File. Controlled by the branding add file
     * feature mask and <code>MXUIFeatureCustomizeConfigure</code>.
     *
     * <p> If any one of the settings is false, the feature will be disabled. </p>
     *
     * @return boolean, <code>true</code> show or <code>false</code> hide.
     */
    public static boolean hasAddFromWebClip() {
        // Bit 0x2000 of the branding mask gates the web clip entry.
        boolean hasAddFromWebClip = (Branding.getInstance().getAddFileFeatureMask() & 0x2000) != 0;
        return hasAddFromWebClip && MXUIFeatureCustomizeConfigure.getInstance().getAddFileFlags().webClipEnabled;
    }

    /**
     * check if show add from Binder page feature in Drop-down menu of Add File. Controlled by the branding add file
     * feature mask and <code>MXUIFeatureCustomizeConfigure</code>.
     *
     * <p> If any one of the settings is false, the feature will be disabled. </p>
     *
     * @return boolean, <code>true</code> show or <code>false</code> hide.
     */
    public static boolean hasAddFromBinderPage() {
        // Bit 0x20 of the branding mask gates the binder page entry.
        boolean hasAddFromBinderPage = (Branding.getInstance().getAddFileFeatureMask() & 0x20) != 0;
        return hasAddFromBinderPage && MXUIFeatureCustomizeConfigure.getInstance().getAddFileFlags().binderPageEnabled;
    }

    /**
     * check if show add from More feature in Drop-down menu of Add File. Controlled by
     * <code>MXUIFeatureCustomizeConfigure</code>.
     *
     * @return boolean, <code>true</code> show or <code>false</code> hide.
     */
    public static boolean hasAddFileMore() {
        // No branding setting applies to the More entry, so only the configured flag decides.
        boolean hasMore = true;
        return hasMore && MXUIFeatureCustomizeConfigure.getInstance().getAddFileFlags().moreEnabled;
    }

    /**
     * check if should enable add file.
     *
     * <p> If any one of the settings is false, the feature will be disabled. </p>
     *
     * @return boolean, <code>true</code> show or <code>false</code> hide.
     */
    public static boolean isAddFilesEnable() {
        // Global Add File switch: branding and the configured flag both have to allow it.
        boolean hasAddFile = Branding.getInstance().hasAddFile();
        return hasAddFile && MXUIFeatureCustomizeConfigure.getInstance().getAddFileFlags().addFileEnabled;
    }

    /**
     * check if has Telephony feature. Controlled by user capabilities (and the meet owner's while a meet is in
     * progress), branding, the meet tag and <code>MXUIFeatureCustomizeConfigure</code>.
     *
     * <p> If any one of the settings is false, the feature will be disabled. </p>
     *
     * @return boolean, <code>true</code> show or <code>false</code> hide.
     */
    public static boolean hasTelephony() {
        boolean telephony = Branding.getInstance().hasMeetTelephony();
        // The same hasAudio tag gates both telephony and VOIP.
        boolean telephonyFromTag = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasAudio;
        boolean useBizPkg = UserCapUtil.getAllowMeetTelephony();
        // While a meet is in progress the meet owner's capability also has to allow telephony.
        // Outside a meet only the current user's capability counts.
        if (LiveMeetManager.isMeetInProgress()) {
            useBizPkg = useBizPkg && UserCapUtil.getMeetOwnerAllowMeetTelephony();
        }
        return useBizPkg && telephony && telephonyFromTag && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().telephonyEnabled;
    }

    /**
     * check if has VOIP feature. Controlled by user capabilities (and the meet owner's while a meet is in progress),
     * the meet tag and <code>MXUIFeatureCustomizeConfigure</code>.
     *
     * <p> If any one of the settings is false, the feature will be disabled. </p>
     *
     * @return boolean, <code>true</code> show or <code>false</code> hide.
     */
    public static boolean hasVOIP() {
        boolean voip = true;
        boolean voipFromTag = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasAudio;
        boolean useBizPkg = UserCapUtil.getAllowMeetVOIP();
        // As for telephony, the meet owner's VOIP capability narrows the user's own only while a
        // meet is in progress.
        if (LiveMeetManager.isMeetInProgress()) {
            useBizPkg = useBizPkg && UserCapUtil.getMeetOwnerAllowMeetVOIP();
        }
        return useBizPkg && voip && voipFromTag && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().voiceIPEnabled;
    }

    /**
     * check if the client has video feature. Controlled by branding, the meet tag and
     * <code>MXUIFeatureCustomizeConfigure</code>.
     *
     * <p> If any one of the settings is false, the feature will be disabled. </p>
     *
     * @return boolean, <code>true</code> show or <code>false</code> hide.
     */
    public static boolean hasVideo() {
        boolean video = Branding.getInstance().hasMeetVideo();
        boolean videoFromTag = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasVideo;
        return video && videoFromTag && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().videoEnabled;
    }

    /**
     * check if the client has share screen feature. Controlled by branding, the meet tag and
     * <code>MXUIFeatureCustomizeConfigure</code>.
     *
     * <p> If any one of the settings is false, the feature will be disabled. </p> 
     *
     * @return boolean, <code>true</code> show or <code>false</code> hide.
     */
    public static boolean hasShareScreen() {
        boolean share = Branding.getInstance().hasScreenShare();
        boolean shareFromTag = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasSharing;
        return share && shareFromTag && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().shareScreenEnabled;
    }

    /**
     * check if the client has share document feature. Controlled by the meet tag,
     * <code>MXUIFeatureCustomizeConfigure</code> and whether adding files is enabled.
     *
     * <p> If any one of the settings is false, the feature will be disabled. </p>
     *
     * @return boolean, <code>true</code> show or <code>false</code> hide.
     */
    public static boolean hasShareDocument() {
        boolean share = true;
        boolean shareFromTag = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasSharingFiles;
        // Sharing a document in a meet also depends on isAddFilesEnable(), so disabling Add File
        // in branding or in the flags removes document sharing as well.
        return share && shareFromTag && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().shareDocumentEnabled && isAddFilesEnable();
    }

    /**
     * check if the client has record feature. Controlled by user capabilities (and the meet owner's while a meet is
     * in progress) and <code>MXUIFeatureCustomizeConfigure</code>.
     *
     * <p> If any one of the settings is false, the feature will be disabled. </p>
     *
     * @return boolean, <code>true</code> show or <code>false</code> hide.
     */
    public static boolean hasMeetRecording() {
        boolean recording = true;
        boolean useBizPkg = UserCapUtil.getAllowMeetRecording();
        // The meet owner's recording capability applies only during a live meet.
        if (LiveMeetManager.isMeetInProgress()) {
            useBizPkg = useBizPkg && UserCapUtil.getMeetOwnerAllowMeetRecording();
        }
        return recording && useBizPkg && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().meetRecordingEnabled;
    }

    /**
     * if has invite Participant option in meeting view. To hide it, adjust
     * <code>MXUIFeatureCustomizeConfigure.MeetFlags.inviteParticipants</code>.
     *
     * @return boolean, <code>true</code> show or <code>false</code> hide.
     */
    public static boolean hasInviteParticipant() {
        boolean hasInviteParticipants = true;
        boolean hasInviteParticipantsFromTag = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasInviteParticipants;
        return hasInviteParticipants && hasInviteParticipantsFromTag && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().inviteParticipants;
    }

    public static boolean hasInviteForAttendee() {
        boolean hasInviteForAttendee = true;
        // The attendee invite also requires hasInviteParticipant(), so turning off the general
        // invite option or its meet tag hides this one too.
        boolean hasInviteForAttendeeFromTag = hasInviteParticipant() && MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasInviteForAttendee;
        return hasInviteForAttendee && hasInviteForAttendeeFromTag && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().inviteForAttendee;
    }

    /**
     * if has auto join audio when meet started. Enabled by
     * <code>MXUIFeatureCustomizeConfigure.MeetFlags.autoJoinVOIP</code>, the local meet flags or the local setting,
     * as long as branding and the meet tag allow it.
     *
     * @return boolean, <code>true</code> show or <code>false</code> hide.
     */
    public static boolean hasAutoJoinVOIP() {
        boolean defaultSetting = !Branding.getInstance().disableAutoJoinMeetAudio();
        // Returns before any tag or setting is read, so auto-join is never on when VOIP itself is
        // unavailable.
        if (!hasVOIP()) {
            return false;
        }
        boolean autoJoinSettingFromTag = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasAutoJoinMeet;
        boolean autoJoinSettingFromSDK = GlobalSettings.read("join_audio_auto", false);
        MXUIFeatureCustomizeConfigure.MeetTemporaryFlags temporaryFlags = getMeetTemporaryFlags();
        // The local meet flags stay null until setLocalMeetFlags() is first called, and null
        // counts as "not requested".
        boolean autoJoinSetting = temporaryFlags != null ? temporaryFlags.autoJoinAudio : false;
        // Any one of three sources turns auto-join on: the configured MeetFlags.autoJoinVOIP, the
        // local meet flags or the stored "join_audio_auto" setting. Branding and the meet tag can
        // each still veto it. For example, autoJoinVOIP false and the stored setting true gives
        // true, as long as branding does not disable auto-join and the tag has hasAutoJoinMeet.
        return defaultSetting && (MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().autoJoinVOIP || autoJoinSetting || autoJoinSettingFromSDK) && autoJoinSettingFromTag;
    }

    /**
     * if has auto start video when meet started. If you want auto start video when meet started. you can adjust the
     * <code>MXUIFeatureCustomizeConfigure.MeetFlags.autoStartVideo</code>.
     *
     * @return boolean, <code>true</code> show or <code>false</code> hide.
     */
    public static boolean hasAutoStartVideo() {
        // Auto-start video needs the video feature itself, which depends on branding and the meet
        // tag, not just the autoStartVideo flag.
        if (!hasVideo()) {
            return false;
        }
        return MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().autoStartVideo;
    }

    /**
     * if has auto start ds when meet started. Set through the local meet flags of
     * <code>MXUIFeatureCustomizeConfigure</code>.
     *
     * @return boolean, <code>true</code> show or <code>false</code> hide.
     */
    public static boolean hasAutoStartDS() {
        boolean defaultSetting = true;
        // Auto-start of screen sharing is never on when screen sharing is unavailable.
        if (!hasShareScreen()) {
            return false;
        }
        MXUIFeatureCustomizeConfigure.MeetTemporaryFlags temporaryFlags = getMeetTemporaryFlags();
        // Unlike auto-join audio, this is on only when the local meet flags request it. With no
        // local flags set it is false.
        boolean autoStartDSSetting = temporaryFlags != null ? temporaryFlags.autoStartDS : false;
        return defaultSetting && autoStartDSSetting;
    }

    /**
     * auto Recording when meet started, taken from the START_WITH_RECORDING meet setting.
     *
     * @return boolean, <code>true</code> show or <code>false</code> hide.
     */
    public static boolean hasAutoRecording() {
        // Recording has to be available at all, including the meet owner's capability during a
        // live meet, before the tag is looked at.
        if (!hasMeetRecording()) {
            return false;
        }

        boolean defaultSetting = true;
        // The automatic start comes only from the START_WITH_RECORDING meet setting. The
        // autoRecording value of the local meet flags is not consulted here.
        boolean autoRecordingTag = MXUIMeetTagConfig.getInstance().getMeetSettingsByTag("START_WITH_RECORDING");
        return defaultSetting && autoRecordingTag;
    }

    /**
     * has invite via sms in invite participant dialog. Requires the invite participant option and the meet link.
     *
     * @return boolean, <code>true</code> show or <code>false</code> hide.
     */
    public static boolean hasInviteViaSMS() {
        boolean result = true;
        if (!hasInviteParticipant()) {
            return false;
        }

        // The SMS invite depends on the meet link, so turning off meetLinkEnabled also hides it.
        if (!hasMeetLink()) {
            return false;
        }
        return result && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().inviteViaSMS;
    }

    /**
     * has Meet Link feature.
     *
     * @return boolean, <code>true</code> show or <code>false</code> hide.
     */
    public static boolean hasMeetLink() {
        boolean result = true;
        return result && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().meetLinkEnabled;
    }

    public static boolean hasMeetID() {
        // The flag is negated, so the default of hideMeetID = false means the meet ID is shown.
        return !MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().hideMeetID;
    }

    /**
     * has annotate of participants: attend user has annotate feature
     *
     * @return boolean, <code>true</code> show or <code>false</code> hide.
     */
    public static boolean hasAnnotateOfParticipants() {
        boolean defaultSetting = true;
        // Despite its name, this variable holds the meet tag's attendee annotate permission, not a
        // recording setting.
        boolean autoRecordingSetting = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().enableAttendeeAnnotate;
        return defaultSetting && autoRecordingSetting && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().enableAnnotateOfPartcipants;
    }

    /**
     * Controlled by the meet tag and <code>MXUIFeatureCustomizeConfigure</code>. <p>
     * If any one of them disables the participant panel, the feature will be disabled. </p>
     *
     * @return boolean, <code>true</code> show or <code>false</code> hide.
     */
    public static boolean hasParticipantsList() {
        boolean defaultSetting = true;
        // Despite its name, this variable holds true when the meet tag leaves the participant
        // panel enabled. Both the tag and the configured flag have to leave the panel enabled.
        boolean hideParticipantsList = !MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().participantPanelDisabled;
        return defaultSetting && hideParticipantsList && !MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().participantPanelDisabled;
    }

    public static boolean hasChat(){
        // Negated flag: chatDisabled = false, the default, means chat is shown.
        return !MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().chatDisabled;
    }

    /**
     * Configuration to hide/show the "Public Link"
     *
     * @return boolean,<code>true</code> show <code>false</code> hide.
     */
    public static boolean hasShareFromPublicLink() {
        boolean defaultSetting = true;
        return defaultSetting && MXUIFeatureCustomizeConfigure.getInstance().getShareFlags().publicLinkEnabled;
    }

    /**
     * Configuration to hide/show the "openIn"
     *
     * @return boolean,<code>true</code> show <code>false</code> hide.
     */
    public static boolean hasShareFromOpenIn() {
        boolean defaultSetting = true;
        return defaultSetting && MXUIFeatureCustomizeConfigure.getInstance().getShareFlags().openInEnabled;
    }

    /**
     * Configuration to hide/show the "Save to Gallery"
     *
     * @return boolean,<code>true</code> show <code>false</code> hide.
     */
    public static boolean hasShareFromSaveToCameraRolls() {
        boolean defaultSetting = true;
        return defaultSetting && MXUIFeatureCustomizeConfigure.getInstance().getShareFlags().saveToCameraRollsEnabled;
    }

    public static boolean hasDownload() {
        boolean defaultSetting = true;
        return defaultSetting && MXUIFeatureCustomizeConfigure.getInstance().getShareFlags().downloadEnabled;
    }

    /**
     * Configuration to hide/show the binder email address option.
     * @return boolean, <code>true</code> show <code>false</code> hide.
     */
    public static boolean hasEmailAddressOption() {
        boolean defaultSetting = Branding.getInstance().hasBinderEmailAddress();
        return defaultSetting && MXUIFeatureCustomizeConfigure.getInstance().getBinderSettingFlags().binderEmailAddressEnabled;
    }

    public static boolean hasBinderDuplicationOption() {
        boolean defaultSetting = true;
        return defaultSetting && MXUIFeatureCustomizeConfigure.getInstance().getBinderSettingFlags().binderDuplicateEnabled;
    }

    public static boolean hasOnLineIndicator() {
        boolean result = Branding.getInstance().hasOnLineIndicator();
        // Needs both branding and the online_indicator_enabled resource flag read through Flaggr.
        // The configure flags play no part here.
        result = result && Flaggr.getInstance().isEnabled(R.bool.online_indicator_enabled);
        return result;
    }

    /**
     * Configuration to hide/show Unmute button of attendee in meeting panel
     * @return boolean, <code>true</code> show <code>false</code> hide.
     */
    public static boolean hasUnmuteForAttendee() {
        boolean defaultSetting = true;
        boolean hasUnmuteForAttendeeTag = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasUnmuteForAttendee;
        return defaultSetting && hasUnmuteForAttendeeTag && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().hasUnmuteForAttendee;
    }

    /**
     * Attendees join meet with muted, when both the meet tag and <code>MXUIFeatureCustomizeConfigure</code> allow it.
     * @return boolean, <code>true</code> show <code>false</code> hide.
     */
    public static boolean joinMeetWithMuted() {
        boolean defaultSetting = true;
        boolean joinMeetMuted = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().attendeeJoinMeetMuted;
        return defaultSetting && joinMeetMuted && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().attendeeJoinMeetMuted;
    }

    /**
     * Configuration to hide/show Stop video button of attendee in meeting panel
     * @return boolean, <code>true</code> show <code>false</code> hide.
     */
    public static boolean hasVideoForAttendee() {
        boolean defaultSetting = true;
        // The attendee video button is never shown when the video feature is unavailable.
        if(!MXUIFeatureConfig.hasVideo()) {
            return false;
        }
        boolean hasVideoForAttendeeTag = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasVideoForAttendee;
        return defaultSetting && hasVideoForAttendeeTag && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().hasVideoForAttendee;
    }

    /**
     * Meet Setting: Unmute an Attendee
     * For Presenters Option:
     *  "Only presenters can unmute an attendee" Option
     */
    public static boolean hasUnMuteAttendeeForPresenter() {
        boolean defaultSetting = true;
        boolean unMuteAttendeeForPresenterTag = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().unMuteAttendeeForPresenter;
        return defaultSetting && unMuteAttendeeForPresenterTag && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().unMuteAttendeeForPresenter;
    }

    /**
     * Meet Setting: Unmute an Attendee
     * For Host Option:
     *  "Only host can unmute an attendee" Option
     */
    public static boolean hasUnMuteAttendeeForHost() {
        boolean defaultSetting = true;
        boolean unMuteAttendeeForHostTag = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().unMuteAttendeeForHost;
        return defaultSetting && unMuteAttendeeForHostTag && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().unMuteAttendeeForHostEnabled;
    }

    public static boolean hasClipMeetScreen() {
        return MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().clipMeetScreenEnabled;
    }
    
    public static boolean hasSaveMeetFile() {
        return MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().saveMeetFileEnabled;
    }

    /**
     * May return null until local meet flags have been set; callers treat null as all false.
     */
    private static MXUIFeatureCustomizeConfigure.MeetTemporaryFlags getMeetTemporaryFlags() {
        return MXUIFeatureCustomizeConfigure.getInstance().getMeetTemporaryFlags();
    }
}
