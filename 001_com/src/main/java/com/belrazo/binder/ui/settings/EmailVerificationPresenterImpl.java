/*
 * Drives the email verification screen from the shared profile interactor. initialize must run
 * first to get that singleton. onViewCreate then registers for profile callbacks, shows the
 * current address and sends a silent resend. A profile callback reporting the email verified
 * closes the screen. onViewDestroy detaches the view and unregisters; after cleanup drops the
 * interactor, resendConfirmation and logout throw. Async callbacks check the view for null because
 * replies can arrive after it detaches.
 */
package com.belrazo.binder.ui.settings;

import android.text.TextUtils;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.meet.LiveMeetManager;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmailVerificationPresenterImpl implements MyProfileInteractor.OnMyProfileCallback, EmailVerificationPresenter {
    private static final Logger logger = LoggerFactory.getLogger(EmailVerificationPresenterImpl.class);

    /**
     * Null whenever no view is attached, so every callback checks it before use.
     */
    private EmailVerificationView view;
    private MyProfileInteractor interactor;

    @Override
    public void initialize(Void data) {
        interactor = MyProfileInteractorImpl.getInstance();

    }

    @Override
    public void onViewCreate(EmailVerificationView view) {
        this.view = view;
        if (this.view == null)
            throw new IllegalStateException("mView must not be null");
        // Registering is what lets onEmailVerified reach this presenter; onViewDestroy undoes it.
        interactor.addMyProfileCallback(this);
        if (this.view != null) {
            this.view.setEmail(interactor.getCurrentUser().getEmail());
        }
        // False keeps the automatic first send free of progress and result messages.
        resendConfirmation(false);
    }

    @Override
    public void onViewDestroy() {
        view = null;
        interactor.removeMyProfileCallback(this);
    }

    @Override
    public void cleanup() {
        interactor = null;

    }

    /**
     * Throws if no view is attached or after cleanup. Returns without a request when the current
     * user's email is null or empty. isShowResult decides whether progress and the result reach
     * the view; with false, both success and error pass silently.
     */
    @Override
    public void resendConfirmation(final boolean isShowResult) {
        if (view == null)
            throw new IllegalStateException("mView must not be null");

        if (interactor == null)
            throw new IllegalStateException("mInteractor must not be null");

        String email = interactor.getCurrentUser().getEmail();
        if (StringUtils.isEmpty(email)) {
            return;
        }
        if (view != null && isShowResult)
            view.showProgress();

        interactor.resendEmailConfirmation(new Interactor.Callback<Void>() {

            @Override
            public void onCompleted(Void response) {
                if (view != null && isShowResult) {
                    view.hideProgress();
                    view.onResendEmailSuccess();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (view != null && isShowResult) {
                    view.hideProgress();
                    view.onResendEmailFailed();
                }
            }
        });
    }

    /**
     * A meeting in progress blocks logout with an alert, and this check runs before the view null
     * check. On success the view switches to login and the profile interactor singleton is
     * released. On error only the progress indicator is cleared.
     */
    @Override
    public void logout() {
        if (LiveMeetManager.isMeetInProgress()) {
            if (view != null)
                view.showMeetInProgressAlert();
            return;
        }
        if (view == null)
            throw new IllegalStateException("mView must not be null");

        view.showProgress();

        if (interactor == null)
            throw new IllegalStateException("mInteractor must not be null");

        interactor.logout(new Interactor.Callback<Void>() {

            @Override
            public void onCompleted(Void response) {
                logger.info("logout completed, mView = {}", view);
                if (view != null) {
                    view.hideProgress();
                    view.showLoginView();
                }
                // This runs whether or not a view is still attached, so the singleton is released
                // even if the screen has gone.
                MyProfileInteractorImpl.getInstance().release();
            }

            @Override
            public void onError(int errorCode, String message) {
                logger.error("logout error with errorCode = {}, message = {}", errorCode, message);
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    public void onProfileUpdated() {

    }

    /**
     * Closing here leads on to the avatar screen in sign-up mode, through the fragment's onClose.
     */
    public void onEmailVerified() {
        if (view != null) {
            view.onClose();
        }
    }

    public void onUserOrgUpdated() {

    }

    /**
     * Empty input and a missing interactor both return without a request. Only a successful update
     * changes the shown address; on failure it stays unchanged.
     */
    @Override
    public void changeEmail(final String newEmail) {
        if (TextUtils.isEmpty(newEmail))
            return;
        if (this.interactor != null) {
            this.interactor.updateUserEmail(newEmail, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    if (view != null) {
                        view.setEmail(newEmail);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {

                }
            });
        }
    }
}
