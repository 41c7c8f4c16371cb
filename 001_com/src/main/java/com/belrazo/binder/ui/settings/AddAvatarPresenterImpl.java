/*
 * Presenter for the avatar screen. initialize fetches the profile interactor singleton,
 * onViewCreate attaches the view, and updateUserAvatar sends the 1x, 2x and 4x paths to the
 * interactor, then shows the 4x image in the view. onViewDestroy drops the view and cleanup drops
 * the interactor. After cleanup, updateUserAvatar throws IllegalStateException.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddAvatarPresenterImpl implements AddAvatarPresenter {
    private static final Logger logger = LoggerFactory.getLogger(AddAvatarPresenterImpl.class);
    /**
     * The attached VIEW
     */
    private AddAvatarView view;

    /**
     * The bind INTERACTOR
     */
    private MyProfileInteractor interactor;

    @Override
    public void initialize(Void data) {
        interactor = MyProfileInteractorImpl.getInstance();
    }

    @Override
    public void onViewCreate(AddAvatarView view) {
        // The view is stored before the null check, so a null argument is both stored and
        // rejected.
        this.view = view;
        if (null == this.view) {
            throw new IllegalStateException("mView must not be null");
        }
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public void cleanup() {
        this.interactor = null;
    }

    @Override
    public void updateUserAvatar(String orignialPath, String path2x, String path4x) {
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }

        // The last argument is null, so no result is awaited here and the view is updated right
        // after the call returns.
        interactor.updateUserProfilePicture(orignialPath, path2x, path4x, null);
        if (view != null) {
            view.updateAvatarView(path4x);
        }
    }
}
