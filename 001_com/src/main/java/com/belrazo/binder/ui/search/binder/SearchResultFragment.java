package com.belrazo.binder.ui.search.binder;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.search.AbsSearchResultsFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.SearchResult;

import java.util.List;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchResultFragment extends AbsSearchResultsFragment implements AdapterView.OnItemClickListener, ResultView {
    private static Logger logger = LoggerFactory.getLogger(SearchResultFragment.class);

    /**
     * Created in onViewCreated and protected so subclasses can add rows; presenter callbacks reach
     * it only after the view exists.
     */
    protected SearchResultsAdapter mAdapter;
    private SearchResultPresenter presenter;
    /**
     * Set once by initSearchFrom from the "global_search_from" argument; it decides what item
     * clicks do.
     */
    private SearchFrom searchFrom;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the bus registration spans the
        // fragment's whole lifetime.
        BusProvider.getInstance().register(this);
        initSearchFrom();
        BinderObject binder = null;
        Bundle args = getArguments();
        if(args != null) {
            // Only a wrapped BinderObjectVO yields a binder; any other value, or missing
            // arguments, leave binder null for the presenter.
            Object value = Parcels.unwrap(args.getParcelable("entity"));
            if(value instanceof BinderObjectVO) {
                binder = ((BinderObjectVO)value).toBinderObject();
            }
        }
        presenter = new SearchResultPresenterImpl(binder);
        String keyword = null;
        // The keyword is taken only from an activity implementing OnSearchListener. Otherwise it
        // stays null, and the presenter waits for a search event instead of searching when the
        // view is created.
        if(getActivity() instanceof OnSearchListener) {
            keyword = ((OnSearchListener)getActivity()).getKeyword();
        }
        presenter.initialize(keyword);
    }

    @Override
    public void onDestroy() {
        if(presenter != null) {
            // Unregisters the presenter from the bus so it stops receiving search events once the
            // fragment is gone.
            presenter.cleanup();
        }
        BusProvider.getInstance().unregister(this);
        super.onDestroy();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);
        mAdapter = new SearchResultsAdapter(getActivity());
        getListView().setOnItemClickListener(this);
        getListView().setAdapter(mAdapter);
        if(presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onBinderSearchRequestSuccess(List<BinderFeed> feeds, List<BinderPage> pages, List<BinderTodo> todos, BinderObject binder, String keyword, boolean isSyncToServer) {

    }

    @Override
    public void onBinderSearchRequestFailed(int code, String message, BinderObject binder, String keyword) {
        // The row holding this binder is marked ItemLoaded without children, and the progress bar
        // is hidden whether or not such a row exists.
        SearchResult searchItem = searchBinderItemWithBoard(binder);
        if (searchItem != null) {
            searchItem.itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;
            mAdapter.notifyDataSetChanged();
        }
        mPbLoading.setVisibility(View.GONE);
    }

    /**
     * Linear scan of the adapter's binder section for the row whose itemObject equals the given
     * binder; returns null when none matches. The binder must be non-null because equals is called
     * on it.
     */
    protected SearchResult searchBinderItemWithBoard(BinderObject binder) {
        List<SearchResult> binders = mAdapter.getBindersSection();
        for (SearchResult item : binders) {
            if (item.itemObject instanceof BinderObject && binder.equals(item.itemObject)) {
                return item;
            }
        }
        return null;
    }

    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onListItemClick(getListView(), view, position, id);

		SearchResult item = mAdapter.getItem(position);
		// Rows of any other type, such as the root row, match no case and the click does nothing.
		switch(item.itemType) {
		case ItemBinderFeed: {
                BinderFeed feed = (BinderFeed)item.itemObject;
                // When the feed-limitation check returns true, the click is dropped before the
                // feed opens.
                if (UserCapUtil.checkCObjectFeedLimitation(feed)) {
                    return;
                }
                openFeed(feed);
                break;
            }
		case ItemBinderPage:
			// A page row's binder is the itemObject of its parent row; openPage logs and returns
			// if that is null.
			openPage((BinderObject)item.parent.itemObject, (BinderPage)item.itemObject);
			break;
		case ItemBinderTodo:
            openTodo((BinderTodo)item.itemObject);
			break;
		}
	}

    /**
     * In a global search nothing happens. In a single-binder search the activity closes and an
     * ACTION_SCROLL_TO_FEED event carrying the feed is posted on the bus.
     */
    private void openFeed(BinderFeed feed) {
        if (!isGlobalSearch()) {
            finishActivity();
            ActionEvent evt = new ActionEvent(feed, ActionEvent.ACTION_SCROLL_TO_FEED);
            BusProvider.getInstance().post(evt);
        }
    }

    private void openTodo(BinderTodo todo) {
        if (!isGlobalSearch()) {
            finishActivity();
            ActionEvent evt = new ActionEvent(todo, ActionEvent.ACTION_SWITCH_TO_TODO);
            BusProvider.getInstance().post(evt);
        }
    }

    private void openPage(BinderObject binder, BinderPage page) {
        if (binder == null) {
            logger.warn("openBinderToPage(), binder is null");
            return;
        }
        Navigator.navigateToPageView(getActivity(), binder, page);
        if (!isGlobalSearch()) {
            finishActivity();
        }
    }

    private void initSearchFrom() {
        Bundle intent = getArguments();
        // Compared against the enum ordinal: 1 means ALL_BINDERS, and any other value means
        // BINDER. A missing key also means BINDER, because getInt returns 0.
        int searchFrom = intent.getInt("global_search_from");
        if (searchFrom == SearchFrom.ALL_BINDERS.ordinal()) {
            this.searchFrom = SearchFrom.ALL_BINDERS;
        } else {
            this.searchFrom = SearchFrom.BINDER;
        }
    }

    protected boolean isGlobalSearch() {
        return searchFrom == SearchFrom.ALL_BINDERS;
    }

    private void finishActivity() {
        FragmentActivity parent = getActivity();
        // The soft keyboard is hidden before the activity finishes.
        UIDevice.hideSoftKeyboard(parent);
        parent.finish();
    }

    public enum SearchFrom {
        BINDER,
        ALL_BINDERS
    }
}
