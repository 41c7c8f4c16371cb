/*
 * Fills the left sliding menu with five fixed tabs and passes item clicks to the presenter.
 * initialize must supply a presenter, or clicks do nothing. onViewCreated adds Timeline, Shelf,
 * Calendar, Contacts and Settings in that order, each paired with a HomePresenter tab constant, a
 * label and an icon. The remaining lifecycle hooks have empty bodies.
 */
package com.belrazo.binder.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.provider.MainTabsProvider;

public class DefaultMainTabsProvider implements MainTabsProvider {
    private HomePresenter presenter;

    @Override
    public void initialize(HomePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCreate(LeftSlidingFragment fragment, Bundle savedInstanceState) {
    }

    @Override
    public void onViewCreated(LeftSlidingFragment fragment, View view, Bundle savedInstanceState) {

        // The fragment's list adapter must be a LeftSlidingAdapter, or this cast throws.
        LeftSlidingAdapter adapter = (LeftSlidingAdapter) fragment.getListAdapter();

        // Each item pairs a HomePresenter tab constant with a string resource for its label and a
        // drawable for its icon.
        LeftSlidingAdapter.TabItem tab = new LeftSlidingAdapter.TabItem(HomePresenter.TAB_HOME,
                R.string.Timeline, R.drawable.stateful_tabbar_timeline);
        adapter.add(tab);

        tab = new LeftSlidingAdapter.TabItem(HomePresenter.TAB_CATEGORIES, R.string.Shelf,
                R.drawable.stateful_tabbar_binders);
        adapter.add(tab);

        tab = new LeftSlidingAdapter.TabItem(HomePresenter.TAB_MEET, R.string.Calendar,
                R.drawable.stateful_tabbar_meet);
        adapter.add(tab);

        // Contacts is added before Settings even though TAB_CONTACTS (6) is larger than
        // TAB_SETTINGS (5), so menu order does not follow the constant values.
        tab = new LeftSlidingAdapter.TabItem(HomePresenter.TAB_CONTACTS, R.string.Contacts,
                R.drawable.sidemenu_contacts);
        adapter.add(tab);

        tab = new LeftSlidingAdapter.TabItem(HomePresenter.TAB_SETTINGS, R.string.Settings,
                R.drawable.tab_profile);
        adapter.add(tab);
    }

    @Override
    public void onResume(LeftSlidingFragment fragment) {

    }

    @Override
    public void onDestroy(LeftSlidingFragment fragment) {

    }

    @Override
    public void onActivityResult(LeftSlidingFragment fragment, int requestCode, int resultCode,
            Intent data) {

    }

    @Override
    public void onListItemClick(ListView listView, View v, int position, long id) {
        // The row id is used as the tab number, which relies on the adapter reporting each item's
        // tab constant as its id; for example, id 4 opens TAB_MEET. Clicks before initialize are
        // ignored.
        if (this.presenter != null) {
            this.presenter.openTab((int) id);
        }
    }

}
