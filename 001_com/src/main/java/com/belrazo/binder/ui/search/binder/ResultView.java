package com.belrazo.binder.ui.search.binder;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * Shared view contract for the result tabs.
 */
public interface ResultView extends MvpView {

    /**
     * needUpdateUi true delivers results to fill in; false marks the start of a search for the
     * keyword.
     */
    void onBinderSearchRequestSuccess(final List<BinderFeed> feeds, final List<BinderPage> pages,
                                      final List<BinderTodo> todos, final BinderObject binder,
                                      final String keyword, final boolean needUpdateUi);

    void onBinderSearchRequestFailed(int errorCode, String errorMessage, BinderObject binder, String keyword);
}
