/*
 * Presenter contract for the assignee picker, initialized with a binder, which stores a team id
 * and assigns a to-do to a user or to null.
 */
package com.belrazo.binder.ui.todo.detail.assignee;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface TodoAssigneeListPresenter extends MvpPresenter<TodoAssigneeListView, BinderObject> {

    public void setTeamId(String teamId);

    void assignTo(BinderTodo binderTodo, UserObject userObject);
}
