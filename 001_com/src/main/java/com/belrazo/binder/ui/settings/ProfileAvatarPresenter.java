/*
 * Presenter contract for the avatar screen: store a new three-size picture, or reset it.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.ui.base.MvpPresenter;

public interface ProfileAvatarPresenter extends MvpPresenter<ProfileAvatarView, Void> {

    void updateUserAvatar(String picture1x, String picture2x, String picture4x);

    void resetPhoto();
}
