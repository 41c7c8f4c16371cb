/*
 * Callbacks a feedback screen receives when sending succeeds, or fails with a code and message.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.ui.base.MvpView;

public interface SendFeedbackView extends MvpView {
    void onSendFeedbackSuccess();
    void onSendFeedbackFailed(int errorCode, String errorMsg);
}
