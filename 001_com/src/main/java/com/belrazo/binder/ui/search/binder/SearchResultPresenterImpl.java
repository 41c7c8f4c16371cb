/*
 * Runs keyword searches within one binder and forwards their outcome to a ResultView. initialize
 * stores the first keyword, creates the interactor and registers on the bus. onViewCreate attaches
 * the view and searches at once if a keyword is stored; later searches arrive as
 * ACTION_BINDER_SEARCH events. Each search first calls the view's success callback with null lists
 * and isSyncToServer false so the view can reset, then shows progress. The interactor callback
 * later reports the real lists with isSyncToServer true, or the failure. Callbacks are dropped
 * while no view is attached.
 */
package com.belrazo.binder.ui.search.binder;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.BinderSearchInteractor;
import com.belrazo.binder.model.interactor.BinderSearchInteractorImpl;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.squareup.otto.Subscribe;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchResultPresenterImpl implements SearchResultPresenter {
    private static final Logger logger = LoggerFactory.getLogger(SearchResultPresenterImpl.class);

    private BinderSearchInteractor searchInteractor;
    private ResultView view;
    private String  keyword;
    private int currentPage;
    /**
     * Fixed at construction; passed to every search and returned in each view callback so the view
     * can find the matching row.
     */
    private final BinderObject binder;

    public SearchResultPresenterImpl(BinderObject binder) {
        this.binder = binder;
    }

    @Override
    public void initialize(String data) {
        keyword = data;
        searchInteractor = new BinderSearchInteractorImpl();
        BusProvider.getInstance().register(this);
    }


    @Override
    public void cleanup() {
        // With the keyword cleared, a later onViewCreate does not search again.
        keyword = null;
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onViewCreate(ResultView view) {
        this.view = view;
        if(keyword != null){
            // if there is keyword when onViewCreated, search with the keyword
            search(keyword);
        }
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        int id = event.getId();
        if(id == ActionEvent.ACTION_BINDER_SEARCH) {
            // The event tag carries the new keyword; the cast fails if the tag is not a String.
            String keyword = (String)event.getTag();
            search(keyword);
        }
    }

    private void search(final String keyword) {
        // The keyword is stored so that a view attached later repeats the latest search.
        this.keyword = keyword;
        currentPage = 0;
        if(view != null) {
            // Null lists with isSyncToServer false tell the view a new search has started, before
            // any results arrive.
            view.onBinderSearchRequestSuccess(null, null, null, binder, keyword, false);
            view.showProgress();
        }

        searchInteractor.search(keyword, binder, new BinderSearchInteractor.OnSearchCallback() {
            @Override
            public void onSearchRequestSuccess(List<BinderFeed> feeds, List<BinderPage> pages,
                                               List<BinderTodo> todos, String keyword) {
                // The view may have been detached by onViewDestroy while the request ran; the
                // results are then discarded.
                if(view != null) {
                    view.hideProgress();
                    view.onBinderSearchRequestSuccess(feeds, pages, todos, binder, keyword, true);
                }
            }

            @Override
            public void onSearchRequestFailed(int errorCode, String errorMessage) {
                if(view != null) {
                    view.hideProgress();
                    // The keyword reported here is the one passed to search, captured by this
                    // callback.
                    view.onBinderSearchRequestFailed(errorCode, errorMessage, binder, keyword);
                }
            }
        });
    }
}
