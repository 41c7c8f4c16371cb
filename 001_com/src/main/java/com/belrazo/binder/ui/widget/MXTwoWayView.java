/*
 * Scrolls a single horizontal row of adapter views, rebuilt in place instead of recycled. rebind
 * offers each child back to the adapter at its own index, adds or drops children to match the
 * count, and recomputes the side padding from the first item's width. A scroll listener hears
 * every scroll step. After the finger lifts, a polling runnable compares scroll positions until
 * two checks agree and then reports the strip as idle. centerOn depends on that padding: with side
 * padding equal to half the leftover width, centring place n means scrolling to n times the item
 * width.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Horizontally scrolling strip of adapter views. Every item is a child of an inner row; on a data
 * change or a scroll the items are rebound in place (each view is given back to the adapter as
 * its convert view), so views that style themselves by their place on screen stay right. The row
 * is padded by half the strip's width on each side, so the first and last items can be centered.
 */
public class MXTwoWayView extends HorizontalScrollView {

    /**
     * Layout params of an item view.
     */
    public static class LayoutParams extends LinearLayout.LayoutParams {
        /**
         * An exact pixel width here is what the padding and centring code read as the item width.
         */
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(MXTwoWayView view, View item, int position);
    }

    public interface OnScrollListener {
        void onScrolled(MXTwoWayView view);

        /**
         * The strip has stopped moving after a drag or fling.
         */
        void onScrollIdle(MXTwoWayView view);
    }

    /**
     * Two scroll readings this many milliseconds apart that match mean the strip has stopped.
     */
    private static final long IDLE_CHECK_MS = 80;

    private final LinearLayout row;
    private ListAdapter adapter;
    private OnItemClickListener onItemClickListener;
    private OnScrollListener onScrollListener;
    /**
     * Last scroll offset seen by the idle check; touch release seeds it with the current offset.
     */
    private int lastCheckedScrollX = -1;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebind();
        }

        @Override
        public void onInvalidated() {
            rebind();
        }
    };
    /**
     * Polling is needed because a fling keeps moving after the finger lifts, with no touch event
     * marking its end.
     */
    private final Runnable idleCheck = new Runnable() {
        @Override
        public void run() {
            if (getScrollX() == lastCheckedScrollX) {
                // Resets the marker so the reported idle state does not carry into the next check.
                lastCheckedScrollX = -1;
                if (onScrollListener != null) {
                    onScrollListener.onScrollIdle(MXTwoWayView.this);
                }
            } else {
                lastCheckedScrollX = getScrollX();
                // Still moving, so it records this offset and checks again later.
                postDelayed(this, IDLE_CHECK_MS);
            }
        }
    };

    public MXTwoWayView(Context context) {
        this(context, null);
    }

    public MXTwoWayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // The row wraps its items' total width so the strip can scroll across it, and fills the
        // strip's height.
        addView(row, new HorizontalScrollView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        // Clearing first keeps the new adapter from receiving the old adapter's views as reusable
        // views.
        row.removeAllViews();
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebind();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    /**
     * Binds every adapter position to the child at the same place, adding or dropping children.
     */
    public void rebind() {
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View old = i < row.getChildCount() ? row.getChildAt(i) : null;
            // The child at the same index is passed as the reusable view, so an adapter that
            // returns it keeps the child in place.
            View view = adapter.getView(i, old, row);
            if (view != old) {
                if (old != null) {
                    row.removeViewAt(i);
                }
                // The click listener is attached only when a view is newly added; a reused view
                // keeps the listener made for the same index.
                final int position = i;
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(MXTwoWayView.this, v, position);
                        }
                    }
                });
                row.addView(view, i);
            }
        }
        while (row.getChildCount() > count) {
            row.removeViewAt(row.getChildCount() - 1);
        }
        // Padding depends on the first item, so it is recomputed after every rebind.
        updateSidePadding(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateSidePadding(w);
    }

    private void updateSidePadding(int w) {
        // A WRAP_CONTENT or MATCH_PARENT width is negative and counts as 0 here, which makes each
        // side half the strip's width.
        int itemWidth = row.getChildCount() > 0 ? row.getChildAt(0).getLayoutParams().width : 0;
        // For example a 700-pixel strip with 100-pixel items gets 300 pixels on each side, so the
        // first item can sit in the middle.
        int side = Math.max(0, (w - Math.max(0, itemWidth)) / 2);
        row.setPadding(side, 0, side, 0);
    }

    /**
     * Scrolls so the item at the position sits in the middle of the strip.
     */
    public void centerOn(int position, boolean smooth) {
        if (position < 0 || position >= row.getChildCount()) {
            return;
        }
        View child = row.getChildAt(position);
        // Falls back to the laid-out width when the params hold no exact width.
        int itemWidth = child.getLayoutParams().width > 0 ? child.getLayoutParams().width : child.getWidth();
        int side = Math.max(0, (getWidth() - itemWidth) / 2);
        // With side equal to half the leftover width, this reduces to position × itemWidth; e.g.
        // place 3 of 100-pixel items in a 700-pixel strip gives 300 + 300 − 300 = 300.
        int x = side + position * itemWidth - (getWidth() - itemWidth) / 2;
        if (smooth) {
            smoothScrollTo(x, 0);
        } else {
            scrollTo(x, 0);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            // Fires for programmatic and animated scrolls too, not only drags.
            onScrollListener.onScrolled(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        // Only a lift or cancel starts idle polling; the snapping scroll in an idle handler has no
        // touch, so it does not start another check.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Clears any pending check so two pollers never run at once.
            removeCallbacks(idleCheck);
            lastCheckedScrollX = getScrollX();
            postDelayed(idleCheck, IDLE_CHECK_MS);
        }
        return handled;
    }
}
