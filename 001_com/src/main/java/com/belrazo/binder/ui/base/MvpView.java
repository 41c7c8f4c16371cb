package com.belrazo.binder.ui.base;

/**
 * <p>
 * View that is used in the model-view-presenter (mvp) architecture.
 */
public interface MvpView {
    /**
     * Operations that presenters call on their views.
     */
    void showProgress();

    void hideProgress();

    void showError(String errorMsg);
}
