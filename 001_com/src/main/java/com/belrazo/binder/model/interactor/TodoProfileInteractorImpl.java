/*
 * Edits and observes one to-do through blocking server requests. Field changes go through change,
 * which updates the to-do with BinderContent.update and, on success, writes a feed entry tagged
 * with the to-do id. Creating comments and references, and deleting, also write feeds. The
 * ContentWatcher started in init watches the to-do's binder and filters each server change down to
 * this to-do before calling OnTodoProfileCallback, so init must run first and cleanup ends the
 * notices.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.BinderContent;
import com.belrazo.binder.model.Requests;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TodoProfileInteractorImpl implements TodoProfileInteractor {
    private BinderTodo mTodo;
    private OnTodoProfileCallback mCallback;

    private final ContentWatcher mWatcher = new ContentWatcher() {
        @Override
        public void onItemsChanged(String objectId, String kind, String change, List<String> itemIds) {
            if (mCallback == null) {
                return;
            }
            // A change to the to-do itself ends here: deleted and updated go to their callbacks,
            // and any other change to it is dropped.
            if ("todo".equals(kind) && itemIds.contains(mTodo.getId())) {
                if ("deleted".equals(change)) {
                    mCallback.onTodoDeleted();
                } else if ("updated".equals(change)) {
                    mCallback.onTodoUpdated();
                }
                return;
            }
            List<String> mine = new ArrayList<>();
            for (String id : itemIds) {
                if ("deleted".equals(change) || mTodo.getId().equals(
                        Requests.dataOf(Requests.send(Requests.request("ENTITY_QUERY", objectId, id))).stringValueWithKey("todo_id"))) {
                    mine.add(id);
                }
            }
            if (mine.isEmpty()) {
                return;
            }
            // Kinds other than comment, feed and reference, and changes other than created,
            // updated and deleted, produce no callback.
            if ("comment".equals(kind)) {
                List<BinderComment> list = new ArrayList<>();
                for (String id : mine) list.add(new BinderComment(objectId, id));
                if ("created".equals(change)) mCallback.onCommentsCreated(list);
                else if ("updated".equals(change)) mCallback.onCommentsUpdated(list);
                else if ("deleted".equals(change)) mCallback.onCommentsDeleted(list);
            } else if ("feed".equals(kind)) {
                List<BinderFeed> list = new ArrayList<>();
                for (String id : mine) list.add(new BinderFeed(objectId, id));
                if ("created".equals(change)) mCallback.onActivitiesCreated(list);
                else if ("updated".equals(change)) mCallback.onActivitiesUpdated(list);
                else if ("deleted".equals(change)) mCallback.onActivitiesDeleted(list);
            } else if ("reference".equals(kind)) {
                List<BinderReference> list = new ArrayList<>();
                for (String id : mine) list.add(new BinderReference(objectId, id));
                if ("created".equals(change)) mCallback.onAttachmentsCreated(list);
                else if ("updated".equals(change)) mCallback.onAttachmentsUpdated(list);
                else if ("deleted".equals(change)) mCallback.onAttachmentsDeleted(list);
            }
        }
    };

    @Override
    public void init(BinderTodo todo, OnTodoProfileCallback callback) {
        mTodo = todo;
        mCallback = callback;
        // Watching needs both the to-do and a callback; if either is null, nothing is watched.
        if (callback != null && todo != null) {
            mWatcher.watch(todo.getObjectId());
        }
    }

    /** Writes a field of the to-do and adds the feed of that activity; on success completes the callback. */
    private void change(String key, Object value, int feedType, Callback<Void> callback) {
        change(key, value, feedType, new LinkedHashMap<String, Object>(), callback);
    }

    private void change(String key, Object value, int feedType, Map<String, Object> fields, Callback<Void> callback) {
        JsonResponse response = BinderContent.update(mTodo.getObjectId(), mTodo.getId(), key, value);
        if (Requests.failed(response, callback)) {
            return;
        }
        fields.put("todo_id", mTodo.getId());
        BinderContent.feed(mTodo.getObjectId(), feedType, fields);
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    @Override
    public void markCompleted(boolean completed, Callback<Void> callback) {
        // Completing and reopening write different feed types, 608 and 609.
        change("is_completed", completed, completed ? 608 : 609, callback);
    }

    @Override
    public void markFlagged(boolean flagged, Callback<Void> callback) {
        change("is_marked", flagged, 602, callback);
    }

    @Override
    public void assignTo(UserObject user, Callback<Void> callback) {
        Map<String, Object> feed = new LinkedHashMap<>();
        if (user != null) {
            // Clearing the assignee sends an empty string and no effected_user_ids entry;
            // assigning puts the user's id in the feed fields.
            feed.put("effected_user_ids", Collections.singletonList(user.getUserId()));
        }
        change("assignee_id", user == null ? "" : user.getUserId(), 604, feed, callback);
    }

    @Override
    public void setDueDate(long time, Callback<Void> callback) {
        change("due_date", time, 607, callback);
    }

    @Override
    public void setReminderMe(long time, Callback<Void> callback) {
        // Unlike change, no feed is written here; the profile callback is told at once rather than
        // through the watcher.
        JsonResponse response = BinderContent.update(mTodo.getObjectId(), mTodo.getId(), "reminder_time", time);
        if (Requests.failed(response, callback)) {
            return;
        }
        if (mCallback != null) {
            mCallback.onTodoReminderUpdated();
        }
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    @Override
    public void updateName(String name, Callback<Void> callback) {
        // A blank name such as "  " is rejected with 400 before any request.
        if (name == null || name.trim().isEmpty()) {
            if (callback != null) {
                callback.onError(400, "a to-do needs a name");
            }
            return;
        }
        change("name", name, 602, callback);
    }

    @Override
    public void updateNote(String note, Callback<Void> callback) {
        // A null note is stored as an empty string.
        change("note", note == null ? "" : note, 602, callback);
    }

    @Override
    public void deleteTodo(Callback<Void> callback) {
        // References pointing at this to-do are deleted first, one request each, with their
        // results ignored; the to-do is then deleted even if some remain.
        for (JsonResponseData d : BinderContent.list(mTodo.getObjectId(), "reference", "todo_id", mTodo.getId())) {
            Requests.send(Requests.request("ENTITY_DELETE", mTodo.getObjectId(), d.stringValueWithKey("id")));
        }
        JsonResponse response = BinderContent.delete(mTodo.getObjectId(), mTodo.getId());
        if (Requests.failed(response, callback)) {
            return;
        }
        // The delete feed is written only after the to-do delete succeeds.
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("todo_id", mTodo.getId());
        BinderContent.feed(mTodo.getObjectId(), 603, fields);
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    @Override
    public void retrieveReferences(Callback<List<BinderReference>> callback) {
        // exists queries the to-do first; if that fails, the error goes through Requests.failed
        // and nothing is returned.
        if (!exists(callback)) {
            return;
        }
        if (callback != null) {
            // The references come from the BinderTodo object itself, not from a server list.
            callback.onCompleted(mTodo.getReferences());
        }
    }

    @Override
    public void retrieveActivities(Callback<List<BinderFeed>> callback) {
        if (!exists(callback)) {
            return;
        }
        List<BinderFeed> feeds = new ArrayList<>();
        for (JsonResponseData d : BinderContent.list(mTodo.getObjectId(), "feed", "todo_id", mTodo.getId())) {
            feeds.add(new BinderFeed(mTodo.getObjectId(), d.stringValueWithKey("id")));
        }
        if (callback != null) {
            callback.onCompleted(feeds);
        }
    }

    @Override
    public void createReferences(List<EntityBase> items, Callback<Void> callback) {
        if (!exists(callback)) {
            return;
        }
        // One reference is created per item, of kind page for a BinderPage and file for anything
        // else. On the first failure the method returns, leaving the earlier ones created and
        // writing no feed. One feed covers the whole batch.
        for (EntityBase item : items) {
            Map<String, Object> fields = new LinkedHashMap<>();
            fields.put("todo_id", mTodo.getId());
            fields.put("ref_id", item.getId());
            fields.put("ref_kind", item instanceof BinderPage ? "page" : "file");
            if (Requests.failed(BinderContent.create(mTodo.getObjectId(), "reference", fields), callback)) {
                return;
            }
        }
        Map<String, Object> feed = new LinkedHashMap<>();
        feed.put("todo_id", mTodo.getId());
        BinderContent.feed(mTodo.getObjectId(), 606, feed);
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    @Override
    public void deleteReference(BinderReference reference, Callback<Void> callback) {
        JsonResponse response = Requests.send(Requests.request("ENTITY_DELETE", reference.getObjectId(), reference.getId()));
        if (!Requests.failed(response, callback) && callback != null) {
            callback.onCompleted(null);
        }
    }

    @Override
    public void copyTodo(UserBinder toBinder, Callback<Void> callback) {
        // Copying hands off to BinderFileFolderInteractorImpl.copy with this to-do's id as the
        // only item.
        BinderFileFolderInteractorImpl.copy(mTodo.getObjectId(), Collections.singletonList(mTodo.getId()), toBinder,
                null, false, callback);
    }

    @Override
    public void createComment(String text, Callback<BinderComment> callback) {
        if (!exists(callback)) {
            return;
        }
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("todo_id", mTodo.getId());
        // A null text is stored as an empty string.
        fields.put("text", text == null ? "" : text);
        JsonResponse created = BinderContent.create(mTodo.getObjectId(), "comment", fields);
        if (Requests.failed(created, callback)) {
            return;
        }
        // The new comment id is read from the create response and used both in the feed and in the
        // returned BinderComment.
        String commentId = created.getDatas().stringValueWithKey("id");
        Map<String, Object> feed = new LinkedHashMap<>();
        feed.put("todo_id", mTodo.getId());
        feed.put("comment_id", commentId);
        BinderContent.feed(mTodo.getObjectId(), 605, feed);
        if (callback != null) {
            callback.onCompleted(new BinderComment(mTodo.getObjectId(), commentId));
        }
    }

    @Override
    public void updateComment(BinderComment comment, String text, Callback<Void> callback) {
        // Updating or deleting a comment writes no feed and uses only the comment's own binder and
        // id, not mTodo.
        JsonResponse response = BinderContent.update(comment.getObjectId(), comment.getId(), "text", text);
        if (!Requests.failed(response, callback) && callback != null) {
            callback.onCompleted(null);
        }
    }

    @Override
    public void deleteComment(BinderComment comment, Callback<Void> callback) {
        JsonResponse response = Requests.send(Requests.request("ENTITY_DELETE", comment.getObjectId(), comment.getId()));
        if (!Requests.failed(response, callback) && callback != null) {
            callback.onCompleted(null);
        }
    }

    @Override
    public void cleanup() {
        // Stops watching and drops the callback; mTodo is kept, so the editing methods still send
        // requests afterwards.
        mWatcher.unwatch();
        mCallback = null;
    }

    /**
     * Returns true when the to-do query succeeds; on failure the error is passed to callback
     * through Requests.failed.
     */
    private boolean exists(Callback<?> callback) {
        return !Requests.failed(Requests.send(Requests.request("ENTITY_QUERY", mTodo.getObjectId(), mTodo.getId())), callback);
    }
}
