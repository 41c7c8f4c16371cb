/*
 * Keeps one process-wide set of UI customization settings and host-app callbacks for the SDK's
 * chat, meet and settings screens. Every public static accessor goes through getInstance(), which
 * creates one shared MXUICustomizer lazily, so a value set anywhere is what every later getter
 * returns. Setters store the given reference or flag as is; a null clears a callback, and getters
 * return null for anything never set, so callers must check. The only guarded setter is
 * setForceTablet, which needs setOpenChatEventListener to have been called with a non-null
 * listener first. Silent-message visibility is not stored here but forwarded to Flaggr.
 */
package com.belrazo.binder.sdk;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.flaggr.Flaggr;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MXUICustomizer {
    /**
     * Only setMoreButtonClickListener, setChatInviteCallback, setMeetInviteCallback,
     * setShareResourceCallbackListener and setAddFileBtnClickedListener write to this logger, each
     * with a debug line naming the call.
     */
    private static Logger logger = LoggerFactory.getLogger(MXUICustomizer.class);
    /**
     * Starts false and can only be changed through setForceTablet, which refuses the change while
     * no OpenChatEventListener is registered.
     */
    private boolean forceTablet;
    /**
     * These force-invisible flags start false, as Java booleans do, and each is read and written
     * only by its own static getter and setter further down.
     */
    private boolean appReviewForceInvisible;
    private boolean appVersionForceInvisible;
    private boolean copyrightForceInvisible;
    private boolean yourPlanForceInvisible;
    private boolean faqForceInvisible;
    private boolean clipForceInvisible;
    public static final String MEET_STYLE_VIEW_BACKGROUND_COLOR = "meet_style_view_background_color";
    public static final String MEET_STYLE_TOP_TOOLBAR_BACKGROUND_COLOR = "meet_style_top_toolbar_background_color";
    public static final String MEET_STYLE_BOTTOM_TOOLBAR_BACKGROUND_COLOR = "meet_style_bottom_toolbar_background_color";
    public static final String MEET_STYLE_LEAVE_END_TEXT_COLOR = "meet_style_leave_end_text_color";
    public static final String MEET_STYLE_HIGHLIGHT_COLOR = "meet_style_high_light_color";

    /**
     * Shared object that backs all static accessors; it is protected, so code in this package or a
     * subclass can read or replace it directly.
     */
    protected static MXUICustomizer instance;
    /**
     * With a protected constructor, code outside the package and subclasses can only reach the
     * settings through the static methods, which all act on the one instance.
     */
    protected MXUICustomizer() {

    }

    /**
     * The first call from any accessor creates the object and stores it. Later calls return that
     * same object, so state set through one method is seen by all others.
     */
    protected static MXUICustomizer getInstance() {
        if (instance == null) {
            instance = new MXUICustomizer();
        }
        return instance;
    }

    /**
     * Throws OpenChatEventListenerMissed and leaves forceTablet as it was when no listener is
     * registered. Example: setForceTablet(true) before setOpenChatEventListener(l) throws; after
     * it, the flag becomes true. Clearing the listener later does not reset the flag.
     */
    public static void setForceTablet(boolean isForce) throws MXException.OpenChatEventListenerMissed {
        if (getOpenChatEventListener() == null) {
            throw new MXException.OpenChatEventListenerMissed();
        } else {
            getInstance().forceTablet = isForce;
        }
    }

    public static boolean isForceTablet() {
        return getInstance().forceTablet;
    }

    private OpenChatEventListener openChatEventListener;
    /**
     * Passing null clears the listener, after which any further setForceTablet call throws.
     */
    public static void setOpenChatEventListener(OpenChatEventListener listener) {
        getInstance().openChatEventListener = listener;
    }

    public static OpenChatEventListener getOpenChatEventListener() {
        return getInstance().openChatEventListener;
    }

    private View.OnClickListener onChatExpandButtonListener;

    /**
     * Null until the first getCustomizeUIConfig call fills it; no method in this class assigns it
     * any other way.
     */
    private MXUIFeatureCustomizeConfigure customizeUIConfig;

    private OnMessageReceivedCallback onMessageReceivedCallback;

    private OnSendMessageCallback onSendMessageCallback;

    private UserActionExceededCallback userActionExceededCallback;

    private OnRequestMeetRecordingUrlCallback onRequestMeetRecordingUrlCallback;

    private OnStartMeetListener onStartMeetListener;

    private OnEndMeetListener onEndMeetListener;

    /**
     * Text size choices; SYSTEM is the starting value of customizeTextSize.
     */
    public static enum Enum_TextSize {SMALL, NORMAL, LARGE, EXTRALARGE, SYSTEM};

    private MeetTabSelectedCallback meetTabSelectedCallback;

    private UserAvatarLongClickCallback userAvatarLongClickCallback;

    private OnBinderSettingsClickedCallback onBinderSettingsClickedCallback;

    private OnHeaderBarHeightChangedCallback onHeaderBarHeightChangedCallback;

    private OnMessageSendListener onMessageSendListener;

    /**
     * Stays SYSTEM until setCustomizeTextSize is called; a null passed to that setter is stored
     * and returned as null.
     */
    private Enum_TextSize customizeTextSize = Enum_TextSize.SYSTEM;

    /**
     * Holder for a binder object and folder handed over as a pair. It has getters only, and its
     * fields are package-private, so only code in this package can change them after construction.
     */
    public static class ResourceUploader {

        BinderObject binderObject;
        BinderFolder binderFolder;

        public BinderObject getBinderObject() {
            return binderObject;
        }

        public BinderFolder getBinderFolder() {
            return binderFolder;
        }

        public ResourceUploader(BinderObject mBinder, BinderFolder mFolder) {
            binderObject = mBinder;
            binderFolder = mFolder;
        }
    }
    /**
     * Null until setResourceUploader is called; the getter returns null before then.
     */
    private ResourceUploader resourceUploader;
    public static ResourceUploader getResourceUploader() {
        return getInstance().resourceUploader;
    }
    /**
     * Builds a new ResourceUploader on every call and replaces the previous one. Null arguments
     * are kept, so after setResourceUploader(null, null) the getter returns a non-null holder
     * whose getters both return null.
     */
    public static void setResourceUploader(BinderObject binderObject, BinderFolder binderFolder) {
        getInstance().resourceUploader = new ResourceUploader(binderObject, binderFolder);
    }

    /**
     * Holds the Bundle reference passed to setColorSettings, so later changes to that Bundle by
     * the caller are visible through getColorSettings; null until set.
     */
    private Bundle colorSettings;
    private View.OnClickListener moreButtonClickListener;
    public static void setMoreButtonClickListener(View.OnClickListener listener) {
        logger.debug("setMoreButtonClickListener()");
        getInstance().moreButtonClickListener = listener;
    }
    public static View.OnClickListener getMoreButtonClickListener() {
        return getInstance().moreButtonClickListener;
    }

    private OnLeaveMeetFloatViewListener onLeaveMeetFloatViewListener;

    private OnEnterMeetFloatViewListener onEnterMeetFloatViewListener;

    private InviteToChatCallback inviteToChatCallback;
    /**
     * The setter is named setChatInviteCallback but the matching getter is
     * getInviteToChatCallback; both use the same field.
     */
    public static void setChatInviteCallback(InviteToChatCallback callback) {
        logger.debug("setChatInviteCallback()");
        getInstance().inviteToChatCallback = callback;
    }
    public static InviteToChatCallback getInviteToChatCallback() {
        return getInstance().inviteToChatCallback;
    }

    private InviteToMeetCallback inviteToMeetCallback;
    public static void setMeetInviteCallback(InviteToMeetCallback callback) {
        logger.debug("setMeetInviteCallback()");
        getInstance().inviteToMeetCallback = callback;
    }
    public static InviteToMeetCallback getMeetInviteCallback() {
        return getInstance().inviteToMeetCallback;
    }
    
    /**
     * Same callback type as inviteToMeetCallback but a separate field, so the invite and re-invite
     * paths can be given different objects or left null independently.
     */
    private InviteToMeetCallback reInviteToMeetCallback;
    public static void setReInviteToMeetCallback(InviteToMeetCallback callback) {
    	getInstance().reInviteToMeetCallback = callback;
	}

    public static InviteToMeetCallback getReInviteToMeetCallback() {
        return getInstance().reInviteToMeetCallback;
    }

   private UserProfileCallback userProfileCallback;
    public static void setUserProfileCallback(UserProfileCallback callback) {
        getInstance().userProfileCallback = callback;
    }
    public static UserProfileCallback getUserProfileCallback() {
        return getInstance().userProfileCallback;
    }

    private ShareResourceCallback shareResourceCallback;
    /**
     * Pairs with getShareResourceCallback despite the different name.
     */
    public static void setShareResourceCallbackListener(ShareResourceCallback listener) {
        logger.debug("setShareResourceCallbackListener()");
        getInstance().shareResourceCallback = listener;
    }
    public static ShareResourceCallback getShareResourceCallback() {
        return getInstance().shareResourceCallback;
    }

    /**
     * The explicit null is the same as Java's default; the getter returns null until a listener is
     * set.
     */
    private View.OnClickListener addFileBtnClickedListener = null;
    public static void setAddFileBtnClickedListener(View.OnClickListener listener) {
        logger.debug("setAddFileBtnClickedListener()");
        getInstance().addFileBtnClickedListener = listener;
    }
    public static View.OnClickListener getAddFileBtnClickedListener() {
        return getInstance().addFileBtnClickedListener;
    }
    public static void setOnChatExpandButtonListener(View.OnClickListener listener) {
        getInstance().onChatExpandButtonListener = listener;
    }
    public static View.OnClickListener getOnChatExpandButtonListener() {
        return getInstance().onChatExpandButtonListener;
    }

    /**
     * Null until setOnLocationClickedCallback is called; the setter also accepts null to clear it.
     */
    private OnLocationClickCallback onLocationClickedCallback = null;
    public static OnLocationClickCallback getOnLocationClickedCallback() {
        return getInstance().onLocationClickedCallback;
    }
    public static void setOnLocationClickedCallback(OnLocationClickCallback mOnLocationClickedCallback) {
        getInstance().onLocationClickedCallback = mOnLocationClickedCallback;
    }

    private OnVoipStatusChangeListener onVoipStatusChangeListener;

    private OnVideoStatusChangeListener onVideoStatusChangeListener;

    private OnParticipantStatusChangeListener onParticipantStatusChangeListener;

    /**
     * Defaults to false; written by setVideoMode and read by is360pEnabled, whose names differ
     * from the field's.
     */
    private boolean videoMode360p = false;
    public static void setVideoMode(boolean enable360p) {
        getInstance().videoMode360p = enable360p;
    }
    public static boolean is360pEnabled() {
        return getInstance().videoMode360p;
    }

    /**
     * Unlike the other flags here, this starts true, so external invite stays enabled until
     * setExternalInvite(false) is called.
     */
    private boolean externalInviteEnabled = true;
    public static void setExternalInvite(boolean enableExternalInvite) {
        getInstance().externalInviteEnabled = enableExternalInvite;
    }
    public static boolean isExternalInviteEnabled() {
        return getInstance().externalInviteEnabled;
    }

    private MeetOptionCallback meetOptionCallback;

    /**
     * The host app's Fragment stays referenced by this shared instance until it is replaced or
     * cleared with null.
     */
    private Fragment customizeMeetFragment;

    public static OnMessageReceivedCallback getOnMessageReceivedCallback() {
        return getInstance().onMessageReceivedCallback;
    }

    public static void setOnMessageReceivedCallback(OnMessageReceivedCallback onMessageReceivedCallback) {
        getInstance().onMessageReceivedCallback = onMessageReceivedCallback;
    }


    public static OnSendMessageCallback getOnSendMessageCallback() {
        return getInstance().onSendMessageCallback;
    }

    public static void setOnSendMessageCallback(OnSendMessageCallback onSendMessageCallback) {
        getInstance().onSendMessageCallback = onSendMessageCallback;
    }

    /**
     * On the first call, caches MXUIFeatureCustomizeConfigure.getInstance() in customizeUIConfig;
     * later calls return the cached reference without asking that class again.
     */
    public static MXUIFeatureCustomizeConfigure getCustomizeUIConfig() {
        if(getInstance().customizeUIConfig == null)
            getInstance().customizeUIConfig = MXUIFeatureCustomizeConfigure.getInstance();
        return getInstance().customizeUIConfig;
    }

    public static UserActionExceededCallback getUserActionExceededCallback() {
        return getInstance().userActionExceededCallback;
    }

    public static void setUserActionExceededCallback(UserActionExceededCallback userActionExceededCallback) {
        getInstance().userActionExceededCallback = userActionExceededCallback;
    }

    public static void setCustomizeTextSize(Enum_TextSize size) {
        getInstance().customizeTextSize = size;
    }

    public static Enum_TextSize getCustomizeTextSize(){
        return getInstance().customizeTextSize;
    }

    public static void setOnRequestMeetRecordingUrlCallback(OnRequestMeetRecordingUrlCallback onRequestMeetRecordingUrlCallback) {
        getInstance().onRequestMeetRecordingUrlCallback = onRequestMeetRecordingUrlCallback;
    }
    public static OnRequestMeetRecordingUrlCallback getOnRequestMeetRecordingUrlCallback() {
        return getInstance().onRequestMeetRecordingUrlCallback;
    }

    public static  MeetTabSelectedCallback getMeetTabSelectedCallback() {
        return getInstance().meetTabSelectedCallback;
    }

    public static void setCustomizeMeetFragment(Fragment fragment) {
        getInstance().customizeMeetFragment = fragment;
    }
    public static Fragment getCustomizeMeetFragment() {
        return getInstance().customizeMeetFragment;
    }

    public static void setMeetTabSelectedCallback(MeetTabSelectedCallback meetTabSelectedCallback) {
        getInstance().meetTabSelectedCallback = meetTabSelectedCallback;
    }

    public static UserAvatarLongClickCallback getUserAvatarLongClickCallback() {
        return getInstance().userAvatarLongClickCallback;
    }

    public static void setUserAvatarLongClickCallback(UserAvatarLongClickCallback userAvatarLongClickCallback) {
        getInstance().userAvatarLongClickCallback = userAvatarLongClickCallback;
    }

    public static OnStartMeetListener getOnStartMeetListener() {
        return getInstance().onStartMeetListener;
    }

    public static void setOnStartMeetListener(OnStartMeetListener mOnStartMeetListener) {
        getInstance().onStartMeetListener = mOnStartMeetListener;
    }

    public static OnEndMeetListener getOnEndMeetListener() {
        return getInstance().onEndMeetListener;
    }

    /**
     * Pairs with getOnEndMeetListener; the setter orders the words differently from the getter and
     * the field.
     */
    public static void setOnMeetEndListener(OnEndMeetListener listener) {
        getInstance().onEndMeetListener = listener;
    }

    public static OnLeaveMeetFloatViewListener getOnLeaveMeetFloatViewListener() {
        return getInstance().onLeaveMeetFloatViewListener;
    }

    public static void setOnLeaveMeetFloatViewListener(OnLeaveMeetFloatViewListener listener) {
        getInstance().onLeaveMeetFloatViewListener = listener;
    }

    public static OnEnterMeetFloatViewListener getOnEnterMeetFloatViewListener() {
        return getInstance().onEnterMeetFloatViewListener;
    }

    public static void setOnEnterMeetFloatViewListener(OnEnterMeetFloatViewListener listener) {
        getInstance().onEnterMeetFloatViewListener = listener;
    }

    /**
     * Returns exactly the Bundle given to setColorSettings, or null if none was given.
     */
    public static Bundle getColorSettings() {
        return getInstance().colorSettings;
    }

    public static void setColorSettings(Bundle mColorSettings) {
        getInstance().colorSettings = mColorSettings;
    }

    public static OnBinderSettingsClickedCallback getOnBinderSettingsClickedCallback() {
        return getInstance().onBinderSettingsClickedCallback;
    }

    public static void setOnBinderSettingsClickedCallback(OnBinderSettingsClickedCallback listener) {
        getInstance().onBinderSettingsClickedCallback = listener;
    }

    public static OnHeaderBarHeightChangedCallback getOnHeaderBarHeightChangedCallback() {
        return getInstance().onHeaderBarHeightChangedCallback;
    }

    public static void setOnHeaderBarHeightChangedCallback(OnHeaderBarHeightChangedCallback listener) {
        getInstance().onHeaderBarHeightChangedCallback = listener;
    }

    /**
     * Each ForceInvisible getter and setter from here through setClipForceInvisible reads or
     * writes only its own boolean, with no side effect on other settings.
     */
    public static boolean isAppReviewForceInvisible() {
        return getInstance().appReviewForceInvisible;
    }
    public static void setAppReviewForceInvisible(boolean appReviewForceInvisible) {
        getInstance().appReviewForceInvisible = appReviewForceInvisible;
    }

    public static boolean isAppVersionForceInvisible() {
        return getInstance().appVersionForceInvisible;
    }
    public static void setAppVersionForceInvisible(boolean appVersionForceInvisible) {
        getInstance().appVersionForceInvisible = appVersionForceInvisible;
    }

    public static boolean isCopyrightForceInvisible() {
        return getInstance().copyrightForceInvisible;
    }
    public static void setCopyrightForceInvisible(boolean copyrightForceInvisible) {
        getInstance().copyrightForceInvisible = copyrightForceInvisible;
    }

    public static boolean isFaqForceInvisible() {
        return getInstance().faqForceInvisible;
    }
    public static void setFaqForceInvisible(boolean faqForceInvisible) {
        getInstance().faqForceInvisible = faqForceInvisible;
    }

    public static boolean isYourPlanForceInvisible() {
        return getInstance().yourPlanForceInvisible;
    }
    public static void setYourPlanForceInvisible(boolean yourPlanForceInvisible) {
        getInstance().yourPlanForceInvisible = yourPlanForceInvisible;
    }

    public static boolean isClipForceInvisible() {
        return getInstance().clipForceInvisible;
    }
    public static void setClipForceInvisible(boolean clipForceInvisible) {
        getInstance().clipForceInvisible = clipForceInvisible;
    }

    /**
     * Keeps no state on this object: true disables the enable_silent_message flag in Flaggr and
     * false enables it. This is why there is no matching getter here; the current value is
     * whatever Flaggr holds.
     */
    public static void setSilentMessageForceInvisible(boolean invisible) {
        if(invisible) {
            Flaggr.getInstance().disable(R.bool.enable_silent_message);
        } else {
            Flaggr.getInstance().enable(R.bool.enable_silent_message);
        }
    }


    /**
     * The VoIP, video and participant status listeners each return whatever was last set, or null
     * if nothing was.
     */
    public static OnVoipStatusChangeListener getOnVoipStatusChangeListener() {
        return getInstance().onVoipStatusChangeListener;
    }

    public static void setOnVoipStatusChangeListener(OnVoipStatusChangeListener onVoipStatusChangeListener) {
        getInstance().onVoipStatusChangeListener = onVoipStatusChangeListener;
    }

    public static OnVideoStatusChangeListener getOnVideoStatusChangeListener() {
        return getInstance().onVideoStatusChangeListener;
    }

    public static void setOnVideoStatusChangeListener(OnVideoStatusChangeListener onVideoStatusChangeListener) {
        getInstance().onVideoStatusChangeListener = onVideoStatusChangeListener;
    }

    public static OnParticipantStatusChangeListener getOnParticipantStatusChangeListener() {
        return getInstance().onParticipantStatusChangeListener;
    }

    /**
     * The parameter's spelling differs from the field name; the value goes straight into
     * onParticipantStatusChangeListener.
     */
    public static void setOnParticipantStatusChangeListener(OnParticipantStatusChangeListener onParticpantStatusChangeListener) {
        getInstance().onParticipantStatusChangeListener = onParticpantStatusChangeListener;
    }

    /**
     * Returns the last listener given to setOnMessageSendListener, or null. It is a separate field
     * from onSendMessageCallback, so each can be set on its own.
     */
    public static OnMessageSendListener getOnMessageSendListener() {
        return getInstance().onMessageSendListener;
    }

    public static void setOnMessageSendListener(OnMessageSendListener onMessageSendListener) {
        getInstance().onMessageSendListener = onMessageSendListener;
    }

    /**
     * Returns the last callback given to setMeetOptionCallback, or null if none was set.
     */
    public static MeetOptionCallback getMeetOptionCallback() {
        return getInstance().meetOptionCallback;
    }

    public static void setMeetOptionCallback(MeetOptionCallback meetOptionCallback) {
        getInstance().meetOptionCallback = meetOptionCallback;
    }


}
