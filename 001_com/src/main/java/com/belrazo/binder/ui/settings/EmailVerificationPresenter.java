/*
 * Actions the email verification screen asks of its presenter: resend the confirmation, log out,
 * or change the address.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.ui.base.MvpPresenter;

public interface EmailVerificationPresenter extends MvpPresenter<EmailVerificationView, Void> {
    public void resendConfirmation(boolean isShowResult);
    public void logout();
    public void changeEmail(String newEmail);
}
