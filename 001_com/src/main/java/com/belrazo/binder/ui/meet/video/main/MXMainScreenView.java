/*
 * Shows a meeting's video as one large active view with a strip of thumbnails over it, inside
 * whatever ViewGroup it is given as owner. Video-provider callbacks keep a map of MXVideoRoster
 * objects keyed by participant id. They pass adds, removals, stall flags, size changes, spotlight
 * and speaker changes into private methods that update the active view and the thumbnail
 * container. Which roster fills the active view depends on activeSpeakerMode: speaker events move
 * it only in ActiveSpeaker mode, a thumbnail tap pins it, and a spotlight locks it until cleared.
 * Video is attached by finding the participant's VideoTrack and binding it to a new
 * RenderViewGroup in a surface container, and detached the same way, while the window mode decides
 * visibility, background and layout of both child views.
 */
package com.belrazo.binder.ui.meet.video.main;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.video.E_AVVideoWindowMode;
import com.belrazo.binder.ui.meet.video.MXVideoRoster;
import com.belrazo.binder.ui.meet.video.thumbs.MXVideoThumbsContainerView;
import com.belrazo.isdk.util.Log;
import com.belrazo.meetsdk.RenderViewGroup;
import com.belrazo.meetsdk.VideoProvider;
import com.belrazo.meetsdk.VideoTrack;
import com.belrazo.meetsdk.internal.MxLogger;
import com.belrazo.mxvideo.IMXAVConfig.MXAVActiveSpeakerMode;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Listens to three sources: the active view asking to go back to the speaker, the thumbnail
 * container reporting items shown, hidden or tapped, and the video provider reporting track
 * events.
 */
