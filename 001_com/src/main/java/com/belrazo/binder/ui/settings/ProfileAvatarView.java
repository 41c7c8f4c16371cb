package com.belrazo.binder.ui.settings;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MvpView;

/**
 * View side of the avatar screen. Both methods accept a null user.
 */
public interface ProfileAvatarView extends MvpView {
    /**
     * Update avatar image
     *
     * @param me
     */
    void updateAvatarView(UserObject me);

    /**
     * Clear avatar image
     *
     * @param me
     */
    void clearAvatarView(UserObject me);
}
