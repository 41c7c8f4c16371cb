package com.belrazo.binder.ui.todo.list;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface TodoListView extends MvpView {

    void showTodoList(List<BinderTodo> todoList);

    /**
     * A null or empty list is ignored by the fragment.
     */
    void onTodoListCreated(List<BinderTodo> todoList);

    void onTodoListUpdated(List<BinderTodo> todoList);

    void onTodoListDeleted(List<BinderTodo> todoList);
}
