/*
 * Presenter for editing the current user's profile. initialize binds the profile interactor
 * singleton. onViewCreate attaches the view and fills it with the current user. save pushes the
 * first name, last name and phone number, plus the email when it changed, then closes the view.
 * onViewCreate and save throw IllegalStateException if initialize has not run first.
 */
package com.belrazo.binder.ui.settings;

import android.text.TextUtils;

import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.vo.UserProfileVO;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditProfilePresenterImpl implements EditProfilePresenter {
    private static final Logger logger = LoggerFactory.getLogger(EditProfilePresenterImpl.class);
    /**
     * The attached VIEW
     */
    private EditProfileView view;

    /**
     * The bind INTERACTOR
     */
    private MyProfileInteractor interactor;

    @Override
    public void initialize(Void data) {
        interactor = MyProfileInteractorImpl.getInstance();
    }

    @Override
    public void onViewCreate(EditProfileView view) {
        this.view = view;
        if (null == interactor) {
            throw new IllegalStateException("mInteractor must not be null");
        }
        if (null == this.view) {
            throw new IllegalStateException("mView must not be null");
        }

        this.view.showCurrentUserInfo(interactor.getCurrentUser());
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public void save(UserProfileVO profile) {
        if (null == interactor) {
            throw new IllegalStateException("mInteractor must not be null");
        }

        final String oldEmail = interactor.getCurrentUser().getEmail();
        if (!StringUtils.equals(oldEmail, profile.getEmail())
                && TextUtils.isEmpty(profile.getEmail())) {
            logger.warn("<email> must not be null!");
            return;
        }

        interactor.updateUserInfo(profile.getFirstName(), profile.getLastName(), profile.getPhoneNum(), null);
        // The email is sent in its own call and only when it differs from the stored one.
        if (!StringUtils.equals(oldEmail, profile.getEmail())) {
            interactor.updateUserEmail(profile.getEmail(), null);
        }
        if (view != null) {
            // The view closes right after the calls, which pass null callbacks, without waiting
            // for their results.
            view.onClose();
        }
    }

    @Override
    public void cleanup() {

    }

    @Override
    public boolean isOrgMember() {
        // Returns false before initialize has run.
        if (null != interactor) {
            return interactor.isOrgMember();
        }
        return false;
    }

}
