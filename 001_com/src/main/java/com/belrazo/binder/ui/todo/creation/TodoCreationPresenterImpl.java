package com.belrazo.binder.ui.todo.creation;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenterBase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Presenter class for todo creation view.
 */
public class TodoCreationPresenterImpl extends MvpPresenterBase<TodoCreationView, UserBinder> implements TodoCreationPresenter {
    private static final Logger logger = LoggerFactory.getLogger(TodoCreationPresenterImpl.class);

    private BinderTodoListInteractor interactor;
    private UserBinder binder;

    /**
     * Package-private and overridable, so a subclass in this package can supply a different
     * interactor; initialize calls it on every initialization.
     */
    BinderTodoListInteractor createInteractor() {
        return new BinderTodoListInteractorImpl();
    }

    @Override
    public void initialize(UserBinder data) {
        this.binder = data;
        interactor = createInteractor();
        interactor.init(binder.getInnerBinder(), null);
    }

    @Override
    public void cleanup() {
        super.cleanup();

        interactor = null;
    }

    @Override
    public void addTodo(String name) {
        logger.info("addTodo called with: name = {}", name);
        interactor.createTodo(name, null, new Interactor.Callback<BinderTodo>() {
            // This is reached only through onCompleted.
            public void onTodoCreated(BinderTodo response) {
                logger.info("onCompleted called with: response = {}", response);
                // The view reference is checked because it can be absent when the asynchronous
                // result arrives; in that case the input is left as it was.
                if (mView != null) {
                    mView.clearInputText();
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                logger.error("onError called with: errorCode = {}, message = {}", errCode, errMsg);
                showError(errMsg);
            }

            @Override
            public void onCompleted(BinderTodo o) {
                onTodoCreated(o);
            }
        });
    }
}
