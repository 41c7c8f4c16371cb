/*
 * Builds one thumbnail tile for a roster: a vertical LinearLayout holding a FrameLayout that
 * stacks the video frame view (anchored bottom-center), a minimize icon top-right, an expand icon
 * top-left and a name label bottom-left. All sizes come from density-scaled constants. The item
 * height adds half the collapse icon's bitmap width to the video height, and that extra space sits
 * above the bottom-aligned video, where the top-corner icons are placed. setRoster keeps the
 * previous roster and refreshes the name, selection state and progress bar. Icon clicks go to an
 * OnVideoThumbItemListener when one is set, and touches on a visible icon are consumed in
 * onTouchEvent.
 */
package com.belrazo.binder.ui.meet.video.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.video.MXVideoRoster;
import com.belrazo.mxvideo.IMXAVConfig;

public class MXVideoThumbItem extends LinearLayout implements MXVideoSurfaceContainerView.OnSurfaceContainerViewListener {
    private static final String TAG = MXVideoThumbItem.class.getSimpleName();

    /**
     * Pixel sizes are rounded once at class load: 160x90 dp for normal thumbnails and 96x150 dp
     * for the 1-on-1 layout. For example, a density of 2.0 gives 320x180 and 192x300.
     */
    static final int frameWidth = Math.round(160 * IMXAVConfig.MX_DENSITY);
    static final int frameHeight = Math.round(90 * IMXAVConfig.MX_DENSITY);
    static final int frameWidth1On1 = Math.round(96 * IMXAVConfig.MX_DENSITY);
    static final int frameHeight1On1 = Math.round(150 * IMXAVConfig.MX_DENSITY);
    static final int verticalMargin = Math.round(1 * IMXAVConfig.MX_DENSITY);
    static final int horizontalMargin = Math.round(5 * IMXAVConfig.MX_DENSITY);
    /**
     * Read from the dimension resource once, when the class is initialized, and shared by every
     * item.
     */
    static final int nameViewMargin = ApplicationDelegate.getDimen(R.dimen.video_text_name_margin);

    /**
     * The width is the frame width plus a horizontal margin on each side. At density 2.0 that is
     * 320 + 2*10 = 340 px.
     */
    public static int getItemViewWidth() {
        return getVideoFrameWidth() + horizontalMargin * 2;
    }

    /**
     * The height is the frame height, plus a vertical margin above and below, plus half the
     * collapse icon width. At density 2.0 with a 48 px icon that is 180 + 4 + 24 = 208 px. The
     * first call decodes the drawable.
     */
    public static int getItemViewHeight() {
        int iconHeight = getCollapseIconSize();
        return getVideoFrameHeight() + verticalMargin * 2
                + iconHeight / 2;
    }

    /**
     * Same formula as the normal width, using the 1-on-1 frame width.
     */
    public static int getItemViewWidth1On1() {
        return getVideoFrameWidth1On1() + horizontalMargin * 2;
    }

    public static int getItemViewHeight1On1() {
        int iconHeight = getCollapseIconSize();
        return getVideoFrameHeight1On1() + verticalMargin * 2
                + iconHeight / 2;
    }

    public static int getVideoFrameWidth() {
        return frameWidth;
    }

    public static int getVideoFrameHeight() {
        return frameHeight;
    }

    public static int getVideoFrameWidth1On1() {
        return frameWidth1On1;
    }

    public static int getVideoFrameHeight1On1() {
        return frameHeight1On1;
    }

    /**
     * mRoster is the roster shown now. mLastRoster is the one it replaced in the latest setRoster,
     * until resetLastRoster clears it.
     */
    protected MXVideoRoster mRoster;
    protected MXVideoRoster mLastRoster;
    protected MXRosterNameView mNameView;
    protected MXVideoFrameView mThumbVideo;
    protected FrameLayout mThumbVideoFrame;
    protected ImageView mIvRight;
    protected ImageView mIvLeft;

    /**
     * This class fires only the expand and minimize callbacks. onCollapseClicked is fired by
     * MXVideoExpandModeView, which takes the same listener type.
     */
    public interface OnVideoThumbItemListener {
        void onExpandClicked();

        void onMinmizeClicked();

        void onCollapseClicked();
    }

    protected OnVideoThumbItemListener mOnListener;

    public void setOnVideoThumbItemListener(OnVideoThumbItemListener listener) {
        mOnListener = listener;
    }

    public MXVideoThumbItem(Context context) {
        super(context);
        // initSubViews is protected and runs inside the constructor, so an override in a subclass
        // executes before that subclass's own field initializers.
        initSubViews();
    }

