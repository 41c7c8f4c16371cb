/*
 * Declares listing, creating and reordering the to-dos of one binder, with created, updated and
 * deleted events reaching OnBinderTodoCallback.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.*;

import java.util.List;

public interface BinderTodoListInteractor extends Interactor {
    interface OnBinderTodoCallback {
        void onTodoListCreated(List<BinderTodo> todos);
        void onTodoListUpdated(List<BinderTodo> todos);
        void onTodoListDeleted(List<BinderTodo> todos);
    }


    /**
     * Sets the binder and listener that every other method relies on; call it first.
     */
    void init(BinderObject binder, OnBinderTodoCallback callback);

    /** Like retrieveAllTodoList; afterwards changes of the binder's to-dos reach the OnBinderTodoCallback. */
    void subscribe(Callback<List<BinderTodo>> callback);

    void retrieveAllTodoList(Callback<List<BinderTodo>> callback);

    void createTodo(String name, String note, Callback<BinderTodo> callback);

    /** Puts todo just before next (at the end when next is null). */
    void moveTodo(BinderTodo todo, BinderTodo next, Callback<Void> callback);

    void cleanup();
}
