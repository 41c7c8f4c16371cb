/*
 * View contract: shows the current user's details and closes after saving.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MvpView;

public interface EditProfileView extends MvpView {

    public void showCurrentUserInfo(UserObject user);

    public void onClose();
}
