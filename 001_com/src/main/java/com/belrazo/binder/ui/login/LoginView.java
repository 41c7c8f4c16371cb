/*
 * Screen contract for login results: an error shown by code and two navigation targets.
 */
package com.belrazo.binder.ui.login;

import com.belrazo.binder.ui.base.MvpView;

public interface LoginView extends MvpView {
    void showLoginError(int errorCode);
    void navigateToMain();
    void navigateToEmailVerification();
}
