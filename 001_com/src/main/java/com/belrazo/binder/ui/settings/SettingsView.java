package com.belrazo.binder.ui.settings;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MvpView;

/**
 * MVP View Interface for SettingsFragment
 *
 */
public interface SettingsView extends MvpView {

    /**
     * Show user profile information of Setting screen
     *
     * @param user the user object to show
     */
    void showUserInfo(UserObject user);

    /**
     * User hasn't set email yet
     */
    void promptEmailEmpty();

    /**
     * Show login view after successfully logged out
     */
    void showLoginView();

    /**
     * Set account type.
     *
     * @param type the organization type of the current user
     */
    void setAccountType(String type);

    /**
     * Set the join audio auto enable status.
     * @param enable whether audio is joined automatically
     */
    void setAutoJoinAudioEnabled(boolean enable);

    /**
     * Update the avatar view of user profile of Setting screen
     *
     * @param user the user object to get new avatar
     */
    void updateAvatarView(UserObject user);

    /**
     * The user wants to logout while a meet is in progress.
     */
    void showMeetInProgressAlert();

    /**
     * Resend successfully
     */
    void onResendEmailSuccess();

    /**
     * Remove email verify layout
     */
    void removeEmailVerifyLayout();
}
