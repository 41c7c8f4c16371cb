/*
 * Callbacks the email verification presenter uses to update the screen, show alerts, go to login
 * and close it.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.ui.base.MvpView;

public interface EmailVerificationView extends MvpView {
    void showLoginView();

    void showMeetInProgressAlert();

    void onResendEmailSuccess();

    void onResendEmailFailed();

    void onClose();

    void setEmail(String email);
}
