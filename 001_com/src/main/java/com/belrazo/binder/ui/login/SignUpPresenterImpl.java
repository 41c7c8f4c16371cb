/*
 * Presenter for the sign-up screen that offers the same email and third-party login flows as the
 * login presenter plus account registration, all routed through a LoginInteractor with callbacks.
 * It keeps its own view reference rather than an inherited one: onViewCreate sets it, and cleanup
 * clears it along with the interactor. initialize must run before any request, since each method
 * skips the interactor call while it is null. A successful registration navigates with a sign-up
 * flag and a failed one shows the message text, while login failures show only an error code.
 */
package com.belrazo.binder.ui.login;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LoginInteractor;
import com.belrazo.binder.model.interactor.LoginInteractorImpl;

import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignUpPresenterImpl implements SignUpPresenter {
    private static final Logger logger = LoggerFactory.getLogger(SignUpPresenterImpl.class);
    /**
     * Set only through onViewCreate and cleared in cleanup; onViewDestroy leaves it in place.
     */
    private SignUpView view;
    /**
     * Created by initialize via createInteractor; null before that and after cleanup.
     */
    private LoginInteractor interactor;

    /**
     * Same flow as LoginPresenterImpl.login: show progress, call loginWithEmail, then hide
     * progress and either navigate or show the error code.
     */
    @Override
    public void login(String email, String password) {
        logger.debug("login()");

        if (view != null) {
            view.showProgress();
        }

        if (interactor != null) {
            interactor.loginWithEmail(email, password, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    logger.info("onCompleted()");
                    if (view != null) {
                        view.hideProgress();
                        view.navigateToMain();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    logger.info("onError(), errorCode={}, message={}", errorCode, message);
                    if (view != null) {
                        view.hideProgress();
                        view.showLoginError(errorCode);
                    }
                }
            });
        }
    }

    /**
     * Facebook token login with the same progress and callback handling.
     */
    @Override
    public void loginWithFacebook(String token) {
        logger.info("loginWithFacebook()");

        if (view != null) {
            view.showProgress();
        }

        if (interactor != null) {
            interactor.loginWithFacebookToken(token, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    logger.info("onCompleted()");
                    if (view != null) {
                        view.hideProgress();
                        view.navigateToMain();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    logger.info("onError(), errorCode={}, message={}", errorCode, message);
                    if (view != null) {
                        view.hideProgress();
                        view.showLoginError(errorCode);
                    }
                }
            });
        }
    }

    /**
     * Google token login; the end line is logged once the request has been handed to the
     * interactor, which may be before either callback runs.
     */
    @Override
    public void loginUserWithGoogle(String token) {
        logger.info("loginUserWithGoogle() begin");
        if (view != null) {
            view.showProgress();
        }

        if (interactor != null) {
            interactor.loginWithGoogleToken(token, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    logger.info("onCompleted()");
                    if (view != null) {
                        view.hideProgress();
                        view.navigateToMain();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    logger.error("onError(), errorCode={}, message={}", errorCode, message);
                    if (view != null) {
                        view.hideProgress();
                        view.showLoginError(errorCode);
                    }
                }
            });
        }
        logger.info("loginUserWithGoogle() end");
    }

    /**
     * QQ login, forwarding openId, token and appId in that order.
     */
    @Override
    public void loginWithQQ(String openId, String token, String appId) {
        if (view != null) {
            view.showProgress();
        }

        if (interactor != null) {
            interactor.loginWithQQ(openId, token, appId, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    logger.info("onCompleted()");
                    if (view != null) {
                        view.hideProgress();
                        view.navigateToMain();
                    }

                }

                @Override
                public void onError(int errorCode, String message) {
                    logger.error("onError(), errorCode={}, message={}", errorCode, message);
                    if (view != null) {
                        view.hideProgress();
                        view.showLoginError(errorCode);
                    }
                }
            });
        }
    }

    /**
     * Weibo login, forwarding uid then token.
     */
    @Override
    public void loginWithWeibo(String uid, String token) {
        if (view != null) {
            view.showProgress();
        }
        if (interactor != null) {
            interactor.loginWithWeibo(uid, token, new Interactor.Callback<Void>() {

                @Override
                public void onCompleted(Void response) {
                    logger.info("onCompleted()");
                    if (view != null) {
                        view.hideProgress();
                        view.navigateToMain();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    logger.error("onError(), errorCode={}, message={}", errorCode, message);
                    if (view != null) {
                        view.hideProgress();
                        view.showLoginError(errorCode);
                    }
                }
            });
        }
    }

    /**
     * Registers an account: reads the device's default time zone ID, sends it with the form fields
     * to interactor.register, and reports the result to the view.
     */
    @Override
    public void signUp(String email, String firstName, String lastName, String password) {
        logger.debug("signUp()");

        // Unlike the login methods, progress is shown only when a request will actually be sent,
        // so a missing interactor leaves the view untouched.
        if (interactor != null) {
            if (view != null) {
                view.showProgress();
            }

            // Stays null if no default time zone is found; otherwise it holds an ID such as
            // "Europe/Paris" from TimeZone.getID.
            String timezone = null;
            TimeZone tz = TimeZone.getDefault();
            if (tz != null) {
                timezone = tz.getID();
            }

            interactor.register(email, firstName, lastName, password, timezone, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    if (view != null) {
                        view.hideProgress();
                        // The true flag tells the view that this navigation follows a
                        // registration; SignupFragment records it before opening the timeline.
                        view.navigateToMain(true);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    logger.error("onError(), errorCode={}, message={}", errorCode, message);
                    if (view != null) {
                        view.hideProgress();
                        // Sign-up errors show the message text rather than the code, so the view
                        // displays whatever text the interactor supplied.
                        view.showSignUpError(message);
                    }
                }
            });
        }
    }

    @Override
    public void initialize(Void data) {
        // Replaces any existing interactor; the data argument is unused.
        interactor = createInteractor();
    }

    /**
     * Package-private so a subclass in the same package can return a different LoginInteractor.
     */
    LoginInteractor createInteractor() {
        return new LoginInteractorImpl();
    }

    @Override
    public void onViewCreate(LoginView loginView) {
        // The cast requires the attached view to implement SignUpView; a plain LoginView throws
        // ClassCastException here.
        view = (SignUpView) loginView;
    }

    @Override
    public void onViewDestroy() {

    }

    @Override
    public void cleanup() {
        // After this, any callback that still fires finds a null view and does nothing, and new
        // requests are skipped.
        view = null;
        if (interactor != null) {
            interactor = null;
        }
    }
}
