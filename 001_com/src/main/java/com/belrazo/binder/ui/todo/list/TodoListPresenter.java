package com.belrazo.binder.ui.todo.list;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface TodoListPresenter extends MvpPresenter<TodoListView, UserBinder> {

    void completeTodo(BinderTodo todo, boolean complete);

    void flagTodo(BinderTodo todo, boolean flag);

    void onTodoDetailClosed();

    void reorderTodo(BinderTodo moveTodo, BinderTodo beforeTodo);

    void onTodoClicked(BinderTodo binderTodo);
}
