/*
 * FragmentPagerAdapter for the five home pages. getItem creates a page's fragment the first time
 * it is needed, while instantiateItem and destroyItem keep a SparseArray of the attached
 * fragments, so callers can reach a live page through getFragment.
 */
package com.belrazo.binder.ui.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.belrazo.binder.ui.calendar.CalendarFragment;
import com.belrazo.binder.ui.contacts.EmbedContactsFragment;
import com.belrazo.binder.ui.settings.TabSettingsFragment;
import com.belrazo.binder.ui.shelf.ShelfFragment;

/**
 * The five home pages, in the order MainActivity.setCurrentTab uses: 0 timeline (binders),
 * 1 meet (calendar), 2 contacts, 3 categories (shelf), 4 settings.
 */
public class TabContentAdapter extends FragmentPagerAdapter {
    /**
     * Must match the cases in getItem, which cover positions 0 to 4.
     */
    private static final int PAGE_COUNT = 5;

    /** The fragments the pager currently holds, by position. */
    private final SparseArray<Fragment> fragments = new SparseArray<Fragment>();

    public TabContentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment for the position is already in the
        // FragmentManager; otherwise the existing instance is reused.
        switch (position) {
            case 0:
                return BindersFragment.newInstance();
            case 1:
                return CalendarFragment.newInstance();
            case 2:
                return new EmbedContactsFragment();
            case 3:
                return ShelfFragment.newInstance();
            case 4:
                return TabSettingsFragment.newInstance();
            default:
                // Never reached while getCount returns 5.
                return null;
        }
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Also called for fragments the FragmentManager restored, so the map holds those too.
        Fragment f = (Fragment) super.instantiateItem(container, position);
        // Recorded after super, so the map holds the instance actually shown, whether new or
        // reused.
        fragments.put(position, f);
        return f;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed before super detaches it. getFragment then returns null for this position until
        // the pager builds the page again.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * @return the fragment shown at the position, or null if the pager has not made it yet.
     */
    public Fragment getFragment(int position) {
        return fragments.get(position);
    }
}
