/*
 * Declares the operations on one to-do in a binder. They change its completion, flag, assignee,
 * due date, reminder, name and note, and delete or copy it. They also manage its attachments
 * (references), activities (feeds) and comments. init names the to-do and the callback; cleanup
 * stops the callback's notices.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.*;

import java.util.List;

public interface TodoProfileInteractor extends Interactor {
    /**
     * Notices about the to-do and about the comments, feeds and references tied to it; each list
     * method receives the items touched by one change.
     */
    interface OnTodoProfileCallback {
        void onCommentsCreated(List<BinderComment> comments);
        void onCommentsUpdated(List<BinderComment> comments);
        void onCommentsDeleted(List<BinderComment> comments);
        void onActivitiesCreated(List<BinderFeed> feeds);
        void onActivitiesUpdated(List<BinderFeed> feeds);
        void onActivitiesDeleted(List<BinderFeed> feeds);
        void onAttachmentsCreated(List<BinderReference> references);
        void onAttachmentsUpdated(List<BinderReference> references);
        void onAttachmentsDeleted(List<BinderReference> references);
        void onTodoUpdated();
        void onTodoDeleted();
        void onTodoReminderUpdated();
    }


    void init(BinderTodo todo, OnTodoProfileCallback callback);

    void markCompleted(boolean completed, Callback<Void> callback);

    void markFlagged(boolean flagged, Callback<Void> callback);

    void assignTo(UserObject user, Callback<Void> callback);

    void setDueDate(long time, Callback<Void> callback);

    /**
     * The implementation calls onTodoReminderUpdated directly for this change instead of writing a
     * feed.
     */
    void setReminderMe(long time, Callback<Void> callback);

    void updateName(String name, Callback<Void> callback);

    void updateNote(String note, Callback<Void> callback);

    /**
     * Also deletes the references attached to the to-do before deleting it.
     */
    void deleteTodo(Callback<Void> callback);

    void retrieveReferences(Callback<List<BinderReference>> callback);

    void retrieveActivities(Callback<List<BinderFeed>> callback);

    void createReferences(List<EntityBase> items, Callback<Void> callback);

    void deleteReference(BinderReference reference, Callback<Void> callback);

    void copyTodo(UserBinder toBinder, Callback<Void> callback);

    void createComment(String text, Callback<BinderComment> callback);

    void updateComment(BinderComment comment, String text, Callback<Void> callback);

    void deleteComment(BinderComment comment, Callback<Void> callback);

    void cleanup();
}
