/*
 * Builds one equal-width text tab per pager page and keeps the current page's tab selected and
 * underlined. The indicator registers itself as a page-change listener on the pager, rebuilds all
 * tabs from the adapter's titles on notifyDataSetChanged, and moves the highlight when a page is
 * selected. setViewPager must run before notifyDataSetChanged, which reads the stored pager.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tabs titled by the pager adapter's page titles. The tab of the current page is selected
 * and underlined; tapping a tab turns to its page.
 */
public class TabPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
    /**
     * Set by setViewPager; the tab builder and tab clicks read it.
     */
    private ViewPager viewPager;

    public TabPageIndicator(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager pager, int initialPosition) {
        if (viewPager != null) {
            // Detaching from the previous pager stops its page changes from moving this
            // indicator's highlight.
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        // Tabs must exist before the highlight is set below.
        notifyDataSetChanged();
        pager.setCurrentItem(initialPosition);
        // The pager fires no selection event when it is already on that page, so the highlight is
        // set directly too.
        setCurrentItem(initialPosition);
    }

    public void notifyDataSetChanged() {
        // Every call rebuilds all tabs from scratch.
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        // Ten density-independent pixels of padding on every side of each tab.
        int pad = Math.round(10 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, pad, pad, pad);
            CharSequence title = adapter.getPageTitle(i);
            // A missing title shows as an empty tab rather than failing.
            tab.setText(title == null ? "" : title);
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
            // Zero width with weight 1 splits the row evenly among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        setCurrentItem(viewPager.getCurrentItem());
    }

    public void setCurrentItem(int item) {
        for (int i = 0; i < getChildCount(); i++) {
            // Every child is a TextView, since only this class adds them.
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == item;
            tab.setSelected(selected);
            // Only the underline bit is toggled; the tab's other paint flags are kept.
            tab.setPaintFlags(selected ? tab.getPaintFlags() | android.graphics.Paint.UNDERLINE_TEXT_FLAG
                    : tab.getPaintFlags() & ~android.graphics.Paint.UNDERLINE_TEXT_FLAG);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the highlight in step with swipes as well as tab taps.
        setCurrentItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
