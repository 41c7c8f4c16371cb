/*
 * Shows a user's or a binder's favorited feeds in a list, backed by FavoritesPresenterImpl, which
 * loads the feeds in the background and reports back through the FavoritesView methods here.
 * onCreate must run first: it builds the presenter and hands it the entity unwrapped from the
 * "entity" argument. onViewCreated then builds the adapter and asks the presenter to load.
 * Removing a feed, by the row indicator or the long-press menu, drops the row locally and then
 * asks the presenter to unfavorite it. Tapping a row goes to the presenter, which either opens the
 * binder or closes this screen.
 */
package com.belrazo.binder.ui.search;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.List;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FavoritesFragment extends MXListFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener, SimpleBarConfigurationFactory, FavoritesView,
        PinFavoriteAdapter.OnPinFavoriteListener {
    private static final Logger logger = LoggerFactory.getLogger(FavoritesFragment.class);

    /**
     * Created in onViewCreated, so it is null until the view exists; removeFeed checks for that.
     */
    protected PinFavoriteAdapter mAdapter;

    /**
     * Declared as the interface, but onViewCreated casts it to the adapter's provider interface,
     * which FavoritesPresenterImpl also implements.
     */
    protected FavoritesPresenter mPresenter;

    private View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // Group 10 and item 100 must match the values checked in onContextItemSelected; this
            // single Remove entry is offered for any long-pressed row.
            menu.add(10, 100, 0, getString(R.string.Remove));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new FavoritesPresenterImpl();

        // With no arguments, or an entity of neither VO type, initialize is never called, so the
        // presenter keeps a null interactor and the later load yields a null list.
        Bundle args = super.getArguments();
        if (args != null) {
            Parcelable arg = args.getParcelable("entity");
            Object entity = Parcels.unwrap(arg);
            if (entity instanceof UserObjectVO) {
                mPresenter.initialize(((UserObjectVO) entity).toUserObject());
            }
            else if (entity instanceof BinderObjectVO) {
                mPresenter.initialize(((BinderObjectVO) entity).toBinderObject());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_favorite_list, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The empty view is attached here, but it is hidden further down until setListItems
        // reports, so it does not show while loading.
        getListView().setEmptyView(view.findViewById(R.id.empty));

        mAdapter = new PinFavoriteAdapter(getActivity(), 1, this,
                (PinFavoriteAdapter.OnPinFavoriteProvider) mPresenter);
        getListView().setAdapter(mAdapter);

        getListView().setOnCreateContextMenuListener(contextMenuListener);
        getListView().setOnItemClickListener(this);
        getListView().getEmptyView().setVisibility(View.GONE);
        // Called last so that the adapter exists before loaded feeds reach setListItems.
        mPresenter.onViewCreate(this);
    }

    @Override
    public void onIndicatorClick(DecoratedFeed feed) {
        removeFeed(feed);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // btn_right_text is the right bar button, labelled Close in getBarConfiguration.
        if (id == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        SimpleBarConfiguration conf = new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Favorited_Items);
                actionbar.hideLeftButton();
                actionbar.showRightButtonAsNormal(R.string.Close);
                actionbar.setHeaderbarBackgroundColor(ApplicationDelegate.getColor(R.color.search_action_bar_bg));
                actionbar.setTitleTextColor(Color.WHITE);
                actionbar.setRightButtonTextColor(Color.WHITE);
            }
        };
        return conf;
    }

    /**
     * The row is removed locally before the unfavorite request; the presenter ignores that
     * request's outcome, so a failed unfavorite does not bring the row back.
     */
    private void removeFeed(DecoratedFeed feed) {
        if (mAdapter != null) {
            mAdapter.remove(feed);
            mAdapter.notifyDataSetChanged();
        }
        if (mPresenter != null) {
            mPresenter.unfavoriteFeed(feed.getOriginalFeed());
        }
    }

    @Override
    public void setListItems(List<BinderFeed> feeds) {
        // Feeds arrive from a background task and may land after the fragment is detached; in that
        // case they are dropped.
        if (!isAdded()) {
            return;
        }
        // Notification is switched off before the bulk add so the list is not refreshed once per
        // item.
        mAdapter.setNotifyOnChange(false);
        mAdapter.addAll(DecoratedFeed.wrap(feeds));
        mAdapter.sort();
        // For example, a null or empty result shows the empty view, and three feeds keep it
        // hidden.
        getListView().getEmptyView().setVisibility(feeds == null || feeds.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void close() {
        FragmentActivity parent = getActivity();
        UIDevice.hideSoftKeyboard(parent);
        parent.finish();
    }

    @Override
    public void openBinder(BinderFeed feed) {
        if (feed == null) {
            return;
        }
        Navigator.navigateToSearchResult(getActivity(), null, feed.getBinderId(), 0, feed, null);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int groupId = item.getGroupId();
        // Only the Remove entry added by contextMenuListener is handled; the menu info's position
        // is the long-pressed row. The superclass result is returned in every case.
        if (groupId == 10) {
            int id = item.getItemId();
            if (id == 100) {
                AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                DecoratedFeed decoratedFeed = (DecoratedFeed) getListView().getItemAtPosition(menuInfo.position);
                removeFeed(decoratedFeed);
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long rowid) {
        DecoratedFeed decoratedFeed = (DecoratedFeed) arg0.getAdapter().getItem(position);
        BinderFeed feed = decoratedFeed.getOriginalFeed();
        // When this check returns true, the tap is dropped and the presenter never sees it.
        if (UserCapUtil.checkCObjectFeedLimitation(feed)) {
            return;
        }
        if (mPresenter != null) {
            mPresenter.jumpToFeed(feed);
        }
    }
}
