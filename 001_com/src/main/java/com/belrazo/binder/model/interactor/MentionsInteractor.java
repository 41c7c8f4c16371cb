/*
 * Contract for an entity's mention feeds: init binds the entity and a listener for created,
 * updated and deleted feeds, and subscribe reports through a Callback.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.*;

import java.util.List;

public interface MentionsInteractor extends Interactor {
    interface OnMentionFeedCallback {
        void onMentionFeedsCreated(List<BinderFeed> feeds);
        void onMentionFeedsUpdated(List<BinderFeed> feeds);
        void onMentionFeedsDeleted(List<BinderFeed> feeds);
    }


    void init(EntityBase entity, OnMentionFeedCallback callback);

    void subscribe(Callback<List<BinderFeed>> callback);

    void cleanup();
}
