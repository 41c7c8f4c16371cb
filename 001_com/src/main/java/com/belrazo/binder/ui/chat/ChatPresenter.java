/*
 * Declares the presenter contract for the chat screen, bound through MvpPresenter to a ChatView
 * and a UserBinder model. It covers sending voice messages and comments, deleting and favoriting
 * feeds, sharing and copying, to-dos, meets and download URLs. ChatView declares success and
 * failure callbacks named for the same share, copy and download operations.
 */
package com.belrazo.binder.ui.chat;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

import java.util.List;

/**
 * The Presenter used by the chat screen
 */
public interface ChatPresenter extends MvpPresenter<ChatView, UserBinder> {
    void setSendNotificationOff(boolean isOff);

    /**
     * Takes both the feed and a specific resource, while requestPagePublicViewUrlForShare takes
     * only the page feed.
     */
    void fetchPublicViewUrlForShare(BinderFeed page, BinderResource resource);

    void updateDescription(String value);

    void clearUnreadMessages();

    /**
     * Called when add button in chat page is clicked
     */
    boolean handleAddButtonClick();

    /**
     * Called when share a binder resource
     */
    boolean handleShareResource(String type, String id, String shareUrl);

    /**
     * Takes the error code and message of a failed share, the counterpart of handleShareResource.
     */
    boolean handleShareResourceFailed(int errorCode, String errorMessage);

    boolean handleUserProfile(BinderMember member);

    boolean canWrite();

    void setCopiedFeed(BinderFeed feed);

    void setCopiedPages(List<BinderPage> pages);

    void setForwardTodo(BinderTodo item);

    void sendVoiceMessage(BinderFeed feed, String filePath, long duration, String comment);

    void cancelUploading(@NonNull BinderFeed feed);

    void deletePageFeed(BinderFeed page);

    /**
     * The boolean tells the implementation whether to also delete the chat file associated with
     * the feed.
     */
    void deleteFeed(@NonNull BinderFeed feed, boolean isDeleteSKPChatFile);

    void createCommentOffline(String title, String reference, long duration, String filePath);

    void createBinderTodoWithMessage(String target);

    void createTodo(String title, String description);

    void addToDoWithFeedResource(BinderFeed feed, String title);

    void requestPagePublicViewUrlForShare(BinderFeed page);

    void startScheduledMeet(UserBinder binder);

    void joinMeet(UserBinder binder);

    void createVoiceMessageFeed(String filePath);

    void requestBinderEmailAddress();

    void sendTypeIndication();

    void setFavorite(@NonNull BinderFeed feed, boolean isFavorite);

    void uploadOpenInFiles(UserBinder binder);

    void createUrlFile(String id, BinderFolder folder, String url);

    /**
     * Overload for a single resource, identified by a type string.
     */
    void requestDownloadUrl(String type, BinderResource resource);

    /**
     * Overload for a list of pages in the binder with the given id. isFeed tells the
     * implementation whether the request comes from a feed.
     */
    void requestDownloadUrl(String binderId, List<BinderPage> pages, boolean isFeed);
}
