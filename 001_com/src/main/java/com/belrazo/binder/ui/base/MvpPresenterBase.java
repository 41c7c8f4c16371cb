/*
 * Base presenter that holds the current view between onViewCreate and onViewDestroy or cleanup,
 * and forwards progress and error calls only while that view is set. It also builds Interactor
 * callbacks that hide progress when a request ends and show the message when it fails.
 */
package com.belrazo.binder.ui.base;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.app.ApplicationDelegate;

import org.slf4j.Logger;

/**
 * <p>
 * Provide the basic class for a presenter.
 */
public abstract class MvpPresenterBase<T extends MvpView, V> implements MvpPresenter<T, V> {
    /**
     * Null before onViewCreate and after onViewDestroy or cleanup. Every helper checks it, so
     * results that arrive without a view are dropped.
     */
    protected T mView;

    protected void showProgress() {
        if (mView != null)
            mView.showProgress();
    }

    protected void hideProgress() {
        if (mView != null)
            mView.hideProgress();
    }

    protected void showError(String errorMsg) {
        if (mView != null)
            mView.showError(errorMsg);
    }

    /**
     * Resolves the string resource through ApplicationDelegate before showing it.
     */
    protected void showError(int strResId) {
        if (mView != null)
            mView.showError(ApplicationDelegate.getString(strResId));
    }

    /**
     * The type argument only fixes M. isOnline defaults to true.
     */
    protected <M> Interactor.Callback<M> getCallbackWithHideProgressOnly(Class<M> type, final Logger logger) {
        return getCallbackWithHideProgressOnly(type, logger, true);
    }

    protected <M> Interactor.Callback<M> getCallbackWithHideProgressOnly(Class<M> type, final Logger logger, final boolean isOnline) {
        return new Interactor.Callback<M>() {
            @Override
            public void onCompleted(M response) {
                logger.info("onCompleted called with: response = {}", response);
                // With isOnline false the progress indicator is left alone, but onError still
                // shows the message.
                if (isOnline) {
                    hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                logger.error("onError called with: errorCode = {}, message = {}", errorCode, message);
                if (isOnline) {
                    hideProgress();
                }
                showError(message);
            }
        };
    }

    /**
     * Same callbacks as the slf4j versions above, but they log through com.belrazo.log.Logger.
     */
    protected <M> Interactor.Callback<M> getCallbackWithHideProgressOnly(Class<M> type, final com.belrazo.log.Logger logger) {
        return getCallbackWithHideProgressOnly(type, logger, true);
    }

    protected <M> Interactor.Callback<M> getCallbackWithHideProgressOnly(Class<M> type, final com.belrazo.log.Logger logger, final boolean isOnline) {
        return new Interactor.Callback<M>() {
            @Override
            public void onCompleted(M response) {
                logger.info("onCompleted called with: response = {}", response);
                if (isOnline) {
                    hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                logger.error("onError called with: errorCode = {}, message = {}", errorCode, message);
                if (isOnline) {
                    hideProgress();
                }
                showError(message);
            }
        };
    }

    @Override
    public void onViewDestroy() {
        mView = null;
    }

    /**
     * The helpers do nothing until this has been called with a view.
     */
    @Override
    public void onViewCreate(T view) {
        mView = view;
    }

    @Override
    public void cleanup() {
        mView = null;
    }
}
