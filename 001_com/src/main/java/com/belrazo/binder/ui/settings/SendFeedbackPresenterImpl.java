/*
 * Forwards feedback to the profile interactor singleton and reports the outcome to the attached
 * view. initialize and cleanup do nothing; only onViewCreate and onViewDestroy set and clear the
 * view reference.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;

public class SendFeedbackPresenterImpl implements SendFeedbackPresenter {

    private SendFeedbackView view;

    @Override
    public void initialize(Void data) {

    }

    @Override
    public void cleanup() {

    }

    @Override
    public void onViewCreate(SendFeedbackView v) {
        view = v;
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void sendFeedback(String subject, String message) {
        MyProfileInteractorImpl.getInstance().sendFeedback(subject, message, new Interactor.Callback<Void>() {

            @Override
            public void onCompleted(Void response) {
                // A result that arrives after the view was detached is dropped, on success as well
                // as on error.
                if (view != null) {
                    view.onSendFeedbackSuccess();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (view != null) {
                    view.onSendFeedbackFailed(errorCode, errorMsg);
                }
            }
        });
    }

}
