/*
 * Shows video participants (rosters) in one of three modes: a horizontal expanded list, a single
 * collapsed item, or a minimized restore icon. The roster list and the presenter roster are shared
 * state. Add, update and remove calls edit that list, then refresh the restore icon, the collapsed
 * item and any expanded list. A mode switch removes the other modes' child views, builds a fresh
 * child, records the mode and requests layout. Measuring and layout then size things by whichever
 * child is attached, and child callbacks are forwarded to the outer OnThumbsListener.
 */
package com.belrazo.binder.ui.meet.video.thumbs;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.video.E_AVVideoWindowMode;
import com.belrazo.binder.ui.meet.video.MXVideoRoster;
import com.belrazo.binder.ui.meet.video.main.MXVideoCollapsedView;
import com.belrazo.binder.ui.meet.video.main.MXVideoThumbItem;

import java.util.ArrayList;
import java.util.List;

// this is a container view which can show a list of thumbs view.
public class MXVideoThumbsContainerView extends FrameLayout implements AdapterView.OnItemClickListener,
        MXVideoCollapsedView.OnCollapsedViewListener, MXVideoThumbsListView.OnItemChangedListener {
    /**
     * Adds a single-tap callback carrying the tapped roster; it fires from a click in the expanded
     * list, or from the collapsed item in 1-on-1 mode.
     */
    public interface OnThumbsListener extends MXVideoThumbsListView.OnItemChangedListener {
        void onItemSingleTap(MXVideoRoster item);
    }

    private static final String logTag = MXVideoThumbsContainerView.class.getSimpleName();
    // three ways to display the thumbs.
    public enum E_ThumbsViewMode {
        EXPAND_MODE(0), // display a horizontal thumbs list.
        COLLAPSED_MODE(1), // display a single collapsed video item.
        MINIMIZED_MODE(2); // display the restore icon

        /**
         * Numeric code for the mode; this class itself only compares the enum constants.
         */
        private int value;

        private E_ThumbsViewMode(int mode) {
            this.value = mode;
        }

        public int getValue() {
            return value;
        }
    }

    private MXVideoExpandModeView expandModeView;
    private MXVideoCollapsedView collapsedView;
    private ImageView restoreView; // minimized icon.

    /**
     * Records the mode even while hidden, so setVisibility(VISIBLE) can rebuild the same mode's
     * view.
     */
    private E_ThumbsViewMode viewMode = E_ThumbsViewMode.COLLAPSED_MODE;
    /**
     * Null until setVideoWindowMode is called; null matches neither normal nor presenting, so
     * updateRestoreViewVisibility leaves the icon alone and updateCollapsedView takes its
     * non-presenter branch.
     */
    private E_AVVideoWindowMode videoWindowMode;
    private List<MXVideoRoster> rosters = new ArrayList<>();
    /**
     * Set when an added or matched updated roster reports isPresenter, and cleared when a removed
     * roster does; getPresenterModeItem may prefer it.
     */
    private MXVideoRoster presenterRoster;

    private OnThumbsListener listener;
    /**
     * Static cache shared by all instances; 0 means getRestoreIconSize has not read the bitmap
     * yet.
     */
    private static int restoreIconSize;

    public void setOnItemChangedListener(OnThumbsListener listener) {
        this.listener = listener;
    }

    public MXVideoThumbsContainerView(Context context) {
        super(context);
        setBackgroundColor(0); // transparent
        // Runs while rosters is empty and listener is null, so the collapsed view gets a null
        // roster and no display callback; it is hidden until updateCollapsedView shows it.
        switchToCollapseMode(); // display collapsed mode by default
        collapsedView.setVisibility(GONE);
    }

    private boolean isPresenterMode() {
        return videoWindowMode == E_AVVideoWindowMode.kAVVideoWindowModePresenting;
    }

    private void showExpandView() {
        this.viewMode = E_ThumbsViewMode.EXPAND_MODE;
        // A new list view is created on each call and is given the shared rosters list rather than
        // a copy made here.
        expandModeView = new MXVideoExpandModeView(getContext());
        expandModeView.setOnItemListener(this);
        expandModeView.setOnItemClickListener(this);
        expandModeView.setOnItemChangedListener(this);
        addView(expandModeView); // add to container view.
        // Lays the new child out at the container's current size right away, so it has bounds
        // before the next layout pass.
        expandModeView.layout(0, 0, getWidth(), getHeight());
        expandModeView.getThumbsListView().setRosters(rosters);
    }

    private void showCollapsedView() {
        this.viewMode = E_ThumbsViewMode.COLLAPSED_MODE;
        collapsedView = new MXVideoCollapsedView(getContext());
        collapsedView.setOnVideoThumbItemListener(this);
        // In presenting mode the expand icon appears only with more than two rosters (e.g. 2
        // rosters hides it); in any other mode it is always shown.
        if (videoWindowMode == E_AVVideoWindowMode.kAVVideoWindowModePresenting) {
            if (rosters.size() > 2) {
                collapsedView.showLeftIconAsExpand();
            } else {
                collapsedView.hideLeftIcon();
            }
        } else {
            collapsedView.showLeftIconAsExpand();
        }
        collapsedView.showRightIcon(true);

        // Presenting mode shows the chosen presenter item; otherwise the first non-active roster,
        // which is null when there are fewer than two rosters.
        if (isPresenterMode()) {
            MXVideoRoster presenter = getPresenterModeItem();
            collapsedView.setRoster(presenter);
            Log.w(logTag, "is presenter Mode presenter=" + presenter);
        } else {
            collapsedView.setRoster(getCollapsedRoster());
        }

        collapsedView.layout(0, 0, getWidth(), getHeight());
        addView(collapsedView);

        // Reports the new item as displayed without checking whether its video has started, unlike
        // updateCollapsedView.
        if(listener != null) {
            listener.onItemDisplay(collapsedView);
        }
    }

    /**
     * The icon sits at the right edge, centred vertically; tapping it goes back to collapsed mode.
     */
    private void showMinimizedView() {
        this.viewMode = E_ThumbsViewMode.MINIMIZED_MODE;
        restoreView = new ImageView(getContext());
        restoreView.setId(R.id.iv_video_restore);
        restoreView.setImageResource(R.drawable.video_thumbs_restore);
        FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lps.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

        addView(restoreView);
        restoreView.setLayoutParams(lps);
        restoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToCollapseMode();
            }
        });
    }

    /**
     * Repeating the current mode does nothing. Entering presenting mode discards any collapsed
     * view and always rebuilds it, since the one-roster early return in switchToCollapseMode does
     * not apply there. Other modes only refresh an existing collapsed view and leave expanded or
     * minimized mode as it is.
     */
    public void setVideoWindowMode(final E_AVVideoWindowMode mode) {
        Log.w(logTag, "setVideoWindowMode mode=" + mode);
        if (this.videoWindowMode == mode){
            return;
        }
        this.videoWindowMode = mode;
        if (isPresenterMode()) {
            if (collapsedView != null) {
                removeCollapsedView(); // rebuild the collapsed view.
            }
            switchToCollapseMode();
        } else {
            if (E_ThumbsViewMode.COLLAPSED_MODE == viewMode) {
                updateCollapsedView();
            }
        }
    }

    public E_ThumbsViewMode getViewMode() {
        return viewMode;
    }

    /**
     * Tells the listener the item is hidden before the reference is dropped; a null collapsed view
     * makes this a no-op.
     */
    private void removeCollapsedView() {
        if(collapsedView == null)
            return;
        removeView(collapsedView);
        if(listener != null) {
            listener.onItemHidden(collapsedView);
        }
        collapsedView.setVisibility(GONE);
        collapsedView = null;
    }

    private void removeRestoreView() {
        if(restoreView != null) {
            removeView(restoreView);
            restoreView.setImageBitmap(null);
            restoreView = null;
        }
    }

    private void removeExpandView() {
        if(expandModeView == null)
            return;
        // The view is cleared only when it is actually attached; its list is emptied before
        // removal.
        if (indexOfChild(expandModeView) != -1) {
            expandModeView.getThumbsListView().setRosters(null);
            removeView(expandModeView);
            expandModeView = null;
        }
    }

    private void switchToCollapseMode() {
        Log.w(logTag, "switchToCollapseMode");
        boolean isMinimized = false;
        if (viewMode == E_ThumbsViewMode.MINIMIZED_MODE) {
            isMinimized = true;
        }
        // only one roster outside presenting mode: nothing to collapse.
        if(isOnlyOneRoster() && videoWindowMode != E_AVVideoWindowMode.kAVVideoWindowModePresenting) {
            return;
        }

        // An existing collapsed view is not removed here, so callers that need a rebuild
        // (setVisibility, setVideoWindowMode, onVideoClicked) call removeCollapsedView first.
        removeExpandView();
        removeRestoreView();
        showCollapsedView();
        requestLayout();
    }

    private void switchToMinimizedMode() {
        removeCollapsedView();
        removeExpandView();
        showMinimizedView();
        // Applies the roster-count and window-mode rule to the new icon immediately.
        updateRestoreViewVisibility();
        requestLayout();
    }

    private void switchToExpandMode() {
        removeCollapsedView();
        removeRestoreView();
        showExpandView();
        requestLayout();
    }

    public MXVideoRoster getActiveRoster() {
        // With exactly two rosters, one of them mine, the other participant is returned; otherwise
        // the first roster, or null if there are none.
        if (is1On1Mode()) {
            for (MXVideoRoster r : rosters) {
                if (!r.isMyRoster()) {
                    return r;
                }
            }
        }
        if(rosters.size() > 0) {
            return rosters.get(0);
        }
        return null;
    }

    public MXVideoRoster getPresenterModeItem() {
        if (rosters.size() == 0)
            return null;
        // The stored presenter is used when there are at least three rosters, or when it is not
        // me. E.g. [me (presenter), A] falls through and returns A, but [me (presenter), A, B]
        // returns me.
        if (null != presenterRoster) {
            if (rosters.size() >= 3) {
                return presenterRoster;
            } else if (!presenterRoster.isMyRoster()) {
                return presenterRoster;
            }
        }
        // return the first non myself.
        for (int i = 0; i < rosters.size(); i++) {
            if (!rosters.get(i).isMyRoster()) {
                return rosters.get(i);
            }
        }
        return rosters.get(0);
    }

    /**
     * Adds a roster to the thumbs.
     * @param roster
     */
    public void addVideoRoster(MXVideoRoster roster) {
        // No duplicate check: an equal roster added twice appears twice in the list.
        if (null == roster) {
            return;
        }
        if(roster.isPresenter()) {
            this.presenterRoster = roster;
        }
        rosters.add(roster);
        // The views are refreshed after the list change; the expanded list gets an incremental add
        // rather than a full reset.
        updateRestoreViewVisibility();
        updateCollapsedView();
        // if list is available. just set to the list.
        if (expandModeView != null) {
            expandModeView.getThumbsListView().onRosterAdded(roster);
        }
    }

    public void updateVideoRoster(MXVideoRoster updatedRoster) {
        if (updatedRoster == null) {
            return;
        }
        MXVideoRoster removed = null;
        // Matches by equals and merges the new data into the stored instance; an unmatched roster
        // is not added, but the views are still refreshed.
        for (int i = 0; i < rosters.size(); i++) {
            if (rosters.get(i).equals(updatedRoster)) {
                removed = rosters.get(i);
                removed.updateWith(updatedRoster);
                break;
            }
        }

        if (null != removed) {
            if (updatedRoster.isPresenter()) {
                // The passed-in object, not the stored instance, becomes the presenter reference.
                this.presenterRoster = updatedRoster;
            }
        }
        updateRestoreViewVisibility();
        updateCollapsedView();
    }

    public void removeVideoRoster(MXVideoRoster item) {
        if (null == item) {
            return;
        }
        // The presenter reference is cleared from the item's own flag, before and regardless of
        // whether a matching roster is found.
        if (item.isPresenter()) {
            this.presenterRoster = null;
        }
        MXVideoRoster removed = null;
        // Only the first equal roster is removed.
        for (int i = 0; i < rosters.size(); i++) {
            if (rosters.get(i).equals(item)) {
                removed = rosters.get(i);
                rosters.remove(removed);
                break;
            }
        }

        if (expandModeView != null) {
            expandModeView.getThumbsListView().onRosterRemoved(removed);
        }

        updateCollapsedView();
        updateRestoreViewVisibility();
    }

    public int rosterNum() {
        return rosters.size();
    }

    /**
     * @param item changed item.
     * @param width
     * @param height
     */
    public void onVideoSizeChange(MXVideoRoster item, int width, int height) {
        // Only the collapsed item is told about size changes, and only when it shows this roster.
        if (collapsedView != null && collapsedView.isSameRoster(item)) {
            collapsedView.onVideoSizeChanged(width, height);
        }
    }

    /**
     * shows or hides the restore view depending on the roster count and window mode.
     */
    private void updateRestoreViewVisibility() {
        if (restoreView == null)
            return;
        // Normal mode hides the icon only at exactly one roster, so zero rosters leaves it
        // visible. Presenting mode shows it whenever any roster exists. Any other mode leaves
        // visibility unchanged.
        if(videoWindowMode == E_AVVideoWindowMode.kAVVideoWindowModeNormal) {
            if (isOnlyOneRoster()) {
                restoreView.setVisibility(GONE);
            } else {
                restoreView.setVisibility(VISIBLE);
            }
        } else if( videoWindowMode == E_AVVideoWindowMode.kAVVideoWindowModePresenting) {
            if(rosterNum() > 0) {
                restoreView.setVisibility(VISIBLE);
            } else {
                restoreView.setVisibility(GONE);
            }
        }
    }

    private void updateCollapsedView() {
        if(collapsedView != null) {
            // Normal mode with 0 or 1 rosters hides the item, and presenting mode with no rosters
            // does too; everything else, including a null window mode, shows it and re-picks its
            // roster.
            if (rosterNum() <= 1 && videoWindowMode == E_AVVideoWindowMode.kAVVideoWindowModeNormal) {
                collapsedView.setVisibility(GONE);
            } else if (rosterNum() == 0 && videoWindowMode == E_AVVideoWindowMode.kAVVideoWindowModePresenting) {
                collapsedView.setVisibility(GONE);
            } else {
                collapsedView.setVisibility(VISIBLE);

                if (isPresenterMode()) {
                    collapsedView.setRoster(getPresenterModeItem());
                    // Fewer than three rosters hides the expand icon, the same threshold as
                    // showCollapsedView.
                    if (rosters.size() < 3) {
                        collapsedView.hideLeftIcon();
                    } else {
                        collapsedView.showLeftIconAsExpand();
                    }
                } else {
                    // if roster changed. just reset to new roster.
                    collapsedView.showLeftIconAsExpand();
                    MXVideoRoster curCollapsedRoster = collapsedView.getRoster();
                    Log.d(logTag, "updateCollapseView set to roster=" + getCollapsedRoster());
                    Log.d(logTag, "updateCollapseView current Collapsed roster=" + curCollapsedRoster);
                    collapsedView.setRoster(getCollapsedRoster());
                }
            }

            // No listener callback when no roster was picked, e.g. when every roster reports
            // isActiveUser.
            if(collapsedView.getRoster() == null)
                return;
            if(collapsedView.getVisibility() == View.VISIBLE && listener != null) {
                // A visible item counts as displayed only once its roster's video has started;
                // otherwise the listener gets a hidden callback.
                if (collapsedView.getRoster().isVideoStarted()) {
                    listener.onItemDisplay(collapsedView);
                } else {
                    listener.onItemHidden(collapsedView);
                }
            }
        }
    }

    /**
     * Picks the first roster that is not the active user, and needs at least two rosters. E.g.
     * [active A, B] gives B, and an all-active list gives null.
     */
    private MXVideoRoster getCollapsedRoster() {

        if (rosterNum() <= 1) {
            return null;
        }

        for (MXVideoRoster roster : rosters) {
            if (!roster.isActiveUser()) {
                return roster;
            }
        }
        return null;
    }

    public boolean isOnlyOneRoster() {
        return rosters.size() == 1;
    }

    /**
     * True only for exactly two rosters, at least one of them mine.
     */
    public boolean is1On1Mode() {
        boolean hasMyself = false;
        for (MXVideoRoster r : rosters) {
            if (r.isMyRoster()) {
                hasMyself = true;
            }
        }
        if (!hasMyself) {
            return false;
        }
        return rosters.size() == 2;
    }

    // return measuredWidth.
    public int getExpectedWidth(int parentWidth) {
        // Expanded mode fits as many items as the parent allows. E.g. parentWidth 1000 and
        // itemWidth 300 give count 3, so 2 rosters return 600 and 5 rosters return 1000. Minimized
        // mode returns the icon width plus 30 padding.
        if(parentWidth == 0) {
            return 0;
        }
        if (expandModeView != null) {
            int itemWidth = MXVideoThumbItem.getItemViewWidth();
            int count = parentWidth / itemWidth;
            if (count >= rosters.size()) {
                return rosters.size() * itemWidth;
            } else {
                return parentWidth;
            }
        } else if (collapsedView != null) {
            return collapsedView.getExpectedWidth();
        } else { // for restore and restore padding size.
            int width = getRestoreIconSize()  + 30;
            return width;
        }
    }

    /**
     * Checks attached children: the restore icon first, then the collapsed item, and otherwise one
     * thumb item's height (expanded mode or no child).
     */
    public int getExpectedHeight() {
        // restore view.
        if (indexOfChild(restoreView) != -1) {
            return getRestoreIconSize();
        } else if (indexOfChild(collapsedView) != -1) {
            return collapsedView.getExpectedHeight();
        }
        return MXVideoThumbItem.getItemViewHeight();
    }

    // forwarded to the outer listener.
    @Override
    public void onItemHidden(MXVideoThumbItem item) {
        if(listener != null) listener.onItemHidden(item);
    }

    @Override
    public void onItemDisplay(MXVideoThumbItem item) {
        if(listener != null) listener.onItemDisplay(item);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // restore view.
        if (indexOfChild(restoreView) != -1) {
            int width = getRestoreIconSize() + 30;
            setMeasuredDimension(width, getRestoreIconSize());
        } else if (indexOfChild(collapsedView) != -1) {
            // The container takes the collapsed item's expected size but measures the child with
            // the parent's original specs.
            setMeasuredDimension(collapsedView.getExpectedWidth(), collapsedView.getExpectedHeight());
            collapsedView.measure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Expanded mode and an empty container use FrameLayout's normal measuring.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }


    // layout based on self's width & height.
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are placed in this view's own coordinates from its current size; an unattached
        // child is skipped.
        int myWidth = right - left;
        int myHeight = bottom - top;

        if (indexOfChild(expandModeView) != -1) {
            expandModeView.layout(0, 0, myWidth, myHeight);
        }

        if (indexOfChild(collapsedView) != -1) {
            // The collapsed view is aligned to the right edge; l, t, r and b are all in this
            // view's own coordinates.
            int l = myWidth - collapsedView.getExpectedWidth();
            int t = 0;
            int r = myWidth;
            int b = myHeight;
            collapsedView.layout(l, t, r, b);
        }

        if (indexOfChild(restoreView) != -1) {
            // The icon is right-aligned with its top centred, but the bottom stays at full height.
            // E.g. height 100 and icon size 60 give t=20, b=100. The extra 30 from measuring stays
            // as space to its left.
            int l = myWidth - getRestoreIconSize();
            int t = (myHeight - getRestoreIconSize()) / 2;
            int r = myWidth;
            int b = myHeight;
            restoreView.layout(l, t, r, b);
        }
    }

    /**
     * removes all child views when hidden, rebuilds the current mode's view when shown.
     */
    @Override
    public void setVisibility(int visibility) {
        // Hiding tears down every child, so the listener gets a hidden callback for the collapsed
        // item. Showing rebuilds the mode recorded in viewMode; a collapsed rebuild can end with
        // no child when only one roster exists outside presenting mode.
        if (visibility != View.VISIBLE) {
                removeCollapsedView();
                removeExpandView();
                removeRestoreView();
        } else {
            if (viewMode == E_ThumbsViewMode.COLLAPSED_MODE) {
                if (collapsedView != null) {
                    removeCollapsedView();
                }
                switchToCollapseMode();
            } else if (viewMode == E_ThumbsViewMode.EXPAND_MODE) {
                if (expandModeView != null) {
                    removeExpandView();
                }
                switchToExpandMode();
            } else {
                if (restoreView != null) {
                    removeRestoreView();
                }
                switchToMinimizedMode();
            }
        }
        // Runs after the children are rebuilt or removed.
        super.setVisibility(visibility);
    }

    // only has click on the item.
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(logTag, "position=" + position + " view=" + view);
        if (listener != null) {
            // Assumes each row in the expanded list is a MXVideoThumbItem.
            final MXVideoThumbItem item = (MXVideoThumbItem) view;
            if (item != null) {
                listener.onItemSingleTap(item.getRoster());
            }
        }
    }

    @Override
    public void onCollapseClicked() {
        // Triggered from the collapsed view, like the two mode callbacks below.
        switchToCollapseMode();
    }

    @Override
    public void onMinmizeClicked() {
        switchToMinimizedMode();
    }

    @Override
    public void onExpandClicked() {
        switchToExpandMode();
    }

    @Override
    public void onVideoClicked(MXVideoThumbItem videoItem) {
        Log.d(logTag, "onVideoClicked videoItem=" + videoItem.getRoster() + " is1On1=" + is1On1Mode());
        // Taps matter only in 1-on-1 mode; the tapped roster is reported, then the collapsed item
        // is rebuilt so its roster is chosen again.
        if (!is1On1Mode())
            return;
        if (videoItem != null && listener != null) {
            listener.onItemSingleTap(videoItem.getRoster());
            removeCollapsedView();
            switchToCollapseMode();
        }
    }

    private static int getRestoreIconSize() {
        // Reads the restore drawable's bitmap width once; that width serves as both the icon's
        // width and height in measuring and layout.
        if(restoreIconSize == 0)
            restoreIconSize = ((BitmapDrawable) ApplicationDelegate.getDrawable(R.drawable.video_thumbs_restore)).getBitmap().getWidth();
        return restoreIconSize;
    }
}
