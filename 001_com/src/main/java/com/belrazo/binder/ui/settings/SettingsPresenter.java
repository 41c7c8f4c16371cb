package com.belrazo.binder.ui.settings;

import com.belrazo.binder.ui.base.MvpPresenter;

public interface SettingsPresenter extends MvpPresenter<SettingsView, Void> {
    /**
     * Takes three sizes of one cropped avatar, smallest first, as produced by the fragment before
     * upload.
     */
    void updateUserAvatar(String path1x, String path2x, String path4x);

    void resendConfirmation();

    void logout();
    /**
     * <p/>
     * Update user's email address and then send an email to let user to verify the email address.
     *
     * @param email
     */
    void updateUserEmailAndResendConfirmation(String email);
}
