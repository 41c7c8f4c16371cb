/*
 * Callbacks the favorites presenter uses to fill the list, close the screen, or open a binder.
 */
package com.belrazo.binder.ui.search;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface FavoritesView extends MvpView {

    void setListItems(List<BinderFeed> feeds);

    void close();

    void openBinder(BinderFeed feed);

}
