/*
 * Drives the user's to-do list. initialize creates the list interactor, and onViewCreate then
 * initializes it and loads the list with progress shown, so initialize must come first. A reorder
 * moves the to-do and then reloads the list. Completing and flagging each build a profile
 * interactor for that one to-do, whose callback only hides progress. Opening a to-do and closing
 * its detail post ActionEvents on the bus, and closing also reloads the list.
 */
package com.belrazo.binder.ui.todo.list;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyTodoListInteractor;
import com.belrazo.binder.model.interactor.MyTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyTodoListPresenterImpl extends MvpPresenterBase<TodoListView, UserBinder> implements TodoListPresenter {
    private static final Logger logger = LoggerFactory.getLogger(MyTodoListPresenterImpl.class);

    /**
     * This is package-private and set to null by cleanup.
     */
    MyTodoListInteractor interactor;

    TodoProfileInteractor createTodoProfileInteractor() {
        return new TodoProfileInteractorImpl();
    }

    /**
     * Both factories are package-private so that a subclass in this package can supply other
     * interactors.
     */
    MyTodoListInteractor createMyTodoListInteractor() {
        return new MyTodoListInteractorImpl();
    }

    @Override
    public void initialize(UserBinder model) {
        interactor = createMyTodoListInteractor();
    }

    private void loadTodoList() {
        showProgress();
        // The list from the interactor is handed to the view unchanged, and only if a view is
        // still attached.
        interactor.retrieveTodoList(new Interactor.Callback<List<BinderTodo>>() {
            @Override
            public void onCompleted(List<BinderTodo> response) {
                logger.info("onCompleted called with: response = {}", response);
                hideProgress();
                if (mView != null) {
                    mView.showTodoList(response);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                logger.error("onError called with: errorCode = {}, message = {}", errorCode, message);
                hideProgress();
                showError(message);
            }
        });
    }

    @Override
    public void onViewCreate(TodoListView view) {
        super.onViewCreate(view);
        // This uses the interactor created in initialize, so calling it before initialize or after
        // cleanup fails with a null reference.
        interactor.init();
        loadTodoList();
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // Only the reference is dropped, so a later onViewCreate needs initialize to run again.
        if (null != interactor) {
            interactor = null;
        }
    }

    @Override
    public void reorderTodo(BinderTodo movedTodo, BinderTodo followedTodo) {
        logger.info("reorderTodo called with: movedTodo = {}, followedTodo = {}", movedTodo, followedTodo);
        // The order is kept in the moved to-do's binder; the list is reloaded to show it, as this
        // list has no subscription that would bring the change.
        new BinderTodoListInteractorImpl().moveTodo(movedTodo, followedTodo, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                loadTodoList();
            }

            @Override
            public void onError(int errorCode, String message) {
                // A failed move is only logged: no error is shown and the list is not reloaded, so
                // the old order stays on screen.
                logger.error("onError called with: errorCode = {}, message = {}", errorCode, message);
            }
        });
    }

    @Override
    public void completeTodo(BinderTodo binderTodo, boolean completed) {
        logger.info("completeTodo called with: binderTodo = {}, isCompleted = {}", binderTodo, completed);
        // Progress goes straight to the view, and only when one is attached.
        if (null != mView) {
            mView.showProgress();
        }
        // Each call gets a fresh interactor bound to this one to-do, and this local shadows the
        // list interactor field.
        TodoProfileInteractor interactor = createTodoProfileInteractor();
        interactor.init(binderTodo, null);
        // The callback only hides progress, so the list is not reloaded after the change.
        interactor.markCompleted(completed, getCallbackWithHideProgressOnly(Void.class, logger));
    }

    @Override
    public void flagTodo(BinderTodo binderTodo, boolean isFlag) {
        logger.info("flagTodo called with: binderTodo = {}, isFlag = {}", binderTodo, isFlag);
        if (null != mView) {
            mView.showProgress();
        }
        TodoProfileInteractor interactor = createTodoProfileInteractor();
        interactor.init(binderTodo, null);
        interactor.markFlagged(isFlag, getCallbackWithHideProgressOnly(Void.class, logger));

    }

    @Override
    public void onTodoClicked(BinderTodo todo) {
        // The tag carries the clicked to-do to whatever handles the event.
        ActionEvent event = new ActionEvent(ActionEvent.ACTION_OPEN_TODO_DETAIL);
        event.setTag(todo);
        Bundle args = new Bundle();
        // The close event in onTodoDetailClosed carries the same key and value 1.
        args.putInt("arg_start_from_tag", 1);
        event.setArguments(args);
        BusProvider.getInstance().post(event);
    }

    @Override
    public void onTodoDetailClosed() {
        ActionEvent event = new ActionEvent(ActionEvent.ACTION_CLOSE_TODO_DETAIL);
        Bundle args = new Bundle();
        args.putInt("arg_start_from_tag", 1);
        event.setArguments(args);
        BusProvider.getInstance().post(event);

        // The list is reloaded so that changes made in the detail screen appear, since this list
        // does not receive them otherwise.
        loadTodoList();
    }
}
