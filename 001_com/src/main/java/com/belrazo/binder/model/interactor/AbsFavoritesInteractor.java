/*
 * Keeps the signed-in user's favorite feeds through a MarkedFeeds of kind favorite and turns its
 * created, updated and deleted changes into the matching OnFavoriteFeedCallback calls. init must
 * come first, since it stores the callback and sets the scope from the entity and from the
 * subclass's isBinderScope. cleanup releases the MarkedFeeds and drops the callback, after which
 * changes are ignored.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.EntityBase;

import java.util.List;

/**
 * The signed-in user's favorite feeds; subclasses choose all of them or those of one binder.
 */
public abstract class AbsFavoritesInteractor implements FavoritesInteractor {
    private OnFavoriteFeedCallback mCallback;

    private final MarkedFeeds mFeeds = new MarkedFeeds() {
        @Override
        String kind() {
            return "favorite";
        }

        @Override
        void onChanged(String change, List<BinderFeed> feeds) {
            if (mCallback == null) return;
            // Any change string other than these three is dropped silently.
            if ("created".equals(change)) mCallback.onFavoriteFeedsCreated(feeds);
            else if ("updated".equals(change)) mCallback.onFavoriteFeedsUpdated(feeds);
            else if ("deleted".equals(change)) mCallback.onFavoriteFeedsDeleted(feeds);
        }
    };

    protected abstract boolean isBinderScope();

    @Override
    public void init(EntityBase entity, OnFavoriteFeedCallback callback) {
        mCallback = callback;
        mFeeds.setScope(entity, isBinderScope());
    }

    @Override
    public void subscribe(Callback<List<BinderFeed>> callback) {
        mFeeds.subscribe(callback);
    }

    @Override
    public void unfavoriteFeed(BinderFeed feed, Callback<Void> callback) {
        // setFavoriteMark also returns true when the feed has no favorite mark, so unfavoriting an
        // unmarked feed still completes.
        if (BinderFeedsInteractorImpl.setFavoriteMark(feed, false, callback) && callback != null) {
            callback.onCompleted(null);
        }
    }

    @Override
    public void cleanup() {
        mFeeds.cleanup();
        mCallback = null;
    }
}
