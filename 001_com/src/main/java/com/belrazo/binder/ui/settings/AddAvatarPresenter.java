/*
 * Presenter contract that takes the three avatar file paths for the current user.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.ui.base.MvpPresenter;

public interface AddAvatarPresenter extends MvpPresenter<AddAvatarView, Void> {

    void updateUserAvatar(String orignialPath, String path2x, String pathPath4x);
}
