/*
 * Connects the avatar screen to the shared profile interactor singleton. initialize fetches the
 * interactor and registers for profile callbacks, and cleanup removes that registration.
 * onViewCreate and onViewDestroy attach and detach the view, and profile updates refresh the
 * avatar only while a view is attached. Picture changes go to the interactor with no completion
 * callback, and the view is refreshed at once from the current user.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;

public class ProfileAvatarPresenterImpl implements MyProfileInteractor.OnMyProfileCallback, ProfileAvatarPresenter {

    private ProfileAvatarView view;
    private MyProfileInteractor interactor;

    @Override
    public void initialize(Void data) {
        interactor = MyProfileInteractorImpl.getInstance();
        interactor.addMyProfileCallback(this);
    }

    @Override
    public void onViewCreate(ProfileAvatarView v) {
        view = v;
        // The view is assigned before the check, so passing null throws and leaves no view
        // attached.
        if (view == null) {
            throw new IllegalStateException("mView must not be null");
        }

        // update me avatar
        view.updateAvatarView(interactor.getCurrentUser());
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void cleanup() {
        interactor.removeMyProfileCallback(this);
    }

    @Override
    public void onProfileUpdated() {
        if (view != null) {
            view.updateAvatarView(interactor.getCurrentUser());
        }
    }

    /**
     * Callbacks that do not concern the avatar are ignored.
     */
    @Override
    public void onEmailVerified() {

    }

    @Override
    public void onUserOrgUpdated() {

    }

    @Override
    public void resetPhoto() {
        if (view == null) {
            throw new IllegalStateException("mView must not be null");
        }
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }
        // A null callback means the outcome is not reported here; the view is cleared right away,
        // with the current user supplying initials.
        interactor.clearUserProfilePicture(null);

        view.clearAvatarView(interactor.getCurrentUser());
    }

    @Override
    public void updateUserAvatar(String picture1x, String picture2x, String picture4x) {
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }

        interactor.updateUserProfilePicture(picture1x, picture2x, picture4x, null);

        // The view may already be detached, so the refresh is skipped in that case.
        if (view != null) {
            view.updateAvatarView(interactor.getCurrentUser());
        }
    }
}
