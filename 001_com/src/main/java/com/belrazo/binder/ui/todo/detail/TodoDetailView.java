package com.belrazo.binder.ui.todo.detail;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface TodoDetailView extends MvpView {
    void showDeleteConfirmDialog();
    void showTodoDetails(BinderTodo todo);
    void showReferences(List<BinderReference> references);
    /**
     * Receives the last feed of the fetched list together with the list's total size.
     */
    void showActivities(BinderFeed feed, int size);
    void hideTodoDetails();
    void showBinderSelectView();
    void showCopySuccessMessage();
    void showMoveSuccessMessage();
    void onViewClosed();
}
