/*
 * Shows the active speaker's video in a frame that keeps the video's aspect ratio, centred in this
 * view, with the speaker's name along the frame's bottom-left edge. setActivRoster moves the
 * active flag from the old roster to the new one, and onVideoSizeChanged stores the video
 * dimensions and requests a layout; onLayout then places every child by hand in layoutChildren.
 * Two separate lock states overlay the frame's top-left corner: a self lock shows a tappable
 * "switch back" label, and a presenter lock shows a lock icon that cannot be tapped. As the
 * surface container's listener, this view changes the frame colour when a render view is attached.
 */
package com.belrazo.binder.ui.meet.video.main;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.video.MXVideoRoster;

/**
 * Show the video of the current active speaker
 *
 */
public class MXVideoActiveView extends FrameLayout implements MXVideoSurfaceContainerView.OnSurfaceContainerViewListener {
    private MXVideoRoster activeRoster;
    private MXRosterNameView rosterNameView;
    private MXVideoFrameView videoFrame;
    private static final String logTag = MXVideoActiveView.class.getSimpleName();
    /**
     * Inset of the name view from the video frame's left and bottom edges. It is static and
     * package-visible.
     */
    static final int nameMargin = ApplicationDelegate.getDimen(R.dimen.video_text_name_margin);
    /**
     * Stays zero until onVideoSizeChanged runs, and while either value is zero layoutChildren
     * places nothing.
     */
    private int videoWidth;
    private int videoHeight;
    private TextView switchToSpeakerView;  //lock toggle button
    private ImageButton lockIcon; //lock icon after presenter locked the active speaker

    /**
     * The two flags are independent, so the label and the icon can both be showing at once, in the
     * same corner.
     */
    private boolean isLockedBySelf = false;
    private boolean isLockedByPresenter = false;


    public interface OnSwitchBackToActiveSpeaker {
        void onSwitchBackToActiveSpeaker();
    } //end of interface OnSwitchBackToActiveSpeaker

    private OnSwitchBackToActiveSpeaker switchBackListener = null;

    public MXVideoActiveView(Context context) {
        super(context);
        initSubViews();
    }

