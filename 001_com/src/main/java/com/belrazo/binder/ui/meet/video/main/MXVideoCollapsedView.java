/*
 * A collapsed thumbnail for one participant: a fixed-size frame holding the participant's video
 * anchored to the bottom, plus a name view in its bottom-left corner. The item's size and the
 * video frame's size come from the superclass, using its 1On1 variants when the video is taller
 * than it is wide. When setRoster or onVideoSizeChanged flips that orientation, initSubViews runs
 * again, reusing the existing child views and only replacing their layout params. The name view is
 * hidden in portrait, and that rule is re-applied after every size change and every layout pass.
 */
package com.belrazo.binder.ui.meet.video.main;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belrazo.binder.ui.meet.video.MXVideoRoster;

/**
 * Collapsed video item of one participant.
 * The name view is hidden when the video is portrait.
 *
 */
public class MXVideoCollapsedView extends MXVideoThumbItem {
    private int videoWidth;
    private int videoHeight;

    public MXVideoCollapsedView(Context context) {
        super(context);
    }


    /**
     * Can run more than once. The null checks and indexOfChild guards mean each child is created
     * and added only once, while the sizes are recomputed from the current orientation. Before any
     * size is known, both dimensions are 0, which counts as landscape.
     */
    @Override
    protected void initSubViews() {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.TRANSPARENT);
        if (mThumbVideoFrame == null) {
            mThumbVideoFrame = new FrameLayout(getContext());
        }

        int itemWidth = getExpectedWidth();
        int itemHeight = getExpectedHeight();

        LinearLayout.LayoutParams lpsFrame = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        if (indexOfChild(mThumbVideoFrame) == -1) {
            addView(mThumbVideoFrame);
        }
        mThumbVideoFrame.setLayoutParams(lpsFrame);

        int videoFrameWidth = getExpectedVideoFrameWidth();
        int videoFrameHeight = getExpectedVideoFrameHeight();

        if (mThumbVideo == null) {
            mThumbVideo = new MXVideoFrameView(getContext(), this);
            mThumbVideo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Log.w("MXVideoCollapsedView", "onClick");
                    // An instanceof test, so a null listener, or one that only implements the base
                    // listener interface, receives no click.
                    if (mOnListener instanceof OnCollapsedViewListener) {
                        ((OnCollapsedViewListener) mOnListener).onVideoClicked(MXVideoCollapsedView.this);
                    }
                }
            });
        }

        FrameLayout.LayoutParams lpsVideoItem = new FrameLayout.LayoutParams(videoFrameWidth, videoFrameHeight);
        // The video is pinned to the bottom centre of the item frame, so a video frame smaller
        // than the item leaves space at the top.
        lpsVideoItem.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        if (mThumbVideoFrame.indexOfChild(mThumbVideo) == -1) {
            mThumbVideoFrame.addView(mThumbVideo);
        }
        mThumbVideo.setLayoutParams(lpsVideoItem);
        initRightAsMinimizedIcon();
        initLeftAsExpandIcon();

        if (mNameView == null) {
            mNameView = new MXRosterNameView(getContext());
        }

        FrameLayout.LayoutParams lpsNameView = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (mThumbVideoFrame.indexOfChild(mNameView) == -1) {
            mThumbVideoFrame.addView(mNameView);
        }
        lpsNameView.gravity = Gravity.LEFT | Gravity.BOTTOM;
        // The left margin adds horizontalMargin to nameViewMargin so the name lines up inside the
        // video frame rather than at the item's edge.
        lpsNameView.setMargins(horizontalMargin + nameViewMargin, 0, 0, nameViewMargin);
        mNameView.setLayoutParams(lpsNameView);
    }

    /**
     * Strictly narrower than tall, so a square video or the initial 0x0 counts as landscape.
     */
    private boolean isPortrait() {
        return videoWidth < videoHeight;
    }

    /**
     * A null roster, or one equal to the current one, is ignored, so re-setting the same
     * participant does not redo the sizing. Otherwise the superclass stores the roster first, and
     * then its dimensions drive the orientation check.
     */
    @Override
    public void setRoster(MXVideoRoster roster) {
        if (null == roster) {
            return;
        }

        if (roster.equals(mRoster)) {
            return;
        }

        super.setRoster(roster);
        onVideoSizeChanged(roster.getVideoDimension().width, roster.getVideoDimension().height);
    }

    /**
     * This getter and the three below pick the superclass's 1On1 size in portrait and the normal
     * size otherwise. initSubViews calls them, so the stored video size must be up to date before
     * a rebuild.
     */
    public int getExpectedWidth() {
        if (isPortrait()) {
            return getItemViewWidth1On1();
        }

        return getItemViewWidth();
    }

    public int getExpectedHeight() {
        if (isPortrait()) {
            return getItemViewHeight1On1();
        }

        return getItemViewHeight();
    }

    public int getExpectedVideoFrameWidth() {
        if (isPortrait()) {
            return getVideoFrameWidth1On1();
        }

        return getVideoFrameWidth();
    }

    public int getExpectedVideoFrameHeight() {
        if (isPortrait()) {
            return getVideoFrameHeight1On1();
        }

        return getVideoFrameHeight();
    }

    /**
     * Hides or shows the name view again after the superclass lays out, so the portrait rule holds
     * even if the visibility was changed between size updates.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (isPortrait()) {
            mNameView.setVisibility(GONE);
        } else {
            mNameView.setVisibility(VISIBLE);
        }
    }

    public interface OnCollapsedViewListener extends OnVideoThumbItemListener {
        void onVideoClicked(MXVideoThumbItem view);
    }

    /**
     * Works out the orientation before overwriting the stored size, and rebuilds only when it
     * changes. Example: going from 0x0 (landscape) to 360x640 switches to portrait, so
     * initSubViews reapplies the 1On1 sizes and the name is hidden. This relies on mNameView
     * having been created by initSubViews.
     */
    public void onVideoSizeChanged(final int width, final int height) {
        boolean isPortraitNew = width < height;
        boolean isPortraitOld = videoWidth < videoHeight;

        this.videoWidth = width;
        this.videoHeight = height;

        if (isPortraitNew != isPortraitOld) {
            //rebuild the layout for the new orientation
            initSubViews();
        }

        if (isPortrait()) {
            mNameView.setVisibility(GONE);
        } else {
            mNameView.setVisibility(VISIBLE);
        }
    }
}
