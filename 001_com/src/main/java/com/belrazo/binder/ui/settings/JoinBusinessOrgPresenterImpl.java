/*
 * Handles an organization invitation through the profile interactor singleton taken in initialize.
 * Joining accepts the invitation only when the current user's email is verified; otherwise the
 * view opens email verification. Declining has no such check. Both actions show progress and close
 * the screen on success and on error alike. An empty org id is logged and ignored, and after
 * cleanup both actions do nothing.
 */
package com.belrazo.binder.ui.settings;

import android.text.TextUtils;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JoinBusinessOrgPresenterImpl implements JoinBusinessOrgPresenter {
    private static final Logger logger = LoggerFactory.getLogger(JoinBusinessOrgPresenterImpl.class);

    private JoinBusinessOrgView view;
    private MyProfileInteractor interactor;

    @Override
    public void initialize(Void data) {
        interactor = MyProfileInteractorImpl.getInstance();
    }

    @Override
    public void onViewCreate(JoinBusinessOrgView view) {
        this.view = view;
        // The check follows the assignment, so a null view is rejected before the presenter keeps
        // it.
        if (this.view == null)
            throw new IllegalStateException("mView must not be null");
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void cleanup() {
        interactor = null;
    }

    @Override
    public void joinNow(String orgId) {
        if (TextUtils.isEmpty(orgId)){
            logger.error("org id is empty.");
            return;
        }

        if (interactor != null) {
            // A user whose email is not verified cannot accept; the view opens verification
            // instead and sends no request.
            if (interactor.getCurrentUser().isEmailVerified()) {
                if (view != null) {
                    view.showProgress();
                }
                interactor.acceptOrgInvitation(orgId, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        if (view != null) {
                            view.hideProgress();
                            view.onClose();
                        }
                    }

                    // An error is handled like success: progress is hidden and the screen closes
                    // without reporting the failure.
                    @Override
                    public void onError(int errorCode, String message) {
                        if (view != null) {
                            view.hideProgress();
                            view.onClose();
                        }
                    }
                });

            } else if (view != null) {
                view.openEmailVerify();
            }
        }
    }

    @Override
    public void decline(String orgId) {
        // Same empty-id guard as joinNow, so a missing argument never reaches the interactor.
        if (TextUtils.isEmpty(orgId)){
            logger.error("org id is empty.");
            return;
        }

        if (interactor != null) {
            if (view != null) {
                view.showProgress();
            }
            interactor.declineOrgInvitation(orgId, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    if (view != null) {
                        view.hideProgress();
                        view.onClose();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (view != null) {
                        view.hideProgress();
                        view.onClose();
                    }
                }
            });
        }
    }

}
