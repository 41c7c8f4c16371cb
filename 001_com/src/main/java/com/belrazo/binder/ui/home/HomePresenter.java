/*
 * Contract for the home screen presenter. It defines the tab numbers used by openTab, plus logout,
 * opening a binder by id, starting a private chat, creating a binder and starting an ad hoc
 * meeting.
 */
package com.belrazo.binder.ui.home;

import android.content.Intent;
import android.os.Bundle;

import com.belrazo.binder.ui.base.MvpPresenter;

import java.util.List;

public interface HomePresenter extends MvpPresenter<HomeView, Void> {

    /**
     * TAB_INVALID (-1) falls outside the 1 to 6 range of real tabs. TAB_TODO is defined but is not
     * among the tabs DefaultMainTabsProvider adds.
     */
    static final int TAB_INVALID = -1;
    static final int TAB_HOME = 1;
    static final int TAB_TODO = 2;
    static final int TAB_CATEGORIES = 3;
    static final int TAB_MEET = 4;
    static final int TAB_SETTINGS = 5;
    static final int TAB_CONTACTS = 6;

    public void logout();

    public void logoutConfirmed();

    public void openTab(int tab);

    public void loadUserBinder(String binderId, Bundle extras);

    public void startPrivateChat(Intent creationData);

    public void createBinder(Bundle params);

    public void startAdhocMeet(List<String> userIds);
}
