/*
 * Shows a horizontally scrolling strip of video thumbnails, one per roster, built straight from
 * roster callbacks rather than from an adapter: the adapter methods return null or do nothing.
 * Touches feed a target offset, mNextX, either directly while dragging or through a Scroller
 * during a fling. Each layout pass clamps that target to [0, maxScrollX], shifts the children by
 * its difference from mCurrentX, and posts another pass while the scroller runs. A layout pass
 * with a finished scroller reports the scroll end and tells the item listener which thumbs are
 * more than half visible. viewsByRosterId maps each roster id to its view, so updates and removals
 * reach the right child.
 */
package com.belrazo.binder.ui.meet.video.thumbs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.belrazo.binder.ui.meet.video.MXVideoRoster;
import com.belrazo.binder.ui.meet.video.main.MXVideoThumbItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MXVideoThumbsListView extends AdapterView<ListAdapter> {
    private static final String tag = MXVideoThumbsListView.class.getSimpleName();

    private OnVideoThumbsListListener videoThumbsListener;
    private OnItemChangedListener itemChangedListener;





    public void setOnVideoListViewListener(OnVideoThumbsListListener videoThumbsListener) {
        this.videoThumbsListener = videoThumbsListener;
    }

    public void setOnItemChangedListener(OnItemChangedListener itemChangedListener) {
        this.itemChangedListener = itemChangedListener;
    }

    /**
     * Replacing the list reports every current child as hidden before the views go, so listeners
     * can release what they attached. A null list leaves the view empty.
     */
    public void setRosters(List<MXVideoRoster> rosters) {

        // The map is cleared first so that onRosterAdded below builds fresh views for the new list
        // instead of finding the old ones.
        if (this.rosters.size() > 0) {
            viewsByRosterId.clear();
            for(int i=0;i<getChildCount();i++) {
                if (itemChangedListener != null)
                    itemChangedListener.onItemHidden((MXVideoThumbItem)getChildAt(i));
            }
            removeAllViewsInLayout();
        }
        // A null argument becomes an empty list, so later size() and indexOf calls never see null.
        this.rosters = rosters != null ? rosters : new ArrayList<MXVideoRoster>();
        if (this.rosters == null)
            return;
        // Rosters are added in list order, so each one's indexOf position matches the next free
        // child slot; a second roster with an id already in the map gets no new view.
        for(MXVideoRoster r:this.rosters) {
            onRosterAdded(r);

        }
    }

    public interface OnVideoThumbsListListener {
        void onScrollStarted();

        void onScrollEnded();
    }

    public static interface OnItemChangedListener {
        void onItemHidden(MXVideoThumbItem item);

        void onItemDisplay(MXVideoThumbItem item);
    }

    @Override
    public ListAdapter getAdapter() {
        return null;
    }

    @Override
    public void setAdapter(ListAdapter listAdapter) {
    }

    /**
     * Content width is taken as the roster count times the first child's measured width. Example:
     * 5 rosters of 120 px in a 400 px view give 600 - 400 = 200; content that fits gives 0.
     */
    private void updateScrollRange() {
        if (rosters.size() > 0 && this.getChildCount()>0) {
            int maxX = rosters.size()*getChildAt(0).getMeasuredWidth();
            if (maxX > getWidth())
                maxScrollX = maxX - getWidth();
            else
                maxScrollX = 0;
        } else
            maxScrollX = 0;
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        Log.d(tag,"setSelection position="+position);
        // Only stores the value; it is read back by getSelectedItemPosition.
        selectedPosition = position;
    }
    private AdapterView.OnItemClickListener itemClickListener;

    protected ListAdapter mAdapter;
    /**
     * Only init and this initializer assign it, so it stays -1.
     */
    private int leftViewIndex = -1;
    private int rightViewIndex = 0;
    protected Scroller mItemsScroller;
    /**
     * mCurrentX is the offset already applied to the children, and mNextX is the offset the next
     * layout pass moves them to.
     */
    protected int mCurrentX;
    protected int mNextX;
    private int maxScrollX = 0;
    /**
     * X of the first child's left edge; it accumulates each shift, so it goes negative as the
     * strip scrolls forward.
     */
    private int displayOffset = 0;
    private GestureDetector gestureDetector;
    private Map<String,View> viewsByRosterId = new HashMap<String,View>();
    private List<MXVideoRoster> rosters = new ArrayList<MXVideoRoster>();

    /**
     * The position is only logged. The wrap-content params set here mean attachView keeps them
     * instead of its match-parent default.
     */
    protected View newView(int position) {
        Log.d(tag,"newView position="+position);
        View convertView = new MXVideoThumbItem(this.getContext());
        LayoutParams lps = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        convertView.setLayoutParams(lps);
        return convertView;
    }

    /**
     * Position comes from rosters.indexOf, so the roster should already be in the list; -1 makes
     * addViewInLayout append the view at the end.
     */
    public void onRosterAdded(MXVideoRoster roster) {
        int increasedWidth = 0;
        View vFound = viewsByRosterId.get(roster.getRosterId());
        if (vFound == null) {
            int position = rosters.indexOf(roster);
            MXVideoThumbItem child = (MXVideoThumbItem) newView(position);
            viewsByRosterId.put(roster.getRosterId(), child);
            this.attachView(child, position);
            child.setRoster(roster);
            increasedWidth = child.getMeasuredWidth();
        }
        // Example for a new 100 px child with 4 rosters in a 300 px view: 400 - 300 = 100.
        maxScrollX = increasedWidth*(rosters.size());
        if (maxScrollX > getWidth()) {
            maxScrollX = maxScrollX-getWidth();
        } else {
            maxScrollX = 0;
        }
        refresh();

    }

    /**
     * Ids without a view are ignored; a known id rebinds the new roster to its existing child.
     */
    public void onRosterUpdated(MXVideoRoster roster) {
        if (roster == null) {
            Log.w(tag,"onRosterUpdated roster is null");
            return;
        }
        MXVideoThumbItem child = (MXVideoThumbItem)viewsByRosterId.get(roster.getRosterId());
        if (child == null)
            return;
        child.setRoster(roster);
        refresh();
    }

    /**
     * The range shrinks by the child's width, floored at 0. The listener hears onItemHidden before
     * the view is removed, while the item is still attached.
     */
    public void onRosterRemoved(MXVideoRoster roster) {
        if (roster == null) {
            Log.w(tag,"onRosterUpdated roster is null");
            return;
        }
        View child = viewsByRosterId.get(roster.getRosterId());
        if (child == null)
            return;
        maxScrollX -= child.getMeasuredWidth();
        if (maxScrollX<0) {
            maxScrollX =0;
        }
        viewsByRosterId.remove(roster.getRosterId());
        if (itemChangedListener != null)
            itemChangedListener.onItemHidden((MXVideoThumbItem)child);
        removeViewInLayout( child);
        refresh();
    }


    /**
     * Both are needed: requestLayout drives onLayout, which repositions the children.
     */
    private void refresh() {
        invalidate();
        requestLayout();
    }

    public MXVideoThumbsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MXVideoThumbsListView(Context context) {
        super(context);
        init();
    }

    /**
     * gestureListener is a field initializer, and those run before the constructor body, so it is
     * already set when init hands it to the detector.
     */
    private synchronized void init() {
        leftViewIndex = -1;
        rightViewIndex = 0;
        displayOffset = 0;
        mCurrentX = 0;
        mNextX = 0;
        maxScrollX = 0;
        mItemsScroller = new Scroller(getContext());
        gestureDetector = new GestureDetector(getContext(), gestureListener);
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        // Item selection callbacks are not supported.
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Re-measures the thumbs and recomputes the range whenever the right edge moves, since
        // both depend on the view's size.
        if (lastRight != right) {
            for (int i = 0; i < getChildCount(); i++)
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getWidth(),
                        MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(getHeight(),
                        MeasureSpec.AT_MOST));
            updateScrollRange();
        }
        lastRight = right;

        // computeScrollOffset advances the animation and returns true while the scroller is still
        // moving.
        if (mItemsScroller.computeScrollOffset()) {
            int scrollx = mItemsScroller.getCurrX();
            mNextX = scrollx;
        }

        // Stopping the scroller at either bound keeps a fling from pushing the offset past the
        // range on later frames.
        if (mNextX < 0) {
            mNextX = 0;
            forceStopScroll();
        }
        if (mNextX > maxScrollX) {
            mNextX = maxScrollX;
            forceStopScroll();
        }

        int dx = mCurrentX - mNextX;
        Log.d(tag, "onLayout currentX=" + mCurrentX + " mNextX=" + mNextX + " dx=" + dx);
        shiftChildren(dx);

        mCurrentX = mNextX;
        // A fling is animated by repeated layouts, with one requestLayout posted per frame until
        // the scroller finishes.
        if (!mItemsScroller.isFinished()) {
            post(layoutRunnable);
        } else {
            Log.w(tag, "onLayout scroll is finished");
            notifyScrollEnded();
        }

    }

    /**
     * Resets scrollStarted so the next drag reports onScrollStarted again. Example for a 100 px
     * item: left -40 gives right 60, and 60 - 50 > 0 and -40 + 50 < width, so it counts as
     * displayed; left -60 gives 40 - 50 < 0, so it counts as hidden.
     */
    private void notifyScrollEnded() {
        Log.d(tag, "onScrollEnded mLeftViewIndex=" + leftViewIndex + " mRightViewIndex=" + rightViewIndex + " adapter=" + rosters.size()
                + " viewCnt=" + getChildCount());
        scrollStarted = false;
        if (videoThumbsListener != null)
            videoThumbsListener.onScrollEnded();

        // an item counts as displayed when more than half of it is inside the view
        if (itemChangedListener == null)
            return;
        for(int i=0;i<getChildCount();i++) {
            MXVideoThumbItem item = (MXVideoThumbItem)getChildAt(i);
            int itemHalfWidth = item.getWidth()/2;
            if (item.getRight()-itemHalfWidth>0 && item.getLeft()+itemHalfWidth<this.getWidth())
                itemChangedListener.onItemDisplay(item);
            else
                itemChangedListener.onItemHidden(item);
        }
    }

    /**
     * A single instance is reused for every posted layout pass.
     */
    private Runnable layoutRunnable = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };

    /**
     * The child is measured against this view's size right away, so its width is known for the
     * scroll range before the next layout.
     */
    private void attachView(View child, int viewPos) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }

        // Positions beyond the current child count are placed at the end, so out-of-order
        // inserts still add the view.
        if (viewPos > getChildCount()) {
            viewPos = getChildCount();
        }
        addViewInLayout(child, viewPos, params, true);
        child.measure(MeasureSpec.makeMeasureSpec(getWidth(),
                MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(getHeight(),
                MeasureSpec.AT_MOST));

    }


    /**
     * Children are laid out left to right from displayOffset, each at its measured size with its
     * top at 0. Example: offset -30 and widths of 100 give lefts of -30, 70 and 170.
     */
    private void shiftChildren(int dx) {
        if (this.getChildCount() > 0) {

            this.displayOffset += dx;
            int left = displayOffset;
            Log.d(tag, "TAG mDisplayOffset=" + displayOffset);
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int childWidth = child.getMeasuredWidth();
                child.layout(left, 0, left
                        + childWidth, child.getMeasuredHeight());
                left += childWidth;
            }
        }
    }

    /**
     * Animates from the current target to x. onLayout reads the scroller's positions and clamps a
     * target outside the range.
     */
    public synchronized void scrollTo(int x) {
        mItemsScroller.startScroll(mNextX, 0, x - mNextX, 0);
        requestLayout();
    }

    /**
     * Every touch goes only to the gesture detector and is not passed on to children, so taps
     * reach items only through onSingleTapConfirmed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        boolean handled = gestureDetector.onTouchEvent(ev);

        return handled;
    }

    /**
     * Velocity is negated because a leftward swipe has a negative velocityX but must raise the
     * offset. The scroller's own bounds are [0, maxScrollX].
     */
    protected boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                              float velocityY) {
        synchronized (this) {
            mItemsScroller.fling(mNextX, 0, (int) -velocityX, 0, 0,
                    maxScrollX, 0, 0);
        }
        requestLayout();
        return true;
    }

    /**
     * A touch halts a running fling; returning true lets the detector go on to report scrolls and
     * flings.
     */
    protected boolean onDown(MotionEvent e) {
        forceStopScroll();
        return true;
    }

    /**
     * The layout pass is requested only when a scroll listener is set.
     */
    public void forceStopScroll() {
        mItemsScroller.forceFinished(true);
        if (videoThumbsListener != null)
            requestLayout();
    }


    /**
     * Right edge seen in the previous layout, used to detect a size change.
     */
    private int lastRight = 0;
    /**
     * Makes onScrollStarted fire once per scroll, until notifyScrollEnded clears it.
     */
    private boolean scrollStarted = false;

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            return MXVideoThumbsListView.this.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            return MXVideoThumbsListView.this.onFling(e1, e2, velocityX,
                    velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            synchronized (MXVideoThumbsListView.this) {
                // distanceX is the previous x minus the current x, so a finger moving left raises
                // the offset and moves the content left.
                mNextX += (int)distanceX;
            }
            if (!scrollStarted) {
                scrollStarted = true;
                if (videoThumbsListener != null)
                    videoThumbsListener.onScrollStarted();
            }
            requestLayout();


            return true;
        }


        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Hit-tests the tap, in this view's coordinates, against each child's bounds; the
            // first match wins.
            Rect viewRect = new Rect();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int left = child.getLeft();
                int right = child.getRight();
                int top = child.getTop();
                int bottom = child.getBottom();

                viewRect.set(left, top, right, bottom);

                if (viewRect.contains((int) e.getX(), (int) e.getY())) {
                    if (itemClickListener != null) {
                        // Because leftViewIndex stays -1, the position equals the child index i.
                        int position = leftViewIndex + 1 + i;
                        itemClickListener.onItemClick(MXVideoThumbsListView.this,
                                child, position, position);
                        selectedPosition = position;
                        requestLayout();
                    }
                    break;

                }

            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Defers to the default handling and only logs the event.
            boolean bRet = super.onDoubleTap(e);
            Log.d("HoritonztailList", "TTT onDoubleTap e=" + e);
            return bRet;
        }

    };




    /**
     * -1 means nothing is selected; setSelection or a tap on an item sets it.
     */
    private int selectedPosition = -1;

    @Override
    public int getSelectedItemPosition() {
        return selectedPosition;
    }


}
