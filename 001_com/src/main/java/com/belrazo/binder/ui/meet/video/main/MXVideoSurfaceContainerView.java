/*
 * Holds what is drawn inside one video frame: a default avatar image, a loading bar, and at most
 * one render view given by the caller. addRenderView swaps in a new render view, clears the
 * avatar, and tells the listener. removeRenderView takes it out, restores the avatar, and tells
 * the listener. onLayout sizes either the render view or the avatar to fill the container, and
 * centres a square loading bar whose size depends on the height. setZOrderOnTop passes z-order
 * settings to the SurfaceView children of the current render view.
 */
package com.belrazo.binder.ui.meet.video.main;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belrazo.binder.R;
import com.belrazo.meetsdk.RenderViewGroup;

public class MXVideoSurfaceContainerView extends FrameLayout {
    private static final String logTag = MXVideoSurfaceContainerView.class.getSimpleName();
    /**
     * Only stored and logged; nothing in this class reads it for drawing.
     */
    private boolean horizontalFlip;
    private ImageView defaultAvatar;
    private RenderViewGroup renderView;

    private ProgressBar loadingBar;


    public interface OnSurfaceContainerViewListener {
        void onRenderViewAttached(ViewGroup renderView);
        void onRenderViewDeattched();
    } //end of interface OnSurfaceContainerViewListener

    /**
     * Told about render view attach and detach. It is null unless a caller sets it.
     */
    private OnSurfaceContainerViewListener surfaceListener;

    public void setOnSurfaceContainerViewListener(OnSurfaceContainerViewListener listener) {
        this.surfaceListener = listener;
    }

    public MXVideoSurfaceContainerView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        defaultAvatar = new ImageView(getContext());
        LayoutParams lps = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        lps.gravity = Gravity.CENTER;

        addView(defaultAvatar);
        defaultAvatar.setLayoutParams(lps);
        defaultAvatar.setScaleType(ImageView.ScaleType.FIT_XY);
        defaultAvatar.setImageResource(R.drawable.video_default_avatar);

        loadingBar = new ProgressBar(getContext());
        loadingBar.setMinimumHeight(30);
        addView(loadingBar);
        LayoutParams lpsLoading = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpsLoading.gravity = Gravity.CENTER;
        loadingBar.setLayoutParams(lpsLoading);
        loadingBar.setIndeterminate(false);
        // Hidden until showProgressingBar(true) is called.
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * the SurfaceView will always be on the top,will cover other views
     *
     * @param bTop
     */
    public void setZOrderOnTop(boolean bTop) {
        Log.d(logTag, "bTop=" + bTop + " childs=" + getChildCount());
        if (null == renderView) {
            return;
        }

        if (renderView.getChildCount() > 0) {
            for (int i = 0; i < (renderView).getChildCount(); i++) {
                View child = (renderView).getChildAt(i);
                if (child instanceof SurfaceView) {
                    ((SurfaceView) child).setZOrderOnTop(bTop);
                    ((SurfaceView) child).setZOrderMediaOverlay(bTop);
                }
            }
        }
    }


    public void showProgressingBar(boolean isShown) {
        Log.d(logTag, "showProgressingBar bShow="+isShown);
        if (this.loadingBar != null) {
            if (isShown) {
                // Removing and re-adding makes the bar the last child, so a FrameLayout draws it
                // above a render view that was added after it.
                removeView(loadingBar);
                addView(loadingBar);
                this.loadingBar.setVisibility(View.VISIBLE);
            } else {
                this.loadingBar.setVisibility(View.GONE);
            }
        }
    }



    /**
     * A render view already present is removed first, without a detach callback, so only one
     * render view is held at a time. The listener then hears about the new one after the avatar
     * image is cleared.
     */
    public void addRenderView(RenderViewGroup view) {
        if (null != renderView) {
            removeView(renderView);
        }
        addView(view);
        renderView = view;
        LayoutParams lpsRenderView = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        renderView.setLayoutParams(lpsRenderView);

        defaultAvatar.setImageBitmap(null);

        if (null != surfaceListener) {
            surfaceListener.onRenderViewAttached(view);
        }

        Log.d(logTag, "addRenderView childCnt=" + renderView.getChildCount());
    }

    /**
     * Does nothing when no render view is held. Otherwise it puts the avatar image back, then
     * reports the detach.
     */
    public void removeRenderView() {
        if (null == renderView) {
            return;
        }
        Log.d(logTag, "removeRenderView childs=" + renderView.getChildCount());

        removeView(renderView);
        renderView = null;
        defaultAvatar.setImageResource(R.drawable.video_default_avatar);
        if (null != surfaceListener) {
            surfaceListener.onRenderViewDeattched();
        }
    }

    public RenderViewGroup getRenderView() {
        return renderView;
    }

    /**
     * Resizes the render view to the container's current bounds without waiting for a layout pass.
     */
    public void reLayoutRenderView() {
        if (null != renderView) {
            renderView.layout(0, 0, this.getWidth(), this.getHeight());
        }
    }

    /**
     * Hide the loading progress once rendering has started
     */
    public void onVideoRenderStarted() {
        // Only hides the bar; it does not change the render view or the avatar.
        showProgressingBar(false);
    }

    public void setHorizontalFlip(boolean horizontalFlip) {
        this.horizontalFlip = horizontalFlip;
        if (this.horizontalFlip) {
            Log.d(logTag, "enable horizontal flip");
        }
    }

    /**
     * Does not call FrameLayout's layout. The avatar gets bounds only while no render view is
     * present.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int myWidth = right - left;
        int myHeight = bottom - top;

        Log.d(logTag, "onLayout myWidth=" + myWidth);

        if (renderView != null) {
            renderView.layout(0, 0, myWidth, myHeight);
        } else {
            defaultAvatar.layout(0, 0, myWidth, myHeight);
        }

        // The bar is a square a quarter of the height, capped at 120 pixels, and centred. Example:
        // 400x300 gives a 75-pixel square at (162,112); 1280x720 gives 180, capped to 120, at
        // (580,300).
        int loadingBarWidth = myHeight / 4;
        if (loadingBarWidth > 120) {
            loadingBarWidth = 120;
        }
        int l = (myWidth - loadingBarWidth) / 2;
        int t = (myHeight - loadingBarWidth) / 2;
        loadingBar.layout(l, t, l + loadingBarWidth, t + loadingBarWidth);
    }
}
