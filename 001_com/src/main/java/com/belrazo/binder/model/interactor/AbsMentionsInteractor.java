/*
 * Keeps the feeds that mention the signed-in user through a MarkedFeeds of kind mention and
 * forwards its created, updated and deleted changes to the OnMentionFeedCallback. init stores the
 * callback and sets the scope from the entity and from isBinderScope, and it must come before
 * subscribe. cleanup releases the MarkedFeeds and drops the callback, after which changes are
 * ignored.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.EntityBase;

import java.util.List;

/**
 * The feeds that mention the signed-in user; subclasses choose all of them or those of one binder.
 */
public abstract class AbsMentionsInteractor implements MentionsInteractor {
    private OnMentionFeedCallback mCallback;

    private final MarkedFeeds mFeeds = new MarkedFeeds() {
        @Override
        String kind() {
            return "mention";
        }

        @Override
        void onChanged(String change, List<BinderFeed> feeds) {
            if (mCallback == null) return;
            // A change string outside created, updated and deleted reaches no callback.
            if ("created".equals(change)) mCallback.onMentionFeedsCreated(feeds);
            else if ("updated".equals(change)) mCallback.onMentionFeedsUpdated(feeds);
            else if ("deleted".equals(change)) mCallback.onMentionFeedsDeleted(feeds);
        }
    };

    protected abstract boolean isBinderScope();

    @Override
    public void init(EntityBase entity, OnMentionFeedCallback callback) {
        mCallback = callback;
        mFeeds.setScope(entity, isBinderScope());
    }

    @Override
    public void subscribe(Callback<List<BinderFeed>> callback) {
        mFeeds.subscribe(callback);
    }

    @Override
    public void cleanup() {
        mFeeds.cleanup();
        mCallback = null;
    }
}
