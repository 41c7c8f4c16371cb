/*
 * Presenter contract for the note editor, adding a save of the bound to-do's note.
 */
package com.belrazo.binder.ui.todo.detail.description;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface TodoDescriptionEditPresenter extends MvpPresenter<TodoDescriptionEditView, BinderTodo> {
    void updateNote(String note);
}
