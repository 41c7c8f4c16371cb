/*
 * ListFragment that hands most of its work to a MainTabsProvider. onCreate installs an empty
 * LeftSlidingAdapter, gets the provider from the app's MainTabsFactory and initializes it with the
 * home presenter. Every later lifecycle callback, activity result and row click is then forwarded
 * to the provider. Without a factory or a provider, the list stays empty and clicks do nothing.
 */
package com.belrazo.binder.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.MainTabsFactory;
import com.belrazo.binder.ui.provider.MainTabsProvider;

/**
 * Left sliding menu of the home screen. Its rows and clicks come from the MainTabsProvider of
 * ApplicationDelegate's MainTabsFactory, which is given the home presenter.
 */
public class LeftSlidingFragment extends ListFragment {
    /**
     * Set only by newInstance and not kept in the fragment's arguments, so a fragment the system
     * recreates without newInstance sees null here.
     */
    private HomePresenter presenter;
    private MainTabsProvider tabsProvider;

    public static LeftSlidingFragment newInstance(HomePresenter presenter) {
        LeftSlidingFragment f = new LeftSlidingFragment();
        f.presenter = presenter;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is installed before the provider's onCreate, so it already exists by the
        // time the provider is called.
        setListAdapter(new LeftSlidingAdapter(getActivity()));
        MainTabsFactory factory = ApplicationDelegate.getInstance().getMainTabsFactory();
        if (factory != null) {
            tabsProvider = factory.getMainTabs();
        }
        if (tabsProvider != null) {
            // initialize runs before onCreate, so the provider has the presenter when it sets
            // itself up.
            tabsProvider.initialize(presenter);
            tabsProvider.onCreate(this, savedInstanceState);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (tabsProvider != null) {
            tabsProvider.onViewCreated(this, view, savedInstanceState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (tabsProvider != null) {
            tabsProvider.onResume(this);
        }
    }

    @Override
    public void onDestroy() {
        if (tabsProvider != null) {
            // The provider is told before super.onDestroy, while the fragment has not yet gone
            // through its own teardown.
            tabsProvider.onDestroy(this);
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (tabsProvider != null) {
            // Results of requests started through this fragment come back here and are passed on
            // to the provider.
            tabsProvider.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (tabsProvider != null) {
            // Clicks go to the provider, and id is the row's tabId from
            // LeftSlidingAdapter.getItemId.
            tabsProvider.onListItemClick(l, v, position, id);
        }
    }
}
