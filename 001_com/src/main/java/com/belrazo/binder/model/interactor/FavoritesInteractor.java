/*
 * Declares access to the favorite feeds of a binder or of the user: init sets the scope and the
 * callback for later changes, subscribe delivers the current list, and unfavoriteFeed removes one.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.*;

import java.util.List;

public interface FavoritesInteractor extends Interactor {
    interface OnFavoriteFeedCallback {
        void onFavoriteFeedsCreated(List<BinderFeed> feeds);
        void onFavoriteFeedsUpdated(List<BinderFeed> feeds);
        void onFavoriteFeedsDeleted(List<BinderFeed> feeds);
    }


    /** entity: a binder (its favorites) or the user (all favorites). */
    void init(EntityBase entity, OnFavoriteFeedCallback callback);

    void subscribe(Callback<List<BinderFeed>> callback);

    void unfavoriteFeed(BinderFeed feed, Callback<Void> callback);

    void cleanup();
}
