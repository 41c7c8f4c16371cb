/*
 * Presenter for the binder chooser. initialize registers it on the event bus and creates the
 * interactor, so it must run before loadBinders or createBinder. Results and errors from the
 * interactor go back to the attached view. A selection is posted on the bus as an ActionEvent.
 * cleanup releases the interactor and unregisters from the bus.
 */
package com.belrazo.binder.ui.chooser.binder;

import android.os.Bundle;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelectBinderPresenterImpl extends MvpPresenterBase<SelectBinderView, Void> implements SelectBinderPresenter {

    private Logger logger = LoggerFactory.getLogger(SelectBinderPresenterImpl.class);

    private UserBindersInteractor interactor;

    /**
     * Package-private factory called by initialize.
     */
    UserBindersInteractor createInteractor() {
        return new UserBindersInteractorImpl();
    }

    @Override
    public void initialize(Void data) {
        BusProvider.getInstance().register(this);
        interactor = createInteractor();
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
        // Unregisters from the same BusProvider instance that initialize registered with.
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onViewCreate(SelectBinderView view) {
        super.onViewCreate(view);
        // Progress is shown before the load, and both callbacks hide it.
        mView.showProgress();
        loadBinders();
    }

    @Override
    public void loadBinders() {
        interactor.retrieveBinders(true, new Interactor.Callback<Collection<UserBinder>>() {
            @Override
            public void onCompleted(Collection<UserBinder> userBinders) {
                mView.hideProgress();
                mView.updateBinders(userBinders);
            }

            @Override
            public void onError(int errorCode, String message) {
                // On failure the list stays as it was; only the progress indicator goes away.
                logger.error("Error when retrieveBinders: errorCode = {}, message = {}", errorCode, message);
                mView.hideProgress();
            }
        });
    }

    @Override
    public void onBoardSelected(UserBinder binder, Bundle args) {
        // Bundle.getInt returns 0 when action_id is absent. The whole args bundle travels as the
        // event's tag.
        ActionEvent actionEvent = new ActionEvent(binder, args.getInt("action_id"));
        actionEvent.setTag(args);
        BusProvider.getInstance().post(actionEvent);
    }

    @Override
    public void createBinder(String topic) {
        // Uses the presenter's own showProgress and hideProgress, not mView's as loadBinders does.
        showProgress();
        interactor.createBinder(topic, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder userBinder) {
                logger.info("onCompleted called with: response = {}", userBinder);
                hideProgress();
                mView.onNewBinderCreateSuccess(userBinder);
            }

            @Override
            public void onError(int errorCode, String message) {
                logger.error("onError called with: errorCode = {}, message = {}", errorCode, message);
                hideProgress();
                // The error code and message are passed to the view unchanged.
                mView.onNewBinderCreateFailed(errorCode, message);
            }
        });
    }
}
