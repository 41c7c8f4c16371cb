/*
 * Shows the expanded thumbnail mode: a MXVideoThumbsListView covering the whole view, with a
 * collapse icon top-left and a minimize icon top-right added after it so they draw above it. Icon
 * clicks are sent to a MXVideoThumbItem.OnVideoThumbItemListener as collapse and minimize
 * callbacks. The view registers itself as the list's scroll listener and hides both icons while a
 * scroll runs, showing them again when it ends. onLayout places the children directly and sizes
 * both icons as squares from the minimize bitmap's width.
 */
package com.belrazo.binder.ui.meet.video.thumbs;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.video.main.MXVideoThumbItem;

public class MXVideoExpandModeView extends FrameLayout implements MXVideoThumbsListView.OnVideoThumbsListListener {
    private MXVideoThumbsListView thumbsListView;
    private ImageView collapseIcon;
    private ImageView minimizeIcon;
    private MXVideoThumbItem.OnVideoThumbItemListener thumbItemListener;

    public MXVideoExpandModeView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // add video thumbs view
        int margin = 2;
        thumbsListView = new MXVideoThumbsListView(getContext());
        FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lps.gravity = Gravity.CENTER;
        lps.bottomMargin = margin;
        lps.topMargin = margin;
        addView(thumbsListView);
        thumbsListView.setLayoutParams(lps);
        // Scroll start and end callbacks come back to this view to toggle the icons.
        thumbsListView.setOnVideoListViewListener(this);

        // add left top icon
        initCollapseIcon();

        // add right top icon
        initMinimizeIcon();
    }

    private void initCollapseIcon() {
        FrameLayout.LayoutParams lpsIcon = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpsIcon.gravity = Gravity.LEFT | Gravity.TOP;
        collapseIcon = new ImageView(getContext());
        collapseIcon.setId(R.id.iv_video_collapse);
        collapseIcon.setImageResource(R.drawable.video_thumbs_collapse);
        addView(collapseIcon);
        collapseIcon.setLayoutParams(lpsIcon);
        collapseIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (thumbItemListener != null) {
                    thumbItemListener.onCollapseClicked();
                }
            }
        });
    }

    private void initMinimizeIcon() {
        FrameLayout.LayoutParams lpsIconRight = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        minimizeIcon = new ImageView(getContext());
        // Uses the same id as the minimize icon in MXVideoThumbItem.
        minimizeIcon.setId(R.id.iv_video_minimize);
        minimizeIcon.setImageResource(R.drawable.video_thumbs_minimize);
        addView(minimizeIcon);
        lpsIconRight.gravity = Gravity.RIGHT | Gravity.TOP;
        minimizeIcon.setLayoutParams(lpsIconRight);
        minimizeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (thumbItemListener != null) {
                    thumbItemListener.onMinmizeClicked();
                }
            }
        });
    }

    public MXVideoThumbsListView getThumbsListView() {
        return thumbsListView;
    }

    public void setOnItemListener(MXVideoThumbItem.OnVideoThumbItemListener listener) {
        thumbItemListener = listener;
    }

    public void setOnItemChangedListener(MXVideoThumbsListView.OnItemChangedListener listener) {
        if (thumbsListView == null) {
            return;
        }
        thumbsListView.setOnItemChangedListener(listener);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        thumbsListView.setOnItemClickListener(listener);
    }

    public void showLeftRightIcons() {
        collapseIcon.setVisibility(VISIBLE);
        minimizeIcon.setVisibility(VISIBLE);
    }

    public void hideLeftRightIcons() {
        // GONE hides the icons, but onLayout still gives them bounds.
        collapseIcon.setVisibility(GONE);
        minimizeIcon.setVisibility(GONE);
    }

    @Override
    public void onScrollStarted() {
        hideLeftRightIcons();
    }

    @Override
    public void onScrollEnded() {
        showLeftRightIcons();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Child layout params are bypassed here. For a 400x300 view with a 48 px icon: the list
        // gets (0,0,400,300), collapse gets (0,0,48,48) and minimize gets (352,0,400,48). The
        // collapse icon reuses the minimize bitmap's width.
        int myWidth = right - left;
        int myHeight = bottom - top;
        thumbsListView.layout(0, 0, myWidth, myHeight);
        int nIconWidth = getMinimizeIconSize();
        collapseIcon.layout(0, 0, nIconWidth, 0 + nIconWidth);
        minimizeIcon.layout(myWidth - nIconWidth, 0, myWidth, 0 + nIconWidth);
    }

    /**
     * A static cache where zero means not yet loaded. The drawable must be a BitmapDrawable or the
     * cast fails.
     */
    private static int minimizeIconSize;

    private static int getMinimizeIconSize() {
        if (minimizeIconSize == 0) {
            minimizeIconSize = ((BitmapDrawable) ApplicationDelegate.getDrawable(R.drawable
                    .video_thumbs_minimize)).getBitmap().getWidth();
        }
        return minimizeIconSize;
    }
}
