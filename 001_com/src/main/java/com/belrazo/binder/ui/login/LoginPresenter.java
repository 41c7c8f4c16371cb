/*
 * Contract for the login view's presenter: email and password login, plus token-based login
 * through the four partner providers named by the methods.
 */
package com.belrazo.binder.ui.login;

import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Login entry points shared by the login and sign-up screens and by partner login providers.
 */
public interface LoginPresenter extends MvpPresenter<LoginView, Void> {
    void login(String email, String password);

    void loginWithFacebook(String token);

    void loginUserWithGoogle(String token);

    void loginWithQQ(String openId, String token, String appId);

    void loginWithWeibo(String uid, String token);
}
