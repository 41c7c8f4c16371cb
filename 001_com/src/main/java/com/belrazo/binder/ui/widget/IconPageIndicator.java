/*
 * Shows one icon per page of a ViewPager and keeps the selected icon in step with the page.
 * setViewPager registers this view as the pager's page-change listener and builds the icons.
 * notifyDataSetChanged rebuilds them when the adapter changes. onPageSelected and icon taps keep
 * pager and selection matched. The adapter must be an IconPagerAdapter, which supplies the count
 * and each page's icon resource.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Row of page icons under a ViewPager whose adapter is an {@link IconPagerAdapter}. The icon of
 * the current page is selected; tapping an icon turns to its page.
 */
public class IconPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private int selectedIndex;

    public IconPageIndicator(Context context) {
        super(context);
        init();
    }

    public IconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager pager) {
        // Setting the same pager again does nothing, so the listener is never added twice.
        if (viewPager == pager) {
            return;
        }
        if (viewPager != null) {
            // Otherwise the old pager would keep moving this indicator's selection.
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the icons from the adapter.
     */
    public void notifyDataSetChanged() {
        // Old icons go first, so with no pager the row is left empty.
        removeAllViews();
        if (viewPager == null) {
            return;
        }
        IconPagerAdapter adapter = (IconPagerAdapter) viewPager.getAdapter();
        int count = adapter.getCount();
        // 4 dp of padding, converted to pixels, around each icon.
        int pad = Math.round(4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(adapter.getIconResId(i));
            icon.setPadding(pad, pad, pad, pad);
            // Each icon keeps its own final copy of the index, so each tap turns to its own page.
            final int index = i;
            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
            addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        if (selectedIndex >= count) {
            selectedIndex = count - 1;
        }
        // Selects the pager's current page among the new icons.
        setCurrentItem(viewPager.getCurrentItem());
    }

    public void setCurrentItem(int item) {
        selectedIndex = item;
        for (int i = 0; i < getChildCount(); i++) {
            // An item outside 0..count-1 leaves no icon selected.
            getChildAt(i).setSelected(i == item);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
