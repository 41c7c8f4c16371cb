/*
 * Presenter contract for the favorites screen: it loads through the MvpPresenter lifecycle,
 * unfavorites a feed and acts on a tapped feed.
 */
package com.belrazo.binder.ui.search;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface FavoritesPresenter extends MvpPresenter<FavoritesView, EntityBase> {

    /**
     * Unfavorite the feed.
     *
     * @param feed the feed
     */
    void unfavoriteFeed(BinderFeed feed);

    void jumpToFeed(BinderFeed feed);
}
