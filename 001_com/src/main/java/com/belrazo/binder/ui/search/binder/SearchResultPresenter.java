/*
 * Presenter contract for binder search, with a ResultView and a keyword string.
 */
package com.belrazo.binder.ui.search.binder;

import com.belrazo.binder.ui.base.MvpPresenter;

public interface SearchResultPresenter extends MvpPresenter<ResultView, String> {
}
