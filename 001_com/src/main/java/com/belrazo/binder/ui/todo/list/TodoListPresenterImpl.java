package com.belrazo.binder.ui.todo.list;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TodoListPresenterImpl extends MyTodoListPresenterImpl implements BinderTodoListInteractor.OnBinderTodoCallback, TodoListPresenter {
    private static final Logger LOGGER = LoggerFactory.getLogger(TodoListPresenterImpl.class);

    private UserBinder binder;
    private BinderTodoListInteractor binderTodoListInteractor;

    /**
     * Returns a new interactor on every call; initialize calls it once each time it runs.
     */
    BinderTodoListInteractor loadTodoList() {
        return new BinderTodoListInteractorImpl();
    }

    @Override
    TodoProfileInteractor createTodoProfileInteractor() {
        return new TodoProfileInteractorImpl();
    }

    @Override
    public void initialize(UserBinder data) {
        // Must run before onViewCreate, which reads both the binder and the interactor created
        // here.
        binder = data;
        binderTodoListInteractor = loadTodoList();
    }

    @Override
    public void cleanup() {
        // Clearing mView makes any later interactor callbacks skip the view.
        mView = null;
        if (binderTodoListInteractor != null) {
            binderTodoListInteractor.cleanup();
            binderTodoListInteractor = null;
        }
    }

    @Override
    public void onViewCreate(TodoListView view) {
        mView = view;

        // The binder must be non-null here; only its id is passed to the interactor, wrapped in a
        // BinderObject.
        BinderObject binderObject = new BinderObject();
        binderObject.setObjectId(binder.getBinderId());
        binderTodoListInteractor.init(binderObject, this);

        // Progress is hidden on both success and error; an error shows its message and leaves the
        // view's list untouched.
        showProgress();
        binderTodoListInteractor.subscribe(new Interactor.Callback<List<BinderTodo>>() {
            @Override
            public void onCompleted(List<BinderTodo> response) {
                LOGGER.info("onCompleted called with: response = {}", response);
                hideProgress();
                if (mView != null) {
                    mView.showTodoList(response);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                LOGGER.error("onError called with: errorCode = {}, message = {}", errorCode, message);
                hideProgress();
                showError(message);
            }
        });
    }

    /**
     * Relayed only while a view is attached; after cleanup the change is logged and dropped.
     */
    @Override
    public void onTodoListCreated(List<BinderTodo> todoList) {
        LOGGER.info("onTodoListCreated called with: todoList = {}", todoList);
        if (mView != null) {
            mView.onTodoListCreated(todoList);
        }
    }

    @Override
    public void onTodoListUpdated(List<BinderTodo> todoList) {
        LOGGER.info("onTodoListUpdated called with: todoList = {}", todoList);
        if (mView != null) {
            mView.onTodoListUpdated(todoList);
        }
    }

    @Override
    public void onTodoListDeleted(List<BinderTodo> todoList) {
        LOGGER.info("onTodoListDeleted called with: todoList = {}", todoList);
        if (mView != null) {
            mView.onTodoListDeleted(todoList);
        }
    }

    @Override
    public void onTodoDetailClosed() {
        ActionEvent actionEvent = new ActionEvent(ActionEvent.ACTION_CLOSE_TODO_DETAIL);
        Bundle bundle = new Bundle();
        // Both detail events carry arg_start_from_tag set to 2 in their arguments.
        bundle.putInt("arg_start_from_tag", 2);
        actionEvent.setArguments(bundle);
        BusProvider.getInstance().post(actionEvent);
    }

    @Override
    public void reorderTodo(BinderTodo moveTodo, BinderTodo nextTodo) {
        LOGGER.info("reorderTodo called with: moveTodo = {}, nextTodo = {}", moveTodo, nextTodo);

        // The result is only logged; an error sends nothing to the view.
        binderTodoListInteractor.moveTodo(moveTodo, nextTodo, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                LOGGER.info("onCompleted called with: response = {}", response);
            }

            @Override
            public void onError(int errorCode, String message) {
                LOGGER.error("onError called with: errorCode = {}, message = {}", errorCode, message);
            }
        });
    }

    @Override
    public void onTodoClicked(BinderTodo binderTodo) {
        ActionEvent actionEvent = new ActionEvent(ActionEvent.ACTION_OPEN_TODO_DETAIL);
        actionEvent.setTag(binderTodo);
        Bundle bundle = new Bundle();
        bundle.putInt("arg_start_from_tag", 2);
        actionEvent.setArguments(bundle);
        BusProvider.getInstance().post(actionEvent);
    }
}
