package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.*;
import java.util.Collection;

import java.util.List;

public interface BinderFeedsInteractor extends Interactor {
    interface OnBinderFeedCallback {
        void onBinderFeedsCreated(List<BinderFeed> feeds);
        void onBinderFeedsUpdated(List<BinderFeed> feeds);
        void onBinderFeedsDeleted(List<BinderFeed> feeds);
    }


    void init(BinderObject binder, OnBinderFeedCallback callback);

    void retrieveAllFeeds(Callback<Collection<BinderFeed>> callback);

    /** Posts a chat message; richText (BB code) may be null. */
    void sendTextMessage(String text, String richText, Callback<Void> callback);

    void forwardTextMessage(String text, String richText, Callback<Void> callback);

    /** A voice message waiting for its clip: a feed of the binder with no content yet. */
    BinderFeed createVoiceMessageFeed(String path);

    void sendVoiceMessage(BinderFeed audioFeed, String path, long duration, String description, Callback<Void> callback);

    /**
     * withResource also removes the file the feed refers to; the feed's comment is removed either
     * way.
     */
    void deleteFeed(BinderFeed feed, boolean withResource, Callback<Void> callback);

    void setFavorite(BinderFeed feed, boolean favorite, Callback<Void> callback);

    void createTodo(String title, String description, Callback<BinderTodo> callback);

    void copyFeedResource(BinderFeed feed, UserBinder toBinder, BinderFolder toFolder, Callback<Void> callback);

    /**
     * BinderFeedsInteractorImpl always answers this with an error.
     */
    void cancelUploadingFeed(BinderFeed feed, Callback<Void> callback);

    void cleanup();
}
