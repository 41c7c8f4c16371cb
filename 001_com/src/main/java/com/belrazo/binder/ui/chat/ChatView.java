/*
 * Defines the callbacks a chat presenter uses to drive the chat screen. They cover incremental
 * list changes or full replacement, typing and member updates, and success and failure pairs for
 * public view URLs, copied resources and download URLs.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * View API for the chat screen
 */
public interface ChatView extends MvpView {

    void navigateToMeet(String meetId);

    void updateTypingIndicator(BinderMember member, long timeStamp);

    /**
     * The three notifyItems* methods report granular changes for the given feeds.
     * notifyListDataChanged and setListItems are the full-refresh alternatives.
     */
    void notifyItemsAdded(List<BinderFeed> items);

    void notifyItemsUpdated(List<BinderFeed> items);

    void notifyItemsDeleted(List<BinderFeed> items);

    void notifyListDataChanged();

    void refreshBinderMembers(List<BinderMember> members);

    void showBinderEmail(String emailUpLoadAddress);

    void onPageRequestPublicViewUrlSuccess(BinderFeed page, String url, String shortUrl, String msg);

    void onPageRequestPublicViewUrlFailed(int errorCode, String errorMessage);

    void setListItems(List<BinderFeed> items);

    void scrollToFeed(BinderFeed target);

    /**
     * Paired with removeLoadingFootView; each added loading footer needs a matching removal.
     */
    void addLoadingFootView();

    void removeLoadingFootView();

    /**
     * Called when page in binder is copied
     */
    void onCopyFeedResourceSuccess(final UserBinder binder, boolean shouldNavigate);

    void onCopyFeedResourceFailed();

    void startRecording(BinderFeed feed);

    void refreshSendChatUI(boolean enabled);

    void addPageButtonClicked();

    void updateListUI();

    /**
     * Success reports both the full url and shortUrl for the feed; the failure counterpart carries
     * an error code and message.
     */
    void onResourceRequestPublicViewUrlSuccess(final BinderFeed feed, final String url, String shortUrl, final String code);

    void onResourceRequestPublicViewUrlFailed(int errorCode, String errorMessage);

    /**
     * Both the download success and failure callbacks carry feedId, so the view can tell which
     * feed the request was for.
     */
    void onRequestDownloadUrlSuccess(String downloadUrl, String feedId);

    void onRequestDownloadUrlFailed(int errorCode, String feedId);
}
