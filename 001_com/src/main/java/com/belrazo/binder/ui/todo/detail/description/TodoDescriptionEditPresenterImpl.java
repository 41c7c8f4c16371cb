/*
 * Saves a to-do's note through a profile interactor that initialize creates and binds to that
 * to-do, so updateNote needs initialize first and must come before cleanup. While the request
 * runs, progress is shown. Success closes the attached view, while failure shows the message and
 * leaves the editor open.
 */
package com.belrazo.binder.ui.todo.detail.description;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TodoDescriptionEditPresenterImpl extends MvpPresenterBase<TodoDescriptionEditView, BinderTodo> implements TodoDescriptionEditPresenter {
    private static final Logger logger = LoggerFactory.getLogger(TodoDescriptionEditPresenterImpl.class);

    private BinderTodo todo;
    private TodoProfileInteractor interactor;

    /**
     * The interactor comes from this package-private factory, which a subclass in this package can
     * override.
     */
    TodoProfileInteractor createInteractor() {
        return new TodoProfileInteractorImpl();
    }

    @Override
    public void initialize(BinderTodo todo) {
        this.todo = todo;
        interactor = createInteractor();
        interactor.init(this.todo, null);
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // The null check lets cleanup run twice, or before initialize, without error.
        if (null != interactor) {
            interactor.cleanup();
            interactor = null;
        }
    }

    @Override
    public void updateNote(String note) {
        logger.info("updateNote called with: note = {}", note);
        showProgress();
        interactor.updateNote(note, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                logger.info("onCompleted called with: response = {}", response);
                hideProgress();
                // The view may have been detached while the request was pending, so closing is
                // skipped then.
                if (mView != null) {
                    mView.closeView();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                logger.error("onError called with: errorCode = {}, message = {}", errorCode, message);
                hideProgress();
                // The view is not closed, so the edited text stays on screen.
                showError(message);
            }
        });
    }
}