    public MXVideoActiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSubViews();
    }

    public MXVideoActiveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSubViews();
    }

    protected void initSubViews() {
        videoFrame = new MXVideoFrameView(getContext(), this);
        addView(videoFrame);
        // The 100x200 size only matters until layoutChildren first runs with known video
        // dimensions. From then on the frame gets its bounds directly.
        LayoutParams lps = new LayoutParams(100, 200, Gravity.CENTER);
        videoFrame.setLayoutParams(lps);
        videoFrame.setSurfaceFrameColor(Color.DKGRAY);

        rosterNameView = new MXRosterNameView(getContext());
        addView(rosterNameView);

        switchToSpeakerView = new TextView(getContext());
        switchToSpeakerView.setText(R.string.switch_to_active_speaker);
        switchToSpeakerView.setLines(1);
        // Black at an alpha of 0x55, so the label stays readable over the video without hiding it.
        int btnBackgroundColor = 0x55000000;
        switchToSpeakerView.setBackgroundColor(btnBackgroundColor);
        switchToSpeakerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onSwitchBackClicked();
            }
        });

        LayoutParams lpsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        switchToSpeakerView.setLayoutParams(lpsParams);
        addView(switchToSpeakerView);
        // Stays hidden until lockActiveVideoBySelf. The lock icon below stays hidden until
        // lockActiveVideoByPresenter.
        switchToSpeakerView.setVisibility(View.GONE);

        lockIcon = new ImageButton(getContext());
        lockIcon.setImageResource(R.drawable.video_btn_active_locked);
        // The icon only shows the presenter lock, so it takes no taps and has no background.
        lockIcon.setClickable(false);
        lockIcon.setBackgroundColor(0);
        lockIcon.setLayoutParams(lpsParams);
        addView(lockIcon);
        lockIcon.setVisibility(View.GONE);
    }

    /**
     * With no previous roster the new size is always reported. Otherwise it is reported only when
     * the width or height differs. currentRoster must be non-null because its dimensions are read
     * in both branches.
     */
    private void notifyVideoSizeIfChanged(MXVideoRoster preRoster, MXVideoRoster currentRoster) {
        if (null == preRoster) {
            onVideoSizeChanged(currentRoster.getVideoDimension().width, currentRoster.getVideoDimension().height);
            return;
        }
        if (preRoster.getVideoDimension().width != currentRoster.getVideoDimension().width ||
                preRoster.getVideoDimension().height != currentRoster.getVideoDimension().height) {
            onVideoSizeChanged(currentRoster.getVideoDimension().width, currentRoster.getVideoDimension().height);
        }
    }

    /**
     * Ignores the given bounds and does not call FrameLayout's layout. Children are positioned
     * only by layoutChildren, which uses the current getWidth and getHeight.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutChildren();
    }


    public void showProgressingBar(boolean bShow) {
        if (videoFrame != null && null != videoFrame.getSurfaceContainer()) {
            videoFrame.getSurfaceContainer().showProgressingBar(bShow);
        }
    }

    /**
     * Two nulls count as the same roster, and a null active roster never matches a non-null one.
     * Otherwise the answer comes from the active roster's equals, which also gets any null
     * argument.
     */
    public boolean isSameRoster(MXVideoRoster roster) {
        if (activeRoster == null && roster == null) {
            return true;
        }

        if (activeRoster == null) {
            return false;
        }

        return activeRoster.equals(roster);
    }

    public void setSwitchBackToActiveSpeakerListener(OnSwitchBackToActiveSpeaker switchBackToActiveSpeaker) {
        switchBackListener = switchBackToActiveSpeaker;
    }

    /**
     * roster must be non-null, since it is dereferenced below. The previous roster's active flag
     * is cleared first, and the size check must run before activeRoster is replaced because it
     * compares the old roster's dimensions with the new one's.
     */
    public void setActivRoster(MXVideoRoster roster) {
        if (null != activeRoster) {
            activeRoster.setActiveUser(false);
        }
        notifyVideoSizeIfChanged(activeRoster, roster);
        activeRoster = roster;
        activeRoster.setActiveUser(true);

        if (videoFrame != null) {
            // Goes back to dark gray for the new roster. onRenderViewAttached turns it white once
            // a render view arrives.
            videoFrame.setSurfaceFrameColor(Color.DKGRAY);
        }

        if (rosterNameView != null) {
            rosterNameView.setName(roster.getName(), roster.isPresenter());
        }
    }


    /**
     * Repeat calls do nothing while already locked. The unlock methods behave the same way, and so
     * do the presenter-lock pair.
     */
    public void lockActiveVideoBySelf() {
        if (!isLockedBySelf) {
            Log.d(logTag, "lockActiveVideo");
            isLockedBySelf = true;
            switchToSpeakerView.setVisibility(View.VISIBLE);
        }
    }

    public void unlockActiveVideoBySelf() {
        if (isLockedBySelf) {
            Log.d(logTag, "unlockActiveVideo");
            isLockedBySelf = false;
            switchToSpeakerView.setVisibility(View.GONE);
        }
    }

    public void lockActiveVideoByPresenter() {
        if (!isLockedByPresenter) {
            isLockedByPresenter = true;
            lockIcon.setVisibility(View.VISIBLE);
        }
    }

    public void unlockActiveVideoByPresenter() {
        if (isLockedByPresenter) {
            isLockedByPresenter = false;
            lockIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the self lock and hides the label before the listener is told, so the listener sees
     * the view already unlocked. With no listener set, only the unlock happens.
     */
    private void onSwitchBackClicked() {
        unlockActiveVideoBySelf();
        if (null != switchBackListener) {
            switchBackListener.onSwitchBackToActiveSpeaker();
        }
    }

    public MXVideoRoster getActiveRoster() {
        return activeRoster;
    }

    /**
     * Get surface container view to check whether render view attached or not
     */
    public MXVideoSurfaceContainerView getSurfaceContainer() {
        // videoFrame is created in every constructor, so this is not null. The container it
        // returns is owned by the frame.
        return videoFrame.getSurfaceContainer();
    }

    /**
     * Fits the video inside this view by aspect ratio and centres it. Example: a 1080x1920 view
     * with 640x480 video gives wRatio 1.6875 and hRatio 4.0; the smaller ratio wins, so the frame
     * is 1080x810 at l=0, t=(1920-810)/2=555.
     */
    private void layoutChildren() {
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }

        int width = getWidth();
        int height = getHeight();
        float wRatio = width * 1.0f / videoWidth;
        float hRatio = height * 1.0f / videoHeight;
        float finalRatio = wRatio;
        // The smaller of the two scales makes the video fit both ways, with bars on the longer
        // axis.
        if (finalRatio > hRatio) {
            finalRatio = hRatio;
        }

        int targetVWidth = (int) (videoWidth * finalRatio);
        int targetVHeight = (int) (videoHeight * finalRatio);

        int l = (width - targetVWidth) / 2;
        int t = (height - targetVHeight) / 2;

        //layout video frame which contains surface view
        videoFrame.layout(l, t, l + targetVWidth, t + targetVHeight);

        //layout roster name view
        rosterNameView.layout(l + nameMargin, t + targetVHeight - MXRosterNameView.getNameHeight() - nameMargin, l + 400, t + targetVHeight - nameMargin);
        // The label and the lock icon both sit at the frame's top-left corner at their measured
        // sizes, so they overlap when both locks are on.
        switchToSpeakerView.layout(l, t, l + switchToSpeakerView.getMeasuredWidth(), t + switchToSpeakerView.getMeasuredHeight());
        lockIcon.layout(l, t, l + lockIcon.getMeasuredWidth(), t + lockIcon.getMeasuredHeight());
    }

    /**
     * Classifies the size for the name colour: width at least 640 or height at least 600 gives 2,
     * width at least 320 or height at least 300 gives 1, anything smaller gives 0. For example,
     * 480x240 gives 1, because the width reaches 320.
     */
    public void onVideoSizeChanged(final int width, final int height) {
        this.videoWidth = width;
        this.videoHeight = height;
        Log.w(logTag, "onVideoSizeChanged width=" + width + " height=" + height);

        if (rosterNameView != null) {
            int videoSize = 0;
            if (videoWidth >= 640 || videoHeight >= 600) {
                videoSize = 2;
            } else if (videoWidth >= 320 || videoHeight >= 300) {
                videoSize = 1;
            }
            rosterNameView.updateNameColorForVideoSizie(videoSize);
        }

        // The resulting layout pass reaches layoutChildren through onLayout, which resizes the
        // frame for the new dimensions.
        requestLayout();
    }

    /**
     * White marks a frame that has live video. setActivRoster sets it back to dark gray.
     */
    @Override
    public void onRenderViewAttached(ViewGroup view) {
        Log.d(logTag, "onRenderViewAttached");
        videoFrame.setSurfaceFrameColor(Color.WHITE);
    }

    /**
     * Only logs, so the frame keeps its white colour after the render view is removed.
     */
    @Override
    public void onRenderViewDeattched() {
        Log.d(logTag, "onRenderViewDeattched");
    }

}
