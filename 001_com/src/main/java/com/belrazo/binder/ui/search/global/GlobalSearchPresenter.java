/*
 * Presenter contract for the global search screen, taking a keyword to search.
 */
package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.ui.base.MvpPresenter;

public interface GlobalSearchPresenter extends MvpPresenter<GlobalSearchView, Void> {

    void search(String keyword);
}
