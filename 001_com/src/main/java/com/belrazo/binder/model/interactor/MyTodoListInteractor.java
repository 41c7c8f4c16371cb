/*
 * Contract for collecting the signed-in user's open to-dos across all binders.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.*;

import java.util.List;

public interface MyTodoListInteractor extends Interactor {

    void init();

    /** The open to-dos assigned to the signed-in user in all of the user's binders. */
    void retrieveTodoList(Callback<List<BinderTodo>> callback);
}
