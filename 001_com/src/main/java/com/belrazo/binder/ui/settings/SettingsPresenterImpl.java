/*
 * Presenter for the settings screen that ties a SettingsView to the profile interactor singleton.
 * initialize must run before onViewCreate, because onViewCreate uses mInteractor without checking
 * it. onViewCreate fills the view with the user info, the org type and the stored auto-join-audio
 * flag, then registers for profile callbacks. onViewDestroy undoes both steps. Profile callbacks
 * and async results can arrive after the view is gone, so each one checks mView before touching
 * it. Logout is refused while a live meet runs; on success the profile singleton is released.
 */
package com.belrazo.binder.ui.settings;

import android.text.TextUtils;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.meet.LiveMeetManager;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsPresenterImpl implements MyProfileInteractor.OnMyProfileCallback, SettingsPresenter {
    private static final Logger logger = LoggerFactory.getLogger(SettingsPresenterImpl.class);

    /**
     * Set by onViewCreate and cleared by onViewDestroy; null means there is no screen to update,
     * so UI work is skipped.
     */
    private SettingsView mView;
    /**
     * Set in initialize and nulled in cleanup; onViewCreate and the profile callbacks dereference
     * it without a check.
     */
    private MyProfileInteractor mInteractor;

    @Override
    public void initialize(Void data) {
        mInteractor = MyProfileInteractorImpl.getInstance();
    }

    @Override
    public void onViewCreate(SettingsView view) {
        mView = view;
        // Rejecting null here stops the callback registration below from happening without a view
        // to receive it.
        if (mView == null) {
            throw new IllegalStateException("mView must not be null");
        }
        mView.showUserInfo(mInteractor.getCurrentUser());
        mView.setAccountType(MyProfileInteractorImpl.getInstance().getOrgType());
        // Reads the stored "join_audio_auto" flag, which is false when it has never been written.
        boolean auto = GlobalSettings.read("join_audio_auto", false);
        mView.setAutoJoinAudioEnabled(auto);
        // Registering last means no profile callback reaches the view before it is filled;
        // onViewDestroy must remove this registration to keep the pair balanced.
        mInteractor.addMyProfileCallback(this);
    }

    @Override
    public void onViewDestroy() {
        // The view is cleared first, so a callback that arrives before unregistering finishes
        // falls through the null checks.
        mView = null;
        mInteractor.removeMyProfileCallback(this);
    }

    @Override
    public void onProfileUpdated() {
        if (mView != null) {
            mView.showUserInfo(mInteractor.getCurrentUser());
        }
    }

    @Override
    public void onEmailVerified() {
        if (mView != null) {
            mView.removeEmailVerifyLayout();
        }
    }

    @Override
    public void onUserOrgUpdated() {
        if (mView != null) {
            mView.setAccountType(MyProfileInteractorImpl.getInstance().getOrgType());
        }
    }

    @Override
    public void cleanup() {
        // After this, updateUserAvatar, resendConfirmation and logout throw IllegalStateException,
        // and updateUserEmailAndResendConfirmation returns without doing anything.
        mInteractor = null;
    }

    @Override
    public void updateUserAvatar(String path, String path2x, String path4x) {
        if (mInteractor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }
        // No callback is passed, so the avatar is refreshed at once from the current user instead
        // of when the update completes.
        mInteractor.updateUserProfilePicture(path, path2x, path4x, null);
        if (mView != null) {
            mView.updateAvatarView(mInteractor.getCurrentUser());
        }
    }

    @Override
    public void resendConfirmation() {
        if (mView == null) {
            throw new IllegalStateException("mView must not be null");
        }
        if (mInteractor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }
        String email = mInteractor.getCurrentUser().getEmail();
        // A null or empty email prompts the user and sends no request.
        if (StringUtils.isEmpty(email)) {
            mView.promptEmailEmpty();
            return;
        }

        // On completion, handleResendSuccess checks mView again, because the view may have been
        // destroyed while the request ran.
        mInteractor.resendEmailConfirmation(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                handleResendSuccess(response);
            }

            @Override
            public void onError(int errorCode, String message) {

            }
        });
    }

    private void handleResendSuccess(Void result) {
        if (mView != null) {
            mView.onResendEmailSuccess();
        }
    }

    @Override
    public void updateUserEmailAndResendConfirmation(String email) {
        if (mInteractor == null) {
            return;
        }
        // A null or empty email sends nothing and gives no feedback.
        if (!TextUtils.isEmpty(email)) {
            mInteractor.updateUserEmail(email, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    handleEmailUpdateSuccess(response);
                }

                @Override
                public void onError(int errorCode, String message) {
                }
            });
        }
    }

    /**
     * After a successful email change, a confirmation is resent to the new address; if the view is
     * gone by then, it is still resent, only without reporting back to a view.
     */
    private void handleEmailUpdateSuccess(Void result) {
        if (mView != null) {
            resendConfirmation();
        } else if (mInteractor != null) {
            mInteractor.resendEmailConfirmation(null);
        }
    }


    @Override
    public void logout() {
        // The meet check runs before the view check, so when a meet is in progress this returns
        // quietly even if no view is bound.
        if (LiveMeetManager.isMeetInProgress()) {
            if (mView != null) {
                mView.showMeetInProgressAlert();
            }
            return;
        }

        if (mView == null) {
            throw new IllegalStateException("mView must not be null");
        }

        // Progress is shown before the request; both the success handler and the error handler
        // hide it when a view is still bound.
        mView.showProgress();

        if (mInteractor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }

        mInteractor.logout(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                handleLogoutSuccess(result);
            }

            @Override
            public void onError(int errorCode, String message) {
                handleLogoutError(errorCode, message);
            }
        });
    }

    private void handleLogoutSuccess(Void result) {
        logger.info("logout completed, mView = {}", mView);
        if (mView != null) {
            mView.hideProgress();
            mView.showLoginView();
        }
        // Runs whether or not a view is still bound, so the profile state is dropped after every
        // successful logout.
        MyProfileInteractorImpl.getInstance().release();
    }

    private void handleLogoutError(int errorCode, String message) {
        // On failure only the progress is hidden, and the user stays on the settings screen.
        logger.error("logout error with errorCode = {}, message = {}", errorCode, message);
        if (null != mView) {
            mView.hideProgress();
        }
    }
}
