/*
 * Sign-up screen contract adding a text error display and a navigation variant flagged for
 * sign-up.
 */
package com.belrazo.binder.ui.login;

public interface SignUpView extends LoginView {
    void showSignUpError(String errorMessage);
    void navigateToMain(boolean isFromSignUp);
}
