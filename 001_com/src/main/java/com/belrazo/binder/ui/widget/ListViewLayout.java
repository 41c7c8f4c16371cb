/*
 * Lays out every header and row of a table adapter as stacked children of a vertical linear
 * layout, with no recycling or scrolling of its own. An observer registered on the adapter sends
 * every data change to notifyDataSetChanged. That method walks all places by index, hands the
 * current child back to the adapter for reuse, and swaps in a new view only when the adapter
 * returns a different one. The click listener is held here and applied to every table cell, both
 * existing and newly bound.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.belrazo.binder.ui.widget.uitableview.adapter.UITableViewAdapter;
import com.belrazo.binder.ui.widget.uitableview.listener.OnCellClickListener;
import com.belrazo.binder.ui.widget.uitableview.view.AbsUITableCellView;

/**
 * Non-scrolling grouped table for use inside a scroll view: every header and row of the adapter
 * is a child, stacked vertically. Each place keeps its view across refreshes, so the adapter gets
 * the same view back for the same place.
 */
public class ListViewLayout extends LinearLayout {
    private UITableViewAdapter<?> adapter;
    private OnCellClickListener onCellClickListener;
    /**
     * Routes each adapter change to a full rebind.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    public ListViewLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ListViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(UITableViewAdapter<?> adapter) {
        // Detaching from the previous adapter stops its changes from rebuilding this layout.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        // Clearing first keeps the new adapter from receiving the old adapter's views as reusable
        // views.
        removeAllViews();
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        notifyDataSetChanged();
    }

    public void setOnCellClickListener(OnCellClickListener listener) {
        this.onCellClickListener = listener;
        // Existing cells get the listener now; cells bound later get it in notifyDataSetChanged.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof AbsUITableCellView) {
                ((AbsUITableCellView) child).setOnCellClickListener(listener);
            }
        }
    }

    /**
     * Rebinds every place and adds or removes children to match the adapter's count.
     */
    public void notifyDataSetChanged() {
        if (adapter == null) {
            removeAllViews();
            return;
        }
        // Counts headers and rows together as one flat index.
        int count = adapter.getTotalCount();
        for (int i = 0; i < count; i++) {
            View old = i < getChildCount() ? getChildAt(i) : null;
            // The child already at this place is offered to the adapter for reuse, or null when
            // the list has grown past it.
            View view = adapter.getViewAt(getContext(), i, old);
            if (view instanceof AbsUITableCellView) {
                ((AbsUITableCellView) view).setOnCellClickListener(onCellClickListener);
            }
            // A new view replaces the old one at the same index, so the order of children stays
            // the order of places.
            if (view != old) {
                if (old != null) {
                    removeViewAt(i);
                }
                // A view still attached to another parent must be detached, because addView
                // rejects a child that already has a parent.
                if (view.getParent() != null) {
                    ((android.view.ViewGroup) view.getParent()).removeView(view);
                }
                addView(view, i);
            }
        }
        // Drops the children left over after a shrink; e.g. a count falling from 5 to 3 removes
        // the children at places 4 and then 3.
        while (getChildCount() > count) {
            removeViewAt(getChildCount() - 1);
        }
    }
}
