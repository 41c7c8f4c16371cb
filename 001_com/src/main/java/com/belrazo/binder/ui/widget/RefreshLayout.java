/*
 * Pull-to-refresh layout around a ListView that adds load-more paging. A footer with tap-to-load
 * text and a progress bar is attached to the list. A load starts when the footer text is tapped,
 * or when an upward drag is released while the list shows its end. Touches are inspected in
 * dispatchTouchEvent before normal handling. setLoading switches the footer between idle and busy
 * and calls the listener. The caller ends a load with setLoading(false); until then,
 * drag-triggered loads are blocked. setChildView must come before any touch reaches the layout,
 * because the bottom check reads the list.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.R;

public class RefreshLayout extends SwipeRefreshLayout {
    /**
     * Minimum upward drag in pixels, taken from the platform's scaled touch slop.
     */
    private final int touchSlop;
    private ListView listView;
    private OnLoadListener loadListener;
    private float downY;
    private float upY;
    private boolean touchEnabled = true;
    /**
     * True from the start of a load until setLoading(false) is called.
     */
    private boolean loading = false;
    private Context context;

    private View footerView;
    private boolean footerAdded = false;
    private boolean loadMoreEnabled = true;
    private TextView loadMoreText;
    private ProgressBar progressBar;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        initFooter();
    }

    private void initFooter() {
        footerView = LayoutInflater.from(context).inflate(R.layout.layout_refresh_listview_footer, null);
        loadMoreText = (TextView) footerView.findViewById(R.id.text_more);
        progressBar = (ProgressBar) footerView.findViewById(R.id.load_progress_bar);
        loadMoreText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Tapping does nothing until a listener is set. Otherwise it shows the spinner,
                // marks loading and calls onLoad directly, without the bottom or drag checks.
                if (loadListener == null)
                    return;
                if (loadMoreText != null)
                    loadMoreText.setVisibility(GONE);
                if (progressBar != null)
                    progressBar.setVisibility(VISIBLE);

                loading = true;
                loadListener.onLoad();
            }
        });
    }

    /**
     * Only swaps the reference. setChildView adds whichever footer is set at that time, while
     * loading-state changes still act on the text and progress bar found in initFooter.
     */
    public void setFooterView(View footerLayout) {
        footerView = footerLayout;
    }

    public void setIsTouchEnable(boolean ISTouchEnable) {
        touchEnabled = ISTouchEnable;
    }

    /**
     * Adds the footer at once and records that, so setLoadMoreEnable knows whether to add it or
     * remove it.
     */
    public void setChildView(ListView mListView) {
        listView = mListView;
        listView.addFooterView(footerView);
        footerAdded = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // getRawY gives screen coordinates, which are unaffected by where this view sits.
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                upY = event.getRawY();
                // Checked on lift-off; the event is still dispatched normally afterwards either
                // way.
                if (canLoadMore() && touchEnabled) {
                    startLoad();
                }
                break;
        }

        return super.dispatchTouchEvent(event);

    }

    private boolean canLoadMore() {
        // All four conditions must hold. isListAtBottom is evaluated first and needs listView to
        // be set.
        return isListAtBottom() && !loading && hasPulledEnough() && loadMoreEnabled;
    }

    private boolean isListAtBottom() {
        if (listView.getCount() > 0) {
            // The last item must be visible and the last child's bottom must lie within the list's
            // height. With the footer attached, the wrapped adapter's count includes it, so the
            // last item is the footer.
            if (listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1
                    && listView.getChildAt(listView.getChildCount() - 1).getBottom() <= listView.getHeight())
                return true;
        }
        return false;
    }

    private boolean hasPulledEnough() {
        // Only an upward drag counts. With a touch slop of 24 px, pressing at 900 and lifting at
        // 870 (30 px) qualifies, while lifting at 880 does not.
        return downY - upY >= touchSlop;
    }

    private void startLoad() {
        // A drag release starts a load only when a listener is set, since setLoading calls it.
        if (loadListener != null) {
            setLoading(true);
        }
    }

    public void setLoading(boolean isLoading) {
        // Ignored until setChildView has supplied the list.
        if (listView == null)
            return;

        loading = isLoading;
        if (isLoading) {
            // Stops any pull-to-refresh spinner before the load starts.
            if (isRefreshing()) {
                setRefreshing(false);
            }

            // Scrolls so the last item, the footer, is shown.
            listView.setSelection(listView.getAdapter().getCount() - 1);

            // Every call with true triggers onLoad, whether it comes from a drag or from outside
            // code.
            loadListener.onLoad();

            if (loadMoreText != null)
                loadMoreText.setVisibility(GONE);
            if (progressBar != null)
                progressBar.setVisibility(VISIBLE);
        } else {
            // Zeroed so that no earlier drag distance remains.
            downY = 0;
            upY = 0;
            if (loadMoreText != null)
                loadMoreText.setVisibility(VISIBLE);
            if (progressBar != null)
                progressBar.setVisibility(GONE);
        }
    }

    public void setLoadMoreEnable(boolean loadMoreEnable) {
        // Repeated calls with the same value are ignored. listView must already be set before the
        // footer can be added or removed.
        if (loadMoreEnable == loadMoreEnabled) return;
        loadMoreEnabled = loadMoreEnable;
        if (loadMoreEnabled) {
            footerView.setVisibility(VISIBLE);
            if (footerAdded == false) {
                listView.addFooterView(footerView);
            }
            footerAdded = true;
        } else {
            footerView.setVisibility(GONE);
            // The footer is hidden and detached, and footerAdded lets a later enable add it back.
            listView.removeFooterView(footerView);
            footerAdded = false;
        }
    }

    public void setOnLoadListener(OnLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public interface OnLoadListener {
        void onLoad();
    }
}
