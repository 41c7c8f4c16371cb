/*
 * Frame layout that, once inflated, finds its page-thumbnail RecyclerView, title bar and title
 * text among its children. It gives the list a grid layout whose column count comes from an
 * integer resource. Before onFinishInflate runs, getRecyclerView returns null and the title
 * setters do nothing.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belrazo.binder.R;

/**
 * <h1>MultiPagesContainer</h1>
 * A container that shows page thumbs in a grid under a title bar
 */
public class MultiPagesContainer extends FrameLayout {
    private RecyclerView recyclerView;
    private View titleBar;
    private TextView titleText;

    public MultiPagesContainer(Context context) {
        super(context);
    }

    public MultiPagesContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiPagesContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The inflated layout must contain a RecyclerView with this id; otherwise the
        // setLayoutManager call below fails.
        recyclerView = (RecyclerView) super.findViewById(R.id.recycler_pages);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), getContext().getResources().getInteger(R.integer.pages_thumb_grid_columns));
        // Every item takes a single span, so each thumbnail fills exactly one grid cell.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // The title views may be absent, which is why the setters check for null.
        titleBar = super.findViewById(R.id.title_bar);
        titleText = (TextView) super.findViewById(R.id.tv_title);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setTitlebarColor(int color) {
        if (titleBar!=null) {
            titleBar.setBackgroundColor(color);
        }
    }

    public void setTitle(CharSequence title) {
        if (titleText!=null) {
            titleText.setText(title);
        }
    }
}