    protected void initSubViews() {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.TRANSPARENT);

        // add list item with frame layout
        mThumbVideoFrame = new FrameLayout(getContext());
        // The outer frame takes the full item size, margins and icon allowance included, while the
        // video view inside it is smaller.
        LinearLayout.LayoutParams lpsFrame = new LinearLayout.LayoutParams(
                getItemViewWidth(), getItemViewHeight());
        addView(mThumbVideoFrame);
        mThumbVideoFrame.setLayoutParams(lpsFrame);

        // add thumb video view
        mThumbVideo = new MXVideoFrameView(getContext(), this);
        FrameLayout.LayoutParams lpsVideoItem = new FrameLayout.LayoutParams(
                getVideoFrameWidth(), getVideoFrameHeight());
        // Bottom-center alignment leaves the horizontal margins at the sides and the extra height,
        // icon allowance plus margins, above the video.
        lpsVideoItem.gravity = Gravity.CENTER | Gravity.BOTTOM;
        mThumbVideoFrame.addView(mThumbVideo);
        mThumbVideo.setLayoutParams(lpsVideoItem);

        // add right top icon
        initRightAsMinimizedIcon();

        // add left top icon
        initLeftAsExpandIcon();

        // add name view
        mNameView = new MXRosterNameView(getContext());
        FrameLayout.LayoutParams lpsNameView = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Added after the video and icons, so the FrameLayout draws the name on top of the video.
        mThumbVideoFrame.addView(mNameView);
        lpsNameView.gravity = Gravity.LEFT | Gravity.BOTTOM;
        // The left offset puts the label nameViewMargin inside the video's left edge, which itself
        // starts horizontalMargin in from the frame.
        lpsNameView.setMargins(horizontalMargin + nameViewMargin, 0, 0, nameViewMargin);
        mNameView.setLayoutParams(lpsNameView);
    }

    /**
     * Returns early once the icon exists, so repeated calls neither re-add it nor replace its
     * click listener. The icon starts INVISIBLE and only appears through showLeftIconAsExpand.
     */
    protected void initLeftAsExpandIcon() {
        if (mIvLeft != null) {
            return;
        }

        FrameLayout.LayoutParams lpsIconRight = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (mIvLeft == null) {
            mIvLeft = new ImageView(getContext());
            mIvLeft.setId(R.id.iv_video_expand);
        }
        mIvLeft.setImageResource(R.drawable.video_thumbs_expand);
        // A second addView of a view that already has a parent would throw, so the icon is added
        // only if it is not already a child.
        if (mThumbVideoFrame.indexOfChild(mIvLeft) == -1) {
            mThumbVideoFrame.addView(mIvLeft);
        }
        lpsIconRight.gravity = Gravity.LEFT | Gravity.TOP;
        mIvLeft.setLayoutParams(lpsIconRight);
        mIvLeft.setVisibility(INVISIBLE);
        mIvLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnListener != null) {
                    mOnListener.onExpandClicked();
                }
            }
        });
    }

    /**
     * Same early-return pattern as the expand icon. The minimize icon stays INVISIBLE until
     * showRightIcon(true).
     */
    protected void initRightAsMinimizedIcon() {
        if (mIvRight != null) {
            return;
        }

        FrameLayout.LayoutParams lpsIcon = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpsIcon.gravity = Gravity.RIGHT | Gravity.TOP;
        if (mIvRight == null) {
            mIvRight = new ImageView(getContext());
            mIvRight.setId(R.id.iv_video_minimize);
        }
        mIvRight.setImageResource(R.drawable.video_thumbs_minimize);
        if (mThumbVideoFrame.indexOfChild(mIvRight) == -1) {
            mThumbVideoFrame.addView(mIvRight);
        }
        mIvRight.setLayoutParams(lpsIcon);
        mIvRight.setVisibility(INVISIBLE);
        mIvRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnListener != null) {
                    mOnListener.onMinmizeClicked();
                }
            }
        });
    }

    /**
     * Does nothing until a roster has been set. The presenter flag is passed along with the name.
     */
    protected void updateRosterName() {
        if (mRoster == null) {
            return;
        }

        mNameView.setName(mRoster.getName(), mRoster.isPresenter());
    }

    /**
     * Consumes the event only when its point falls inside the bounds of a corner icon that is
     * VISIBLE, and INVISIBLE icons are skipped. Returning false lets the touch reach the parent.
     * Returning true on ACTION_DOWN makes this view receive the rest of that gesture.
     */
    public boolean onTouchEvent(MotionEvent event) {
        Rect viewRect = new Rect();
        if (mIvRight.getVisibility() == VISIBLE) {
            viewRect.set(mIvRight.getLeft(), mIvRight.getTop(), mIvRight.getRight(), mIvRight
                    .getBottom());
            if (viewRect.contains((int) event.getX(), (int) event.getY())) {
                return true;
            }
        }
        if (mIvLeft.getVisibility() == VISIBLE) {
            viewRect.set(mIvLeft.getLeft(), mIvLeft.getTop(), mIvLeft.getRight(), mIvLeft
                    .getBottom());
            if (viewRect.contains((int) event.getX(), (int) event.getY())) {
                return true;
            }
        }
        return false;
    }

    public void showLeftIconAsExpand() {
        Log.d(TAG, "showLeftIconAsExpand mIvLeft=" + mIvLeft);
        if (mIvLeft != null) {
            // The expand drawable is set again each time, so the icon always shows the expand
            // image when made visible.
            mIvLeft.setImageResource(R.drawable.video_thumbs_expand);
            mIvLeft.setVisibility(VISIBLE);
        }
    }

    public void hideLeftIcon() {
        if (mIvLeft != null) {
            mIvLeft.setVisibility(INVISIBLE);
        }
    }

    /**
     * Hides with INVISIBLE rather than GONE, so the icon keeps its layout space and nothing
     * shifts.
     */
    public void showRightIcon(boolean bShow) {
        Log.d(TAG, "showLeftIcon bShow=" + bShow);
        if (mIvRight == null) {
            return;
        }

        if (bShow) {
            mIvRight.setVisibility(VISIBLE);
        } else {
            mIvRight.setVisibility(INVISIBLE);
        }
    }

    /**
     * With no current roster this returns true for any argument. With a current roster, a null
     * argument does not match whenever the current id is non-empty.
     */
    public boolean isSameRoster(MXVideoRoster roster) {
        if (mRoster != null && (roster != null || !mRoster.getRosterId().isEmpty())) {
            if (roster == null) {
                return false;
            }
            // Only the ids are compared, so two distinct roster objects with equal ids count as
            // the same roster.
            String id1 = roster.getRosterId();
            String id2 = mRoster.getRosterId();
            return id1.equals(id2);
        }

        return true;
    }

    /**
     * A null roster is ignored and leaves both mRoster and mLastRoster unchanged. The old value is
     * saved before it is overwritten.
     */
    public void setRoster(MXVideoRoster roster) {
        if (roster == null) {
            return;
        }

        mLastRoster = mRoster;
        mRoster = roster;
        updateRosterName();
        // Selection follows whether the roster is the active user, and the progress bar shows
        // while its video is blocked.
        setSelected(roster.isActiveUser());
        showProgressingBar(roster.isVideoBlocked());
    }

    public MXVideoRoster getRoster() {
        return mRoster;
    }

    public MXVideoRoster getLastRoster() {
        return mLastRoster;
    }

    public void resetLastRoster() {
        mLastRoster = null;
    }

    /**
     * Returns null when there is no frame view.
     */
    public MXVideoSurfaceContainerView getSurfaceContainer() {
        if (mThumbVideo != null) {
            return mThumbVideo.getSurfaceContainer();
        }
        return null;
    }

    /**
     * Both callbacks from the surface container are left empty here.
     */
    @Override
    public void onRenderViewAttached(ViewGroup renderView) {
    }

    @Override
    public void onRenderViewDeattched() {
    }

    public void showProgressingBar(boolean bShow) {
        Log.d(TAG, "showProgressingBar bShow=" + bShow);

        // Silently skips when the frame view or its surface container is missing.
        if (mThumbVideo == null || mThumbVideo.getSurfaceContainer() == null) {
            return;
        }

        mThumbVideo.getSurfaceContainer().showProgressingBar(bShow);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The raw item width is passed as the width spec. Its mode bits are zero, which is
        // MeasureSpec.UNSPECIFIED carrying that size, and the width the parent offers is not used.
        // The height spec passes through unchanged.
        super.onMeasure(getItemViewWidth(), heightMeasureSpec);
    }

    /**
     * A static cache shared by all items, where zero means not yet loaded. The drawable must be a
     * BitmapDrawable or the cast fails.
     */
    private static int collapseIconSize;

    private static int getCollapseIconSize() {
        if (collapseIconSize == 0) {
            collapseIconSize = ((BitmapDrawable) ApplicationDelegate.getDrawable(R.drawable
                    .video_thumbs_collapse)).getBitmap().getWidth();
        }
        return collapseIconSize;
    }
}
