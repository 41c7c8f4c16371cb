/*
 * Shows the mentions of one user or binder as an expandable list with one group per day. The
 * entity comes in the fragment arguments as a Parceler-wrapped value object and is handed to a
 * MentionsPresenter in onCreate. onViewCreated installs the adapter and then starts the presenter,
 * which calls back into setListItems. The presenter is released in two steps: its view is dropped
 * in onDestroyView and its interactor in onDestroy. Tapping a mention either opens a search
 * result, when launched from the all-binders search, or closes this screen and posts a
 * scroll-to-feed event.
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
import android.widget.ExpandableListView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.search.binder.SearchResultFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.parceler.Parcels;

public class MentionsFragment extends MXListFragment implements View.OnClickListener,
        ExpandableListView.OnChildClickListener, SimpleBarConfigurationFactory, MentionsView {

    /**
     * Set once in onCreate from the "global_search_from" argument, and read by openFeed through
     * isGlobalSearch.
     */
    private SearchResultFragment.SearchFrom searchFrom;

    protected MentionsPresenter mPresenter;
    protected MentionsAdapter mMentionsAdapter;

    /**
     * Adds a single "Remove" entry under group 10, item 100, which are the ids that
     * onContextItemSelected matches.
     */
    private View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            menu.add(10, 100, 0, getString(R.string.Remove));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before anything that calls isGlobalSearch.
        readSearchFrom();

        mPresenter = new MentionsPresenterImpl();
        Bundle args = super.getArguments();
        // If there are no arguments, or the entity is neither a user nor a binder value object,
        // initialize is never called.
        if (args != null) {
            Parcelable p = args.getParcelable("entity");
            Object obj = Parcels.unwrap(p);
            if (obj instanceof UserObjectVO) {
                mPresenter.initialize(((UserObjectVO) obj).toUserObject());
            } else if (obj instanceof BinderObjectVO) {
                mPresenter.initialize(((BinderObjectVO) obj).toBinderObject());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_mentioned_me_list, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The empty view is hidden further down and is only shown by setListItems once the result
        // is known, so it does not flash while loading.
        getListView().setEmptyView(view.findViewById(R.id.empty));

        mMentionsAdapter = new MentionsAdapter();
        ((ExpandableListView) getListView()).setAdapter(mMentionsAdapter);
        ((ExpandableListView) getListView()).setGroupIndicator(null);

        ((ExpandableListView) getListView()).setOnChildClickListener(this);
        ((ExpandableListView) getListView()).setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(final ExpandableListView parent, final View v, int groupPosition, final long id) {
                return true;   // This way the expander cannot be collapsed
            }
        });

        getListView().getEmptyView().setVisibility(View.GONE);

        // The presenter is started only after the adapter is attached, because its result goes
        // straight to mMentionsAdapter through setListItems.
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Detaching the view before super lets a load that finishes late skip delivery instead of
        // touching a destroyed view.
        if (mPresenter != null) {
            mPresenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            mPresenter.cleanup();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // This is the right action-bar button, labelled Close by getBarConfiguration.
            case R.id.btn_right_text:
                UIDevice.destroyAdaptiveUI(getActivity());
                break;
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Mentions);
                actionbar.hideLeftButton();
                actionbar.showRightButtonAsNormal(R.string.Close);
                actionbar.setHeaderbarBackgroundColor(ApplicationDelegate.getColor(R.color.search_action_bar_bg));
                actionbar.setTitleTextColor(Color.WHITE);
                actionbar.setRightButtonTextColor(Color.WHITE);
            }
        };
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int groupId = item.getGroupId();
        switch (groupId) {
            case 10:
                if (item.getItemId() == 100) {
                    // The packed position is split into a group index (a day) and a child index (a
                    // mention within that day) to find the adapter item.
                    ExpandableListView.ExpandableListContextMenuInfo ctxMenuInfo = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
                    int gPos = ExpandableListView.getPackedPositionGroup(ctxMenuInfo.packedPosition);
                    int cPos = ExpandableListView.getPackedPositionChild(ctxMenuInfo.packedPosition);
                    if (mMentionsAdapter != null) {
                        Object child = mMentionsAdapter.getChild(gPos, cPos);
                        if (child instanceof DecoratedFeed) {
                                DecoratedFeed vo = (DecoratedFeed) child;
                                if (mMentionsAdapter != null) {
                                    // The item is removed from the adapter's list only, and
                                    // notifyDataSetChanged redraws the list without it.
                                    mMentionsAdapter.remove(vo);
                                    mMentionsAdapter.notifyDataSetChanged();
                                }
                                BinderFeed feed = vo.getOriginalFeed();
                        }
                    }
                }
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The group and child positions index the same day map that setListItems gave the adapter.
        Object child = mMentionsAdapter.getChild(groupPosition, childPosition);
        DecoratedFeed vo = (DecoratedFeed) child;
        BinderFeed feed = vo.getOriginalFeed();
        // When the limitation check returns true, the method returns false and the feed is not
        // opened.
        if (UserCapUtil.checkCObjectFeedLimitation(feed))
            return false;
        openFeed(feed);
        return true;
    }

    @Override
    public void setListItems(Map<Date, List<DecoratedFeed>> feeds, List<Date> groups) {
        if (mMentionsAdapter != null) {
            mMentionsAdapter.setAllFeeds(feeds, groups);
        }
        // The empty view becomes visible when feeds is null or has no days, and is hidden
        // otherwise.
        getListView().getEmptyView().setVisibility((feeds != null && !feeds.isEmpty()) ? View.GONE : View.VISIBLE);
    }

    private void openFeed(BinderFeed feed) {
        FragmentActivity activity = getActivity();

        // From the all-binders search, the feed's binder is opened as a search result positioned
        // at this feed. Otherwise this screen is finished, and the feed travels as the payload of
        // an ACTION_SCROLL_TO_FEED bus event.
        if (isGlobalSearch()) {
            Navigator.navigateToSearchResult(activity, null, feed.getBinderId(), 0, feed, null);
        } else {
            closeActivity();
            ActionEvent evt = new ActionEvent(feed, ActionEvent.ACTION_SCROLL_TO_FEED);
            BusProvider.getInstance().post(evt);
        }
    }

    private void closeActivity() {
        FragmentActivity activity = getActivity();
        // The keyboard is hidden before finish so it does not stay open over the next screen.
        UIDevice.hideSoftKeyboard(activity);
        activity.finish();
    }

    private void readSearchFrom() {
        Bundle intent = getArguments();
        int from = intent.getInt("global_search_from");
        // Only an exact match with the ALL_BINDERS ordinal selects global search; every other
        // value falls back to BINDER.
        if (from == SearchResultFragment.SearchFrom.ALL_BINDERS.ordinal()) {
            searchFrom = SearchResultFragment.SearchFrom.ALL_BINDERS;
        } else {
            searchFrom = SearchResultFragment.SearchFrom.BINDER;
        }
    }

    protected boolean isGlobalSearch() {
        return searchFrom == SearchResultFragment.SearchFrom.ALL_BINDERS;
    }
}
