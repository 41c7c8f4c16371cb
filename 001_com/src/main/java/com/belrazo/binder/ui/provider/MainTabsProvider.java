/*
 * Delegate tied to HomePresenter and LeftSlidingFragment that handles clicks on list entries,
 * given the list, row view, position and id.
 */
package com.belrazo.binder.ui.provider;

import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.ui.base.UIDelegate;
import com.belrazo.binder.ui.home.HomePresenter;
import com.belrazo.binder.ui.home.LeftSlidingFragment;

public interface MainTabsProvider extends UIDelegate<HomePresenter, LeftSlidingFragment> {
    /**
     * Handle click event on a list entry
     */
    void onListItemClick(ListView l, View v, int position, long id);
}
