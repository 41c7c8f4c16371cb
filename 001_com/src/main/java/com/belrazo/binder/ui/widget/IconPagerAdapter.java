/*
 * Supplies a drawable resource id for each page index, alongside the page count.
 */
package com.belrazo.binder.ui.widget;

/**
 * Pager adapter that gives an icon for each page, shown by {@link IconPageIndicator}.
 */
public interface IconPagerAdapter {
    int getIconResId(int index);

    int getCount();
}
