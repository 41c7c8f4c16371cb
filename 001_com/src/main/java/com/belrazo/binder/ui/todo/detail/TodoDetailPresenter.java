package com.belrazo.binder.ui.todo.detail;

import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface TodoDetailPresenter extends MvpPresenter<TodoDetailView, BinderTodo> {

    void completeTodo(boolean completed);
    void flagTodo(boolean starred);
    void onDeleteClick();

    void deleteTodo();

    /**
     * The long value is passed on unchanged; its unit is not fixed here.
     */
    void setDueDate(long value);
    void setRemindMe(long value);

    void updateName(String name);
    /**
     * The move flag selects move over copy.
     */
    void onCopyOrMove(boolean move);

    void deleteAttachment(BinderReference ref);

    void setStartFromTag(int value);
}
