package com.belrazo.binder.ui.widget;

import android.support.v4.view.ViewPager;

/**
 * A PageIndicator is responsible to show a visual indicator on how many pages are available in a view pager widget
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    /**
     * Bind the indicator to a ViewPager
     * @param view
     */
    void setViewPager(ViewPager view);

    /**
     * Bind the indicator to a ViewPager
     * @param view
     */
    void setViewPager(ViewPager view, int initialPosition);

    void setCurrentItem(int item);

    /**
     * A separate listener receives page events, since the indicator itself is the pager's
     * listener.
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * Notify the indicator that the page list has changed.
     */
    void notifyDataSetChanged();
}