public class MXMainScreenView extends FrameLayout implements MXVideoActiveView.OnSwitchBackToActiveSpeaker,
        MXVideoThumbsContainerView.OnThumbsListener, VideoProvider.OnVideoEventListener {

    private static final String TAG = MXMainScreenView.class.getSimpleName();

    private MXVideoActiveView activeView;
    private MXVideoThumbsContainerView thumbsContainer;

    private ViewGroup ownerView;
    /**
     * Pixels kept between the thumbnail strip and the bottom edge. It starts at 20, is replaced by
     * onUIContainerChanged, and onLayout treats it as 0 in presenting mode.
     */
    private int thumbsBottomMargin = 20;
    /**
     * Normal mode shows the active view full-size with the strip over it. Presenting mode hides
     * the active view, and onMeasure shrinks this view to the strip's size.
     */
    private E_AVVideoWindowMode windowMode = E_AVVideoWindowMode.kAVVideoWindowModeNormal;

    /**
     * ActiveSpeaker lets speaker events move the active view. Pin is set by a thumbnail tap and
     * SpotlightedVideo by a spotlight track. The unlock paths and removeVideoRoster put it back to
     * ActiveSpeaker.
     */
    private MXAVActiveSpeakerMode activeSpeakerMode = MXAVActiveSpeakerMode.ActiveSpeaker;
    /**
     * Most recent speaker that is not the local user. restoreActiveRoster tries it first, and it
     * is cleared when that roster is removed.
     */
    private MXVideoRoster lastRemoteSpeaker = null;
    private int savedState;
    private int deviceRotation;

    /**
     * Keyed by the participant id of the track sender. An entry exists from onVideoTrackAdded
     * until onVideoTrackRemoved, and every other track callback ignores ids that are not in it.
     */
    private HashMap<String, MXVideoRoster> videoRosters = new HashMap<String, MXVideoRoster>();

    public MXMainScreenView(Context context) {
        super(context);
        // Both child views are built before any owner is set, and both start GONE.
        initThumbsView();
        savedState = 0;
    }

    /**
     * Only detaches this view from its owner and leaves video requests as they are.
     * setOwnerView(null), by contrast, also releases the active video and hides both children.
     */
    public void releaseView() {
        savedState = 0;
        if(ownerView != null) {
            if(ownerView.indexOfChild(MXMainScreenView.this) != -1) {
                ownerView.removeView(MXMainScreenView.this);
            }
            ownerView = null;
        }
    }

    public void setDeviceRotation(int direction) {
        deviceRotation = direction;
    }

    /**
     * The argument is cast to ViewGroup, so anything other than a ViewGroup or null throws
     * ClassCastException. Any previous owner is left first, so this view has at most one parent,
     * and passing the same owner again removes the view and adds it back.
     */
    public void setOwnerView(Object thisParent) {
        Log.d(TAG, "setOwnerView ownerView=" + thisParent + " mywidth=" + this.getWidth() + " mOwnerView=" + ownerView);
        if(ownerView != null) {
            int indexOf = ownerView.indexOfChild(MXMainScreenView.this);
            if(indexOf != -1) {
                ownerView.removeView(MXMainScreenView.this);
                Log.d(TAG, "setOwnerView, remove from OwnerView, mOwnerView childCnt=" + ownerView.getChildCount());
            }

            ownerView = null;
        }

        ownerView = (ViewGroup) thisParent;
        if(ownerView != null) {
            ownerView.addView(MXMainScreenView.this);
            Log.d(TAG, "setOwnerView, is attached to ownerView this. thisVisibity=" + getVisibility() + " thumbsViewVisibility=" + thumbsContainer.getVisibility());
            if(activeView != null) {
                // Same visibility rules as setVideoWindowMode. In normal mode the active view
                // shows once any roster exists, and the strip shows only from two rosters, because
                // a single roster is already on the active view.
                if(windowMode == E_AVVideoWindowMode.kAVVideoWindowModeNormal && thumbsContainer.rosterNum() > 0) {
                    activeView.setVisibility(View.VISIBLE);
                }
                // requestActiveVideo attaches only when the active roster's video has started and
                // the surface has no render view, so repeated attaches never add a second render
                // view.
                requestActiveVideo();
            }
            // In presenting mode the strip shows with one roster or more, since there the strip is
            // the only visible content.
            if(windowMode == E_AVVideoWindowMode.kAVVideoWindowModePresenting
                    && thumbsContainer.rosterNum() > 0 && thumbsContainer.getVisibility() != View.VISIBLE) {
                thumbsContainer.setVisibility(View.VISIBLE);
            } else if(windowMode == E_AVVideoWindowMode.kAVVideoWindowModeNormal
                    && thumbsContainer.rosterNum() > 1 && thumbsContainer.getVisibility() != View.VISIBLE) {
                thumbsContainer.setVisibility(View.VISIBLE);
            }
        } else {
            Log.w(TAG, "setOwnerView ownerView is null now!");
            // With no owner, the active video is detached and both children hidden, so no track
            // stays bound to a view that is off screen.
            if(activeView != null) {
                unrequestActiveVideo();
                activeView.setVisibility(View.GONE);
            }

            if(thumbsContainer != null) {
                thumbsContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Uses activeView and thumbsContainer without null checks; both are created in the
     * constructor. The container gets the new mode before the visibility switch below.
     */
    public void setVideoWindowMode(E_AVVideoWindowMode mode) {
        windowMode = mode;
        if(thumbsContainer != null) {
            thumbsContainer.setVideoWindowMode(windowMode);
        }

        switch(windowMode) {
            // Presenting mode releases the active video as well as hiding it, and clears the
            // background so only the strip is seen. Example: with 0 rosters the strip is hidden,
            // with 1 or more it is shown.
            case kAVVideoWindowModePresenting:
                activeView.setVisibility(GONE);
                setBackgroundColor(Color.TRANSPARENT);
                unrequestActiveVideo();
                if(thumbsContainer.rosterNum() > 0 && thumbsContainer.getVisibility() != View.VISIBLE) {
                    thumbsContainer.setVisibility(View.VISIBLE);
                }
                if(thumbsContainer.rosterNum() == 0 && thumbsContainer.getVisibility() == View.VISIBLE) {
                    thumbsContainer.setVisibility(View.GONE);
                }
                break;
            // Example: one roster shows the active view and hides the strip, and two rosters show
            // both. Video is then requested for whatever roster the active view holds.
            case kAVVideoWindowModeNormal:
                if(thumbsContainer.rosterNum() > 0) {
                    activeView.setVisibility(VISIBLE);
                }
                if(thumbsContainer.rosterNum() > 1 && thumbsContainer.getVisibility() != View.VISIBLE) {
                    thumbsContainer.setVisibility(View.VISIBLE);
                }
                if(thumbsContainer.rosterNum() < 2 && thumbsContainer.getVisibility() == View.VISIBLE) {
                    thumbsContainer.setVisibility(GONE);
                }

                requestActiveVideo();

                setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorVideoBackground));
                break;
            default:
                break;
        }
    }

    /**
     * A repeated stall report with the same flag returns early. The active view's progress bar
     * follows the flag only when it shows this roster, and the thumbnail picks up the new state
     * through updateVideoRoster.
     */
    private void setRosterVideoBlocked(MXVideoRoster roster, boolean isBlocked) {
        Log.d(TAG, "setRosterVideo roster=" + roster.toString() + " isBlocked=" + isBlocked);
        if (roster.isVideoBlocked() == isBlocked) {
            Log.w(TAG, "setRosterVideo nothging changed!");
            return;
        }

        roster.setVideoBlocked(isBlocked);
        if (activeView != null) {
            if (activeView.isSameRoster(roster)) {
                activeView.showProgressingBar(isBlocked);
            }
        }

        thumbsContainer.updateVideoRoster(roster);
    }

    /**
     * Stores the margin and re-lays the strip. onLayout reads this field, while the LayoutParams
     * margin set in initThumbsView keeps its first value.
     */
    public void onUIContainerChanged(int thumbsBottomMargin) {
        Log.d(TAG, "onUIContainerChanged thumbsBottomMargin=" + thumbsBottomMargin);
        this.thumbsBottomMargin = thumbsBottomMargin;
        thumbsContainer.requestLayout();
    }

    /**
     * The active roster is chosen before the roster joins the strip, so canBecomeActive still sees
     * the old count. The first roster ever added, with an empty strip, therefore becomes active.
     */
    private void addVideoRoster(MXVideoRoster roster) {
        Log.d(TAG, "addVideoRoster roster=" + roster);
        if(activeView.getVisibility() == GONE && windowMode != E_AVVideoWindowMode.kAVVideoWindowModePresenting) {
            activeView.setVisibility(View.VISIBLE);
        }
        if(windowMode == E_AVVideoWindowMode.kAVVideoWindowModePresenting && thumbsContainer.getVisibility() != View.VISIBLE) {
            thumbsContainer.setVisibility(View.VISIBLE);
        }
        if (canBecomeActive(roster)) {
            setActiveRoster(roster);
        }

        thumbsContainer.addVideoRoster(roster);
        // In normal mode the strip appears only from the second roster. Example: after the first
        // add rosterNum is 1 and the strip stays hidden; after the second it shows.
        if(windowMode != E_AVVideoWindowMode.kAVVideoWindowModePresenting && thumbsContainer.rosterNum() > 1 && thumbsContainer.getVisibility() != View.VISIBLE) {
            thumbsContainer.setVisibility(View.VISIBLE);
        }

        // When the active view holds the local user's roster and the container reports one-on-one
        // mode, the newly added roster takes its place. The active roster is non-null here,
        // because an empty view was just filled above.
        if(activeView.getActiveRoster().isMyRoster() && isOneOnOneMode()) {
            setActiveRoster(roster);
        }
    }

    /**
     * 更新视频名片
     *
     * @param roster
     */
    private void updateVideoRoster(MXVideoRoster roster) {
        Log.d(TAG, "updateVideoRoster roster=" + roster);

        // Unlike setActiveRoster, this swaps the active view's roster without detaching or
        // attaching any video, then refreshes the thumbnail.
        if(canBecomeActive(roster)) {
            activeView.setActivRoster(roster);
        }

        thumbsContainer.updateVideoRoster(roster);
    }

    /**
     * True when the active view is empty, when the strip is empty, or when the roster is the one
     * already shown. Any other roster reaches the active view only through switchActiveVideo or
     * setActiveRoster.
     */
    private boolean canBecomeActive(MXVideoRoster roster) {
        // An empty strip means the roster still held by the active view has left.
        if (activeView.getActiveRoster() == null || thumbsContainer.rosterNum() == 0) {
            return true;
        }

        if (activeView.isSameRoster(roster)) {
            return true;
        }

        return false;
    }

    private boolean isOneOnOneMode() {
        if(thumbsContainer == null)
            return false;
        // Returns false before the container exists, so one-on-one handling stays off during
        // construction.
        return thumbsContainer.is1On1Mode();
    }

    private void removeVideoRoster(MXVideoRoster roster) {
        Log.d(TAG, "removeVideoRoster roster=" + roster.toString());
        // Cleared first, so restoreActiveRoster cannot switch back to the departing roster.
        // Removal from the strip also happens before a replacement is chosen.
        if(lastRemoteSpeaker != null && lastRemoteSpeaker.equals(roster)) {
            lastRemoteSpeaker = null;
        }

        thumbsContainer.removeVideoRoster(roster);

        final MXVideoRoster activeRosterOfActiveView = activeView.getActiveRoster();
        // Runs only when the departing roster is on the active view, or nothing is. In that case
        // any pin or spotlight lock is released, the view switches to the last remote speaker or
        // the container's choice, and the mode goes back to ActiveSpeaker.
        if(activeRosterOfActiveView == null || activeRosterOfActiveView.equals(roster)) {
            if(activeSpeakerMode == MXAVActiveSpeakerMode.Pin)
                activeView.unlockActiveVideoBySelf();

            if(activeSpeakerMode == MXAVActiveSpeakerMode.SpotlightedVideo) {
                activeView.unlockActiveVideoByPresenter();
            }

            restoreActiveRoster();
            // With no roster left to switch to, the departed roster's video is released; the
            // empty strip then lets the next added roster become active (see canBecomeActive).
            if(roster.equals(activeView.getActiveRoster())) {
                unrequestActiveVideo();
            }
            activeSpeakerMode = MXAVActiveSpeakerMode.ActiveSpeaker;
        }

        // After removal, normal mode hides the strip at one roster or fewer, and presenting mode
        // only at zero, which matches the show rules in setVideoWindowMode.
        if(thumbsContainer.rosterNum() <= 1 && windowMode != E_AVVideoWindowMode.kAVVideoWindowModePresenting) {
            thumbsContainer.setVisibility(GONE);
        }

        if(thumbsContainer.rosterNum() < 1 && windowMode == E_AVVideoWindowMode.kAVVideoWindowModePresenting) {
            thumbsContainer.setVisibility(GONE);
        }
    }

    /**
     * The last remote speaker is recorded even while a pin or spotlight holds the active view, so
     * releasing the lock returns to whoever spoke last. The local user's own roster never becomes
     * active through this path.
     */
    public void onActiveSpeaker(final MXVideoRoster roster) {
        if (roster == null) {
            Log.d(TAG, "onActiveSpeaker roster=null");

            return;
        }
        Log.d(TAG, "onActiveSpeaker roster=" + roster.toString());

        if(!roster.isMyRoster()) {
            lastRemoteSpeaker = roster;
        }
        if(activeSpeakerMode != MXAVActiveSpeakerMode.ActiveSpeaker) {
            return;
        }

        if (roster != null && !roster.isMyRoster()) {
            switchActiveVideo(roster);
        }
    }

    /**
     * Null clears a spotlight only when one is in effect; while pinned or in speaker mode, null
     * changes nothing. A non-null roster overrides any pin: the self lock is released, a presenter
     * lock is taken and the roster is switched in, which also replaces an earlier spotlight.
     */
    private void setSpotlightRoster(MXVideoRoster roster) {

        if (roster == null) {
            if(activeSpeakerMode == MXAVActiveSpeakerMode.SpotlightedVideo) {
                activeView.unlockActiveVideoByPresenter();
                activeSpeakerMode = MXAVActiveSpeakerMode.ActiveSpeaker;
                Log.d(TAG, "OnSetSpotlightRoster unlock spotlightroster");
                restoreActiveRoster();
            }
        } else {
            if(activeSpeakerMode == MXAVActiveSpeakerMode.Pin)
                activeView.unlockActiveVideoBySelf();
            activeView.lockActiveVideoByPresenter();
            activeSpeakerMode = MXAVActiveSpeakerMode.SpotlightedVideo;
            switchActiveVideo(roster);
            Log.d(TAG, "OnSetSpotlightRoster spotlightroster and roster is " + roster.toString());
        }
    }

    private void initThumbsView() {
        // The active view is added before the strip, and FrameLayout draws later children on top,
        // so the strip sits above the active video. The strip is anchored bottom-right with the
        // initial margin.
        setBackgroundColor(Color.BLACK);
        initActiveView();

        LayoutParams lpsThumbs = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpsThumbs.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        lpsThumbs.setMargins(0, 0, 0, thumbsBottomMargin);
        thumbsContainer = new MXVideoThumbsContainerView(getContext());
        thumbsContainer.setVideoWindowMode(windowMode);
        thumbsContainer.setOnItemChangedListener(this);
        addView(thumbsContainer);
        thumbsContainer.setVisibility(View.GONE);
        thumbsContainer.setLayoutParams(lpsThumbs);
    }

    private void initActiveView() {
        activeView = new MXVideoActiveView(getContext());

        // This makes the active view the caller of onSwitchBackToActiveSpeaker.
        activeView.setSwitchBackToActiveSpeakerListener(this);
        addView(activeView);

        activeView.setVisibility(View.GONE);
        requestLayout();
    }

    @Override
    public void onItemHidden(final MXVideoThumbItem item) {
        Log.d(TAG, "onItemHidden item=" + item);
        if (item == null) { return; }

        final ViewGroup renderHandle = item.getSurfaceContainer().getRenderView();
        if (null == renderHandle) { Log.w(TAG, "onItemHidden No render"); return; }

        final MXVideoRoster roster = item.getRoster();
        Log.d(TAG, "onItemHidden renderHandle=" + renderHandle + " roster=" + roster);
        if (roster !=null  && roster.getRosterId() != null) {
            Log.d(TAG, "onItemHidden unrequest sourceVideo");

            unrequestSourceVideo(roster, item.getSurfaceContainer());
        }
        Log.d(TAG, "onItemHidden end");
    }

    @Override
    public void onItemDisplay(final MXVideoThumbItem item) {
        if (item == null) { return; }

        final ViewGroup renderHandle = item.getSurfaceContainer().getRenderView();
        final MXVideoRoster roster = item.getRoster();
        final MXVideoRoster lastRoster = item.getLastRoster();

        Log.d(TAG, "onItemDisplay renderView=" + renderHandle);
        if (roster != null) {
            if(roster.isVideoStarted()) {
                if(renderHandle != null && lastRoster != null) {
                    Log.d(TAG, "onItemDisplay, need unrequest video,roster=" + lastRoster);
                    unrequestSourceVideo(lastRoster, item.getSurfaceContainer());
                    item.resetLastRoster();
                }
                if(item.getSurfaceContainer().getRenderView() == null) {
                    Log.d(TAG, "onItemDisplay, need request video,rosterId="+roster.getRosterId());
                    requestSourceVideo(roster, VideoTrack.VideoQuality.Low, item.getSurfaceContainer());
                    item.getSurfaceContainer().setZOrderOnTop(true);
                }

                item.showProgressingBar(roster.isVideoBlocked());
            } else {
                if(null != renderHandle) {
                    Log.d(TAG, "onItemDisplay, need unrequest video,roster=" + lastRoster);
                    unrequestSourceVideo(roster, item.getSurfaceContainer());
                }
                item.showProgressingBar(false);
            }
        }
    }

    @Override
    public void onItemSingleTap(final MXVideoRoster roster) {
        if(activeSpeakerMode == MXAVActiveSpeakerMode.SpotlightedVideo) {
            return;
        }
        if(windowMode != E_AVVideoWindowMode.kAVVideoWindowModePresenting) {
            switchActiveVideo(roster);

            if(activeView != null) {
                activeView.lockActiveVideoBySelf();
            }

            activeSpeakerMode = MXAVActiveSpeakerMode.Pin;
        }
    }

    @Override
    public void onSwitchBackToActiveSpeaker() {
        if(activeSpeakerMode == MXAVActiveSpeakerMode.Pin) {
            restoreActiveRoster();
            activeSpeakerMode = MXAVActiveSpeakerMode.ActiveSpeaker;
        }
    }

    /**
     * Skips the roster already shown, so a repeated speaker event does not detach and reattach the
     * same video.
     */
    private void switchActiveVideo(final MXVideoRoster roster) {
        if(roster == null) { return; }

        Log.d(TAG, "switchActiveVideo tap roster=" + roster.toString() + " mVideoWindowMode=" + windowMode);

        // Check if the next turn roster is with active view
        if (!activeView.isSameRoster(roster)) {
            setActiveRoster(roster);
        } else {
            Log.d(TAG, "switchActiveVideo Same roster, skip");
        }
    }
    /**
     * Switch video source back to audio active speaker
     */
    private void restoreActiveRoster() {
        if(lastRemoteSpeaker != null) {
            switchActiveVideo(lastRemoteSpeaker);
        } else {
            switchActiveVideo(thumbsContainer.getActiveRoster());
        }
    }

    /**
     * Set active roster and update views
     * @param roster
     */
    private void setActiveRoster(MXVideoRoster roster) {
        // Stop the current active video
        unrequestActiveVideo();

        // Start new active video
        MXVideoRoster oldActiveRoster = activeView.getActiveRoster();
        activeView.setActivRoster(roster);
        if(null != oldActiveRoster) {
            oldActiveRoster.setActiveUser(false);
        }
        thumbsContainer.updateVideoRoster(oldActiveRoster);
        thumbsContainer.updateVideoRoster(roster);

        // If the new active video is blocked, we have to set the progressing bar gone.
        activeView.showProgressingBar(false);
        requestActiveVideo();
    }

    /**
     * Detaches only when a render view exists. The roster stays on the active view, so
     * requestActiveVideo can reattach it later.
     */
    private void unrequestActiveVideo() {
        MXVideoRoster activeRoster = activeView.getActiveRoster();
        if (activeRoster == null) { return; }

        MXVideoSurfaceContainerView surfaceContainer = activeView.getSurfaceContainer();

        if (surfaceContainer.getRenderView() != null) {
            Log.d(TAG, "unrequestActiveVideo already have render, unrquest it");
            unrequestSourceVideo(activeRoster, surfaceContainer);
        }
    }

    /**
     * Shows the progress bar, then attaches at Standard quality. The bar stays on until a later
     * call hides it. A roster whose video has not started gets no request.
     */
    private void requestActiveVideo() {
        MXVideoSurfaceContainerView surfaceContainer = activeView.getSurfaceContainer();
        MXVideoRoster roster = activeView.getActiveRoster();
        if (roster != null && surfaceContainer.getRenderView() == null) {
            if(roster.isVideoStarted()) {
                activeView.showProgressingBar(true);
                Log.d(TAG, "requestActiveVideo, request new active view");
                requestSourceVideo(roster, VideoTrack.VideoQuality.Standard, surfaceContainer);
                Log.d(TAG, "Request 360p video");
            } else {
                Log.d(TAG, "requestActiveVideo, video isn't start for new active");
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(windowMode == E_AVVideoWindowMode.kAVVideoWindowModeNormal) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(thumbsContainer.getExpectedWidth(MeasureSpec.getSize(widthMeasureSpec)), thumbsContainer.getExpectedHeight());
            thumbsContainer.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Log.d(TAG, "onLayout changed="+changed+" left="+left+" top="+top+" right="+right+" bottom="+bottom);
        int myWidth = right - left;
        int myHeight = bottom - top;
        int thumbsViewWidth = thumbsContainer.getExpectedWidth(myWidth);

        if (null != activeView) {
            //update the active view for the acitve view roster
            activeView.layout(0, 0, myWidth, myHeight);
        }

        //update the thumbnails container
        int thumbsViewHeight = thumbsContainer.getExpectedHeight();

        if ((thumbsViewWidth != 0 && thumbsContainer.getViewMode() == MXVideoThumbsContainerView.E_ThumbsViewMode.EXPAND_MODE) || windowMode == E_AVVideoWindowMode.kAVVideoWindowModePresenting) {
            int l = (myWidth - thumbsViewWidth)/2;
            int margin = thumbsBottomMargin;
            // The margin is dropped here because onMeasure already sized this view to the strip,
            // which leaves no room below it.
            if(windowMode == E_AVVideoWindowMode.kAVVideoWindowModePresenting) {
                margin = 0;
            }
            thumbsContainer.layout(l, myHeight - thumbsViewHeight - margin, l+thumbsViewWidth, myHeight - margin);
        } else {
            thumbsContainer.layout(myWidth - thumbsViewWidth, myHeight - thumbsViewHeight - thumbsBottomMargin, myWidth, myHeight - thumbsBottomMargin);
        }
    }

    /**
     * Scans the provider's tracks for the one whose sender's participant id equals the roster id.
     * Returns null when there is no provider, when the provider has no track list, or when no
     * track matches.
     */
    private VideoTrack getVideoTrack(MXVideoRoster videoRoster) {
        if(null == LiveMeetManager.getInst().getVideoProvider()) {
            MxLogger.e(TAG,"Video not joined, get video track failed!");
            return null;
        }
        VideoTrack nativeVideoTrack = null;
        if (null != LiveMeetManager.getInst().getVideoProvider()) {
            final Collection<VideoTrack> videoTrackList = LiveMeetManager.getInst().getVideoProvider().getVideoTracks();
            if (null == videoTrackList) {
                return null;
            }
            Iterator<VideoTrack> videoTrackIterator = videoTrackList.iterator();
            while (videoTrackIterator.hasNext()) {
                final VideoTrack videoTrack = videoTrackIterator.next();
                boolean isHost = videoTrack.getSender().getParticipantId().equals(videoRoster.getRosterId());
                if (isHost) {
                    nativeVideoTrack = videoTrack;
                    break;
                }
            }
        }

        if(nativeVideoTrack == null) {
            Log.w(TAG, "getVideoTrack, can not get the video track!");
        }
        return nativeVideoTrack;
    }

    /**
     * Makes a new RenderViewGroup for each request and adds it to the container before attaching
     * the track at the given quality. Callers test getRenderView to decide whether a surface is in
     * use. Without a matching track nothing is added.
     */
    private void requestSourceVideo(MXVideoRoster videoRoster, VideoTrack.VideoQuality videoQuality, MXVideoSurfaceContainerView containerView) {
        VideoTrack videoTrack = getVideoTrack(videoRoster);

        if(null != videoTrack) {
            RenderViewGroup videoRenderView = new RenderViewGroup(ApplicationDelegate.getContext());
            videoRenderView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorVideoThumbBackground));
            containerView.addRenderView(videoRenderView);
            videoTrack.attach(videoRenderView, videoQuality);
            containerView.reLayoutRenderView();
            Log.d(TAG, "requestSourceVideo, rosterID=" + videoRoster.getRosterId() + " name=" + videoRoster.getName());
        }
    }

    /**
     * The render view is removed from the container even when no track is found, so the surface is
     * cleared either way.
     */
    private void unrequestSourceVideo(MXVideoRoster videoRoster, MXVideoSurfaceContainerView containerView) {
        VideoTrack videoTrack = getVideoTrack(videoRoster);

        if(null != videoTrack) {
            videoTrack.detach(containerView.getRenderView());
            Log.d(TAG, "unRequestSourceVideo, rosterID=" + videoRoster.getRosterId() + " name=" + videoRoster.getName());
        }
        containerView.removeRenderView();
    }

    /**
     * 有视频产生
     * @param videoComponent
     * @param track
     */
    @Override
    public void onVideoTrackAdded(VideoProvider videoComponent, VideoTrack track) {
        SessionRoster sessionRoster = (SessionRoster)track.getSender();
        Log.d(TAG, "onVideoTrackAdded, rosterID=" + sessionRoster.getParticipantId() + " name=" + sessionRoster.getName());

        if (videoRosters.containsKey(sessionRoster.getParticipantId())) {
            Log.w(TAG, "onVideoTrackAdded, already has this video roster");
            return;
        }

        MXVideoRoster videoRoster = new MXVideoRoster( sessionRoster );
        videoRoster.setVideoDimension(track.getVideoDimension());
        videoRoster.setVideoStarted(true);
        videoRosters.put(sessionRoster.getParticipantId(), videoRoster);

        addVideoRoster(videoRoster);
    }

    /**
     * 有视频停止
     * @param videoComponent
     * @param track
     */
    @Override
    public void onVideoTrackRemoved(VideoProvider videoComponent, VideoTrack track) {
        SessionRoster sessionRoster = (SessionRoster)track.getSender();
        Log.d(TAG, "onVideoTrackRemoved, rosterID=" + sessionRoster.getParticipantId() + " name=" + sessionRoster.getName());

        if (!videoRosters.containsKey(sessionRoster.getParticipantId())) {
            Log.w(TAG, "onVideoTrackRemoved, does not contain this video roster");
            return;
        }

        MXVideoRoster videoRoster = videoRosters.get(sessionRoster.getParticipantId());
        if(null != videoRoster) {
            videoRoster.setVideoStarted(false);
            removeVideoRoster(videoRoster);
            videoRosters.remove(sessionRoster.getParticipantId());
        }
    }

    /**
     * 视频卡顿回调
     * @param videoComponent
     * @param track
     * @param isBlocked
     */
    @Override
    public void onVideoTrackStuckStatusChanged(VideoProvider videoComponent, VideoTrack track, boolean isBlocked) {
        SessionRoster sessionRoster = (SessionRoster)track.getSender();
        Log.d(TAG, "onVideoBlockStatusChanged, rosterID=" + sessionRoster.getParticipantId() + " isBlocked=" + isBlocked + " name=" + sessionRoster.getName());

        if (!videoRosters.containsKey(sessionRoster.getParticipantId())) {
            Log.w(TAG, "onVideoBlockStatusChanged, does not contain this video roster");
            return;
        }

        MXVideoRoster videoRoster = videoRosters.get(sessionRoster.getParticipantId());
        if(null != videoRoster) {
            setRosterVideoBlocked(videoRoster, isBlocked);
        }
    }

    /**
     * 视频尺寸变化回调
     * @param videoComponent        VideoComponent
     * @param track                 VideoTrack
     * @param videoDimension        VideoTrack.VideoDimension
     */
    @Override
    public void onVideoTrackDimensionChanged(VideoProvider videoComponent, VideoTrack track, VideoTrack.VideoDimension videoDimension) {
        SessionRoster sessionRoster = (SessionRoster)track.getSender();
        Log.d(TAG, "onVideoDimensionChanged, rosterID=" + sessionRoster.getParticipantId() + " width=" + videoDimension.width + " height=" + videoDimension.height + " name=" + sessionRoster.getName());

        if (!videoRosters.containsKey(sessionRoster.getParticipantId())) {
            Log.w(TAG, "onVideoDimensionChanged, does not contain this video roster");
            return;
        }

        MXVideoRoster videoRoster = videoRosters.get(sessionRoster.getParticipantId());
        if(null != videoRoster) {
            videoRoster.setVideoDimension(track.getVideoDimension());
            if(activeView.isSameRoster(videoRoster)) {
                activeView.onVideoSizeChanged(videoDimension.width, videoDimension.height);
            }
            thumbsContainer.onVideoSizeChange(videoRoster, videoDimension.width, videoDimension.height);
        }
    }

    /**
     * 添加锁定视频回调
     * @param videoComponent
     * @param track
     */
    @Override
    public void onSpotlightVideoTrackChanged(VideoProvider videoComponent, VideoTrack track) {
        SessionRoster sessionRoster = null;

        if(null != track) {
            sessionRoster = (SessionRoster) track.getSender();
        }

        Log.d(TAG, "onSpotlightTrackChanged, rosterID=" + (sessionRoster == null ? "null" : sessionRoster.getParticipantId()) + " name=" + (sessionRoster == null ? "null" : sessionRoster.getName()));

        MXVideoRoster videoRoster = null;
        if (null != sessionRoster) {
            if (!videoRosters.containsKey(sessionRoster.getParticipantId())) {
                Log.w(TAG, "onSpotlightTrackChanged, does not contain this video roster");
                return;
            }
            videoRoster = videoRosters.get(sessionRoster.getParticipantId());
        }

        setSpotlightRoster(videoRoster);

    }

    /**
     * 活动说话人回调
     * @param videoComponent
     * @param track
     */
    @Override
    public void onActiveSpeakerVideoTrackChanged(VideoProvider videoComponent, VideoTrack track) {
        SessionRoster sessionRoster = (SessionRoster)track.getSender();
        Log.d(TAG, "onActiveSpeakerTrackChanged, rosterID=" + sessionRoster.getParticipantId() + " name=" + sessionRoster.getName());

        if (!videoRosters.containsKey(sessionRoster.getParticipantId())) {
            Log.w(TAG, "onActiveSpeakerTrackChanged, does not contain this video roster");
            return;
        }

        MXVideoRoster videoRoster = videoRosters.get(sessionRoster.getParticipantId());
        onActiveSpeaker(videoRoster);
    }

    /**
     * 更新权限
     * @param sessionRoster
     */
    public void updateRoleInfo(SessionRoster sessionRoster) {
        if (!videoRosters.containsKey(sessionRoster.getParticipantId())) {
            Log.w(TAG, "updateParticipant, does not contain this video roster");
            return;
        }

        MXVideoRoster videoRoster = videoRosters.get(sessionRoster.getParticipantId());
        if(null != videoRoster) {
            videoRoster.updateRoleInfo(sessionRoster);
            updateVideoRoster(videoRoster);
        }
    }
}
