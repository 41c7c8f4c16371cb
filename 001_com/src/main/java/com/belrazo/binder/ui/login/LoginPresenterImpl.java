/*
 * Drives the login screen: each login method shows progress on the view, forwards the credentials
 * or third-party token to a LoginInteractor, and when the interactor calls back hides progress and
 * either navigates to the main screen or shows an error code. The interactor is created in
 * initialize and dropped in cleanup, so a login call reaches the interactor only between those
 * two; outside that window it just shows progress. The view reference mView comes from
 * MvpPresenterBase and is read again inside each callback, so a view that is gone by then is
 * skipped.
 */
package com.belrazo.binder.ui.login;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LoginInteractor;
import com.belrazo.binder.model.interactor.LoginInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginPresenterImpl extends MvpPresenterBase<LoginView, Void> implements LoginPresenter {
    private static final Logger logger = LoggerFactory.getLogger(LoginPresenterImpl.class);
    /**
     * Null until initialize runs and again after cleanup; every login method checks it before use.
     */
    private LoginInteractor interactor;

    /**
     * Package-private factory so a subclass in the same package can supply another
     * LoginInteractor; each initialize call invokes it and replaces any earlier instance.
     */
    LoginInteractor createInteractor() {
        return new LoginInteractorImpl();
    }

    @Override
    public void initialize(Void data) {
        interactor = createInteractor();
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // Runs after the base cleanup; with the interactor gone, later login calls send no
        // request.
        interactor = null;
    }

    @Override
    public void login(String email, String password) {
        // Progress is shown before the request is started, and both callbacks below hide it again
        // whichever way the request ends.
        if (mView != null) {
            mView.showProgress();
        }

        if (interactor != null) {
            // Email and password are passed on exactly as given, with no checks in this presenter.
            interactor.loginWithEmail(email, password, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    logger.info("onCompleted()");
                    if (mView != null) {
                        mView.hideProgress();
                        mView.navigateToMain();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    // Only the numeric code reaches the view; the message text is logged and
                    // otherwise dropped.
                    logger.error("onError(), errorCode={}, message={}", errorCode, message);
                    if (mView != null) {
                        mView.hideProgress();
                        mView.showLoginError(errorCode);
                    }
                }
            });
        }
    }

    /**
     * Same flow as login, with the Facebook token handed to loginWithFacebookToken.
     */
    @Override
    public void loginWithFacebook(String token) {
        if (mView != null) {
            mView.showProgress();
        }

        if (interactor != null) {
            interactor.loginWithFacebookToken(token, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    logger.info("onCompleted()");
                    if (mView != null) {
                        mView.hideProgress();
                        mView.navigateToMain();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    logger.error("onError(), errorCode={}, message={}", errorCode, message);
                    if (mView != null) {
                        mView.hideProgress();
                        mView.showLoginError(errorCode);
                    }
                }
            });
        }
    }

    /**
     * Same flow as login, sending the Google token through loginWithGoogleToken.
     */
    @Override
    public void loginUserWithGoogle(String token) {
        if (mView != null) {
            mView.showProgress();
        }

        if (interactor != null) {
            interactor.loginWithGoogleToken(token, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    logger.info("onCompleted()");
                    if (mView != null) {
                        mView.hideProgress();
                        mView.navigateToMain();
                    }

                }

                @Override
                public void onError(int errorCode, String message) {
                    logger.error("onError(), errorCode={}, message={}", errorCode, message);
                    if (mView != null) {
                        mView.hideProgress();
                        mView.showLoginError(errorCode);
                    }
                }
            });
        }
    }

    /**
     * Same flow, passing the three QQ values through in the order openId, token, appId.
     */
    @Override
    public void loginWithQQ(String openId, String token, String appId) {
        if (mView != null) {
            mView.showProgress();
        }

        if (interactor != null) {
            interactor.loginWithQQ(openId, token, appId, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    logger.info("onCompleted()");
                    if (mView != null) {
                        mView.hideProgress();
                        mView.navigateToMain();
                    }

                }

                @Override
                public void onError(int errorCode, String message) {
                    logger.error("onError(), errorCode={}, message={}", errorCode, message);
                    if (mView != null) {
                        mView.hideProgress();
                        mView.showLoginError(errorCode);
                    }
                }
            });
        }
    }

    /**
     * Same flow for Weibo, passing uid then token.
     */
    @Override
    public void loginWithWeibo(String uid, String token) {
        if (mView != null) {
            mView.showProgress();
        }
        if (interactor != null) {
            interactor.loginWithWeibo(uid, token, new Interactor.Callback<Void>() {

                @Override
                public void onCompleted(Void response) {
                    logger.info("onCompleted()");
                    if (mView != null) {
                        mView.hideProgress();
                        mView.navigateToMain();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    logger.error("onError(), errorCode={}, message={}", errorCode, message);
                    if (mView != null) {
                        mView.hideProgress();
                        mView.showLoginError(errorCode);
                    }
                }
            });
        }
    }
}
