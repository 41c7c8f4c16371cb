/*
 * Callbacks the home presenter uses to drive the screen: tab switching, logout confirmation and
 * the login screen, opening binders, chats and meets, and refreshing the avatar and unread badge.
 */
package com.belrazo.binder.ui.home;

import android.os.Bundle;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MvpView;

/**
 * The home screen as its presenter sees it.
 */
public interface HomeView extends MvpView {
    /**
     * Shows a tab; tabId is one of the HomePresenter TAB_* constants.
     */
    void setCurrentTab(int tabId, Bundle extras);

    void showLogoutConfirm();

    void showLoginView();

    /**
     * A binder can be opened by id alone, or with the UserBinder already loaded, as
     * HomePresenterImpl.loadUserBinder does.
     */
    void intentToOpenBinder(String binderId, Bundle extras);

    void intentToOpenBinder(UserBinder userBinder, Bundle extras);

    void startConversation(UserBinder userBinder);

    void openBinder(UserBinder userBinder);

    void navigateToMeet(String meetSessionKey);

    void showAvatar(UserObject user);

    /**
     * badge is the sum of the positive unread counts, and 0 when there are none.
     */
    void onBadgeChanged(int badge);
}
