/*
 * Presenter contract for editing the profile and checking organization membership.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.UserProfileVO;

public interface EditProfilePresenter extends MvpPresenter<EditProfileView, Void> {

    public void save(UserProfileVO profile);

    boolean isOrgMember();
}
