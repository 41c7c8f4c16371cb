/*
 * Wraps a surface container in an inner frame whose background shows as a 2-pixel border around
 * the video. The border colour signals state: gray by default, blue when selected, and any colour
 * a caller passes to setSurfaceFrameColor. The listener given to the two-argument constructor is
 * stored before initSubViews, so the surface container receives it. The AttributeSet constructors
 * leave the container with no listener. onLayout places both layers by hand.
 */
package com.belrazo.binder.ui.meet.video.main;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

public class MXVideoFrameView extends FrameLayout {
    private MXVideoSurfaceContainerView surfaceContainer;
    private FrameLayout videoFrame;
    /**
     * Package-visible and set only by the two-argument constructor, before initSubViews reads it.
     */
    MXVideoSurfaceContainerView.OnSurfaceContainerViewListener listener;

    public MXVideoFrameView(Context context,
                            MXVideoSurfaceContainerView.OnSurfaceContainerViewListener listener) {
        super(context);
        this.listener = listener;
        initSubViews();
    }

    public MXVideoFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSubViews();
    }

    public MXVideoFrameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSubViews();
    }

    protected void initSubViews() {
        setBackgroundResource(17170446);
        LayoutParams lps = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        videoFrame = new FrameLayout(getContext());
        addView(videoFrame);
        videoFrame.setLayoutParams(lps);

        surfaceContainer = new MXVideoSurfaceContainerView(getContext());
        surfaceContainer.setOnSurfaceContainerViewListener(listener);
        LayoutParams lpsSurfaceView = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // These margins match the 2-pixel inset that onLayout applies, so the inner frame's
        // background stays visible as a border.
        lpsSurfaceView.setMargins(2, 2, 2, 2);
        lpsSurfaceView.gravity = Gravity.CENTER;
        videoFrame.addView(surfaceContainer);
        videoFrame.setBackgroundColor(Color.GRAY);
        surfaceContainer.setLayoutParams(lpsSurfaceView);
    }

    public void setSurfaceFrameColor(int color) {
        videoFrame.setBackgroundColor(color);
    }

    @Override
    public void setSelected(boolean bSelected) {
        if (videoFrame == null) {
            return;
        }

        if (bSelected) {
            videoFrame.setBackgroundColor(Color.rgb(20, 130, 213));
        } else {
            videoFrame.setBackgroundColor(Color.GRAY);
        }
    }

    /**
     * Get surface container view for attaching / detaching surfaceview
     *
     * @return - surface container view
     */
    public MXVideoSurfaceContainerView getSurfaceContainer() {
        return surfaceContainer;
    }

    /**
     * The inner frame fills the whole view (the margin is 0), and the container is inset by 2
     * pixels on each side. Example: a 200x150 view puts the container at (2,2) to (198,148).
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int myWidth = right - left;
        int myHeight = bottom - top;
        int margin = 0;
        videoFrame.layout(0 + margin, 0 + margin, myWidth - margin, myHeight - margin);
        surfaceContainer.layout(0 + 2, 0 + 2, myWidth - 2, myHeight - 2);
    }
}
