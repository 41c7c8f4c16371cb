// Stand-in for it.sephiroth.android.library.widget.HListView (HorizontalVariableListView, not
// served by any registry): a horizontal list. Items are laid out left to right from the adapter,
// only the visible ones are built (recycled per view type), a drag or fling scrolls, a tap clicks
// an item, a long press opens its context menu, and CHOICE_MODE_SINGLE keeps one checked item.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.OverScroller;

import java.util.ArrayList;

/**
 * Unlike the library's HListView, which follows android.widget.ListView, this class has no header
 * or footer views and draws no dividers between items.
 */
public class HListView extends AbsHListView {
    private ListAdapter mAdapter;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };
    private final SparseArray<ArrayList<View>> mScrap = new SparseArray<ArrayList<View>>();
    private final GestureDetector mGestures;
    private final OverScroller mScroller;
    private final int mTouchSlop;

    /** Adapter position of the first child, and that child's left edge. */
    private int mFirstPosition;
    private int mFirstLeft;
    private boolean mFirstLeftSet;

    private int mChoiceMode = ListView.CHOICE_MODE_NONE;
    private int mCheckedPosition = -1;
    private ContextMenu.ContextMenuInfo mContextMenuInfo;
    private float mDownX;
    private boolean mDragging;
    private int mLastFlingX;

    public HListView(Context context) {
        this(context, null);
    }

    public HListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new OverScroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int index = childIndexAt(e.getX(), e.getY());
                if (index < 0) {
                    return false;
                }
                int position = mFirstPosition + index;
                View child = getChildAt(index);
                if (mChoiceMode == ListView.CHOICE_MODE_SINGLE) {
                    setItemChecked(position, true);
                }
                return performItemClick(child, position, mAdapter.getItemId(position));
            }

            @Override
            public void onLongPress(MotionEvent e) {
                int index = childIndexAt(e.getX(), e.getY());
                if (index < 0 || mDragging) {
                    return;
                }
                int position = mFirstPosition + index;
                View child = getChildAt(index);
                mContextMenuInfo = new AdapterContextMenuInfo(child, position, mAdapter.getItemId(position));
                showContextMenu();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scrollContentBy(-Math.round(distanceX));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                mLastFlingX = 0;
                mScroller.fling(0, 0, Math.round(velocityX), 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2, 0, 0);
                postInvalidateOnAnimation();
                return true;
            }
        });
        mGestures.setIsLongpressEnabled(true);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        mScrap.clear();
        removeAllViewsInLayout();
        mFirstPosition = 0;
        mFirstLeftSet = false;
        mCheckedPosition = -1;
        requestLayout();
        invalidate();
    }

    public void setChoiceMode(int choiceMode) {
        mChoiceMode = choiceMode;
        if (choiceMode == ListView.CHOICE_MODE_NONE) {
            mCheckedPosition = -1;
        }
    }

    public int getChoiceMode() {
        return mChoiceMode;
    }

    /**
     * In CHOICE_MODE_MULTIPLE this stub still keeps a single checked position, so checking one
     * item unchecks the one before. android.widget.ListView, which the library's HListView
     * follows, keeps every checked position in that mode.
     */
    public void setItemChecked(int position, boolean value) {
        if (mChoiceMode == ListView.CHOICE_MODE_NONE) {
            return;
        }
        if (value) {
            mCheckedPosition = position;
        } else if (mCheckedPosition == position) {
            mCheckedPosition = -1;
        }
        for (int i = 0; i < getChildCount(); i++) {
            applyChecked(getChildAt(i), mFirstPosition + i);
        }
    }

    public boolean isItemChecked(int position) {
        return mChoiceMode != ListView.CHOICE_MODE_NONE && position == mCheckedPosition;
    }

    public int getCheckedItemPosition() {
        return mChoiceMode == ListView.CHOICE_MODE_SINGLE ? mCheckedPosition : -1;
    }

    /** Scrolls so that the item at position is the first one shown (as far as the end allows). */
    @Override
    public void setSelection(int position) {
        if (mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
            return;
        }
        mScroller.forceFinished(true);
        mFirstPosition = position;
        mFirstLeft = getPaddingLeft();
        mFirstLeftSet = true;
        requestLayout();
    }

    public int getFirstVisiblePosition() {
        return mFirstPosition;
    }

    public int getLastVisiblePosition() {
        return mFirstPosition + getChildCount() - 1;
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return mContextMenuInfo;
    }

    @Override
    public boolean showContextMenuForChild(View originalView) {
        int index = indexOfChild(originalView);
        if (index >= 0 && mAdapter != null) {
            int position = mFirstPosition + index;
            mContextMenuInfo = new AdapterContextMenuInfo(originalView, position, mAdapter.getItemId(position));
            return super.showContextMenuForChild(originalView);
        }
        return super.showContextMenuForChild(originalView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY) {
            int childHeight = 0;
            if (mAdapter != null && mAdapter.getCount() > 0) {
                View child = obtainView(0);
                measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                childHeight = child.getMeasuredHeight();
                recycle(child, 0);
            }
            int wanted = childHeight + getPaddingTop() + getPaddingBottom();
            height = heightMode == MeasureSpec.AT_MOST ? Math.min(wanted, height) : wanted;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            recycle(getChildAt(i), mFirstPosition + i);
        }
        removeAllViewsInLayout();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        if (count == 0) {
            mFirstPosition = 0;
            return;
        }
        if (!mFirstLeftSet) {
            mFirstLeft = getPaddingLeft();
            mFirstLeftSet = true;
        }
        mFirstPosition = Math.max(0, Math.min(mFirstPosition, count - 1));
        // The first item is always built, so the ends below have a child to measure from.
        int left = addChild(mFirstPosition, mFirstLeft, -1).getRight();
        for (int position = mFirstPosition + 1; position < count && left < getWidth() - getPaddingRight(); position++) {
            left = addChild(position, left, -1).getRight();
        }
        fillAndClamp();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int x = mScroller.getCurrX();
            int dx = x - mLastFlingX;
            mLastFlingX = x;
            if (dx != 0 && !scrollContentBy(dx)) {
                mScroller.forceFinished(true);
            }
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDragging = false;
                mGestures.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
            mDragging = true;
        }
        return mGestures.onTouchEvent(ev) || ev.getActionMasked() == MotionEvent.ACTION_DOWN || super.onTouchEvent(ev);
    }

    /** Moves the items by dx pixels (positive: towards the right); false when an end stopped it. */
    private boolean scrollContentBy(int dx) {
        if (getChildCount() == 0 || dx == 0) {
            return false;
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetLeftAndRight(dx);
        }
        int shift = fillAndClamp();
        invalidate();
        return shift == 0;
    }

    /**
     * Fills gaps at both ends, keeps the content within its ends, and drops hidden children.
     * Returns the shift that the ends applied.
     */
    private int fillAndClamp() {
        int count = mAdapter.getCount();
        int start = getPaddingLeft();
        int end = getWidth() - getPaddingRight();
        fillRight(count, end);
        fillLeft(start);
        View first = getChildAt(0);
        View last = getChildAt(getChildCount() - 1);
        int shift = 0;
        if (mFirstPosition + getChildCount() == count && last.getRight() < end) {
            shift = end - last.getRight();
        }
        if (mFirstPosition == 0 && first.getLeft() + shift > start) {
            shift = start - first.getLeft();
        }
        if (shift != 0) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).offsetLeftAndRight(shift);
            }
            fillRight(count, end);
            fillLeft(start);
        }
        while (getChildCount() > 1 && getChildAt(0).getRight() <= start) {
            View child = getChildAt(0);
            removeViewInLayout(child);
            recycle(child, mFirstPosition);
            mFirstPosition++;
        }
        while (getChildCount() > 1 && getChildAt(getChildCount() - 1).getLeft() >= end) {
            View child = getChildAt(getChildCount() - 1);
            removeViewInLayout(child);
            recycle(child, mFirstPosition + getChildCount());
        }
        mFirstLeft = getChildAt(0).getLeft();
        return shift;
    }

    private void fillRight(int count, int end) {
        View last = getChildAt(getChildCount() - 1);
        int position = mFirstPosition + getChildCount();
        int left = last.getRight();
        while (left < end && position < count) {
            left = addChild(position++, left, -1).getRight();
        }
    }

    private void fillLeft(int start) {
        int right = getChildAt(0).getLeft();
        while (right > start && mFirstPosition > 0) {
            mFirstPosition--;
            View child = addChild(mFirstPosition, 0, 0);
            int width = child.getMeasuredWidth();
            child.offsetLeftAndRight(right - width - child.getLeft());
            right = child.getLeft();
        }
    }

    private View addChild(int position, int left, int index) {
        View child = obtainView(position);
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = generateDefaultLayoutParams();
        }
        addViewInLayout(child, index, lp, true);
        measureChild(child, MeasureSpec.makeMeasureSpec(
                Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY));
        int top = getPaddingTop();
        child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        applyChecked(child, position);
        return child;
    }

    private void measureChild(View child, int parentHeightSpec) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = generateDefaultLayoutParams();
            child.setLayoutParams(lp);
        }
        int widthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = getChildMeasureSpec(parentHeightSpec, 0, lp.height);
        if (MeasureSpec.getMode(parentHeightSpec) == MeasureSpec.UNSPECIFIED && lp.height < 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(widthSpec, heightSpec);
    }

    private void applyChecked(View child, int position) {
        boolean checked = isItemChecked(position);
        if (child instanceof Checkable) {
            ((Checkable) child).setChecked(checked);
        } else {
            child.setActivated(checked);
        }
    }

    private View obtainView(int position) {
        int type = mAdapter.getItemViewType(position);
        View convertView = null;
        ArrayList<View> scrap = type >= 0 ? mScrap.get(type) : null;
        if (scrap != null && !scrap.isEmpty()) {
            convertView = scrap.remove(scrap.size() - 1);
        }
        return mAdapter.getView(position, convertView, this);
    }

    private void recycle(View child, int position) {
        if (mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
            return;
        }
        int type = mAdapter.getItemViewType(position);
        if (type < 0) {
            return;
        }
        ArrayList<View> scrap = mScrap.get(type);
        if (scrap == null) {
            scrap = new ArrayList<View>();
            mScrap.put(type, scrap);
        }
        scrap.add(child);
    }

    private int childIndexAt(float x, float y) {
        if (mAdapter == null) {
            return -1;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return i;
            }
        }
        return -1;
    }
}
