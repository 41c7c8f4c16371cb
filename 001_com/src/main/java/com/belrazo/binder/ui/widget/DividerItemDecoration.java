/*
 * Adds a divider below chosen rows of a RecyclerView. getItemOffsets reserves the divider's height
 * under a row and onDraw paints it there. Both ask hasDivider, so reserved space and drawing stay
 * in step. A listener, if set, picks the rows by adapter position and item id.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a horizontal divider under each row of a vertical RecyclerView for which the listener
 * says yes (every row when there is no listener). With no drawable given, the theme's list
 * divider is used.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public interface OnDividerListener {
        boolean isDividerEnabled(RecyclerView parent, int position, long id);
    }

    private final Drawable divider;
    private OnDividerListener onDividerListener;

    public DividerItemDecoration(Context context, Drawable divider) {
        if (divider == null) {
            // Falls back to the theme's android:listDivider drawable.
            TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
            divider = a.getDrawable(0);
            a.recycle();
        }
        this.divider = divider;
    }

    public void setOnDividerListener(OnDividerListener listener) {
        this.onDividerListener = listener;
    }

    private boolean hasDivider(RecyclerView parent, View child) {
        if (divider == null) {
            // Also keeps onDraw from touching a null drawable.
            return false;
        }
        int position = parent.getChildAdapterPosition(child);
        if (position == RecyclerView.NO_POSITION) {
            // Rows being removed have no adapter position and get no divider.
            return false;
        }
        if (onDividerListener == null) {
            return true;
        }
        // getChildItemId gives RecyclerView.NO_ID unless the adapter has stable ids.
        return onDividerListener.isDividerEnabled(parent, position, parent.getChildItemId(child));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (hasDivider(parent, view)) {
            // getIntrinsicHeight is -1 for drawables without a size, such as a plain colour; such
            // a divider reserves 0.
            outRect.set(0, 0, 0, Math.max(0, divider.getIntrinsicHeight()));
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // At least 1 px is drawn, so such a divider still shows, over the top of the row below.
        int height = Math.max(1, divider == null ? 0 : divider.getIntrinsicHeight());
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(parent, child)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adds the row's translation so dividers move with rows while they animate.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            divider.setBounds(left, top, right, top + height);
            divider.draw(c);
        }
    }
}
