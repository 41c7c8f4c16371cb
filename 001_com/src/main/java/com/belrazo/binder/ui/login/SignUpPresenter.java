/*
 * Login presenter that can also register a new account by email.
 */
package com.belrazo.binder.ui.login;

public interface SignUpPresenter extends LoginPresenter {
    void signUp(String email, String firstName, String lastName, String password);
}
