/*
 * Holds the flat entry list that CorePagerView builds and turns each entry into a PageFragment
 * that is given the shared IPageControl. FragmentPagerAdapter keeps fragments by getItemId, and
 * getItemPosition finds each fragment's entry in the new list, so after setPages an entry that
 * stays keeps its fragment. setPrimaryItem tracks the visible fragment and flips its primary flag,
 * which ends editing on the page the user left.
 */
package com.belrazo.binder.ui.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.page.PageFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * One PageFragment per entry: a page of a file, or a file that has no pages. The fragment in
 * view is the primary item, the one the annotation tools act on.
 */
public class CorePagerAdapter extends FragmentPagerAdapter {
    private final List<EntityBase> pages = new ArrayList<>();
    private IPageControl pageControl;
    private Fragment primaryItem;

    public CorePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setPageControl(IPageControl pageControl) {
        // Applies to fragments that getItem makes afterwards; existing ones keep the control they
        // were given.
        this.pageControl = pageControl;
    }

    /** Replaces the entries and redraws the pager. */
    public void setPages(List<EntityBase> entries) {
        // notifyDataSetChanged makes the pager call getItemPosition for every fragment it holds.
        pages.clear();
        if (entries != null) {
            pages.addAll(entries);
        }
        notifyDataSetChanged();
    }

    /** The entry at position, or null outside the adapter's range. */
    public EntityBase getPage(int position) {
        if (position < 0 || position >= pages.size()) {
            return null;
        }
        return pages.get(position);
    }

    public List<EntityBase> getPages() {
        // A copy, so callers cannot change the adapter's list.
        return new ArrayList<>(pages);
    }

    /** The position of the entry, or -1 when it is not shown. */
    public int getPagePosition(EntityBase page) {
        // Matching depends on EntityBase's equals, since fragments hold entities rebuilt from ids
        // only.
        return page == null ? -1 : pages.indexOf(page);
    }

    public Fragment getPrimaryItem() {
        return primaryItem;
    }

    @Override
    public Fragment getItem(int position) {
        PageFragment fragment = PageFragment.newInstance(pages.get(position));
        fragment.setPageControl(pageControl);
        return fragment;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public long getItemId(int position) {
        // The entity's hash is the key FragmentPagerAdapter uses to find an existing fragment, so
        // entries with equal hashes share one fragment.
        return pages.get(position).hashCode();
    }

    @Override
    public int getItemPosition(Object object) {
        // Fragments are held by their page's id: a page that stays keeps its fragment (and its tool)
        // wherever it moves, a page gone is dropped.
        EntityBase page = object instanceof PageFragment ? ((PageFragment) object).getPage() : null;
        int position = getPagePosition(page);
        return position >= 0 ? position : POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The pager calls this repeatedly; the flags change only when another fragment becomes
        // primary.
        if (object != primaryItem) {
            if (primaryItem instanceof PageFragment) {
                ((PageFragment) primaryItem).setPrimary(false);
            }
            primaryItem = (Fragment) object;
            if (primaryItem instanceof PageFragment) {
                ((PageFragment) primaryItem).setPrimary(true);
            }
        }
    }
}
