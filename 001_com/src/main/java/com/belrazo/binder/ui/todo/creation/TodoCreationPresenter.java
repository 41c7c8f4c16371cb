package com.belrazo.binder.ui.todo.creation;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface TodoCreationPresenter extends MvpPresenter<TodoCreationView, UserBinder> {

    void addTodo(String name);
}
