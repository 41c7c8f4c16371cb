package com.belrazo.binder.ui.settings;

import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Presenter for the feedback screen, taking no initial data.
 */
public interface SendFeedbackPresenter extends MvpPresenter<SendFeedbackView, Void> {
    /**
     * Send feedback
     *
     * @param subject
     * @param message
     */
    void sendFeedback(String subject, String message);
}
