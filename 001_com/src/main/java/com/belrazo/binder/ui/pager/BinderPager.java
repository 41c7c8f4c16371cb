/*
 * Adds to the pager a slot for the listener the page views report to, which PageFragment reads
 * when building a view, and a switch that lays a dim colour over it.
 */
package com.belrazo.binder.ui.pager;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The page pager of a binder. The page views inside it report taps and media to play to the
 * OnPageContainerListener, and the whole pager can be dimmed while a popup is over it.
 */
public class BinderPager extends CorePagerView {
    /**
     * ARGB overlay colour: half-opaque black.
     */
    private static final int DIM_COLOR = 0x80000000;

    public interface OnPageContainerListener {
        void onSingleTapConfirmed(MotionEvent e);

        /** absolutePath: the video's file; cacheFilePath: the name it is played under. */
        void onPlayVideo(String absolutePath, String cacheFilePath);

        void onPlayAudio(String absolutePath);
    }

    private OnPageContainerListener onPageContainerListener;

    public BinderPager(Context context) {
        super(context);
    }

    public BinderPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPageContainerListener(OnPageContainerListener listener) {
        // Read only when a page view is created, so a listener set later does not reach views
        // already built.
        this.onPageContainerListener = listener;
    }

    public OnPageContainerListener getOnPageContainerListener() {
        return onPageContainerListener;
    }

    public void dimBackground(boolean dim) {
        // The overlay is drawn over all pages; null removes it.
        setForeground(dim ? new ColorDrawable(DIM_COLOR) : null);
    }
}
