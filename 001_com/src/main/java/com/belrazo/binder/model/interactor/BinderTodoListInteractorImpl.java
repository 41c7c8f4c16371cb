/*
 * Manages the to-dos of one binder: it lists them through BinderContent, sorts them by order
 * number, creates them together with a feed entry, and reorders them by rewriting every order
 * number. init sets the binder and listener used by the other methods and by the watcher.
 * subscribe starts watching so that to-do changes become OnBinderTodoCallback calls, and cleanup
 * stops them.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.BinderContent;
import com.belrazo.binder.model.Requests;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BinderTodoListInteractorImpl implements BinderTodoListInteractor {
    private BinderObject mBinder;
    private OnBinderTodoCallback mCallback;

    private final ContentWatcher mWatcher = new ContentWatcher() {
        @Override
        public void onItemsChanged(String objectId, String kind, String change, List<String> itemIds) {
            if (mCallback == null || !"todo".equals(kind)) {
                return;
            }
            List<BinderTodo> todos = new ArrayList<>();
            for (String id : itemIds) {
                todos.add(new BinderTodo(objectId, id));
            }
            if ("created".equals(change)) {
                mCallback.onTodoListCreated(todos);
            } else if ("updated".equals(change)) {
                mCallback.onTodoListUpdated(todos);
            } else if ("deleted".equals(change)) {
                mCallback.onTodoListDeleted(todos);
            }
        }
    };

    @Override
    public void init(BinderObject binder, OnBinderTodoCallback callback) {
        mBinder = binder;
        mCallback = callback;
    }

    @Override
    public void subscribe(Callback<List<BinderTodo>> callback) {
        // Watching starts before the first listing. With no binder, nothing is watched, but the
        // listing is still attempted.
        if (mBinder != null) {
            mWatcher.watch(mBinder.getObjectId());
        }
        retrieveAllTodoList(callback);
    }

    @Override
    public void retrieveAllTodoList(Callback<List<BinderTodo>> callback) {
        String binderId = mBinder == null ? null : mBinder.getObjectId();
        // The binder is queried first, so a missing binder fails through the callback rather than
        // producing an empty list.
        JsonResponse response = Requests.send(Requests.request("ENTITY_QUERY", binderId, null));
        if (Requests.failed(response, callback)) {
            return;
        }
        List<BinderTodo> todos = new ArrayList<>();
        for (JsonResponseData d : BinderContent.list(binderId, "todo", null, null)) {
            todos.add(new BinderTodo(binderId, d.stringValueWithKey("id")));
        }
        if (callback != null) {
            callback.onCompleted(ordered(todos));
        }
    }

    /**
     * Each order number is read once into a map before sorting, and the sort is stable, so equal
     * numbers keep their listing order. For example, order numbers 3, 1, 2 give the second, third,
     * then first to-do.
     */
    static List<BinderTodo> ordered(List<BinderTodo> todos) {
        final Map<BinderTodo, Long> order = new LinkedHashMap<>();
        for (BinderTodo t : todos) {
            order.put(t, t.getOrderNumber());
        }
        List<BinderTodo> sorted = new ArrayList<>(todos);
        Collections.sort(sorted, new Comparator<BinderTodo>() {
            @Override
            public int compare(BinderTodo a, BinderTodo b) {
                return Long.compare(order.get(a), order.get(b));
            }
        });
        return sorted;
    }

    @Override
    public void createTodo(String name, String note, Callback<BinderTodo> callback) {
        createTodo(mBinder == null ? null : mBinder.getObjectId(), name, note, callback);
    }

    /** Adds a to-do and its "added a to-do" feed to the binder. */
    static void createTodo(String binderId, String name, String note, Callback<BinderTodo> callback) {
        // A blank name such as " " is rejected with 400 before any request is sent. A null note is
        // stored as an empty string, and new to-dos start neither completed nor marked.
        if (name == null || name.trim().isEmpty()) {
            if (callback != null) {
                callback.onError(400, "a to-do needs a name");
            }
            return;
        }
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("name", name);
        fields.put("note", note == null ? "" : note);
        fields.put("is_completed", false);
        fields.put("is_marked", false);
        JsonResponse created = BinderContent.create(binderId, "todo", fields);
        if (Requests.failed(created, callback)) {
            return;
        }
        // The feed entry of type 600 refers to the new to-do by the id the server returned.
        String todoId = created.getDatas().stringValueWithKey("id");
        Map<String, Object> feed = new LinkedHashMap<>();
        feed.put("todo_id", todoId);
        BinderContent.feed(binderId, 600, feed);
        if (callback != null) {
            callback.onCompleted(new BinderTodo(binderId, todoId));
        }
    }

    @Override
    public void moveTodo(BinderTodo todo, BinderTodo next, Callback<Void> callback) {
        List<BinderTodo> list = new ArrayList<>();
        String binderId = todo.getObjectId();
        for (JsonResponseData d : BinderContent.list(binderId, "todo", null, null)) {
            list.add(new BinderTodo(binderId, d.stringValueWithKey("id")));
        }
        list = ordered(list);
        if (!list.remove(todo) || (next != null && !list.contains(next))) {
            if (callback != null) {
                callback.onError(404, "no such to-do");
            }
            return;
        }
        list.add(next == null ? list.size() : list.indexOf(next), todo);
        // Every to-do is then renumbered 0, 1, 2 and so on, with one request each. A failure stops
        // the loop and leaves the numbers already written in place.
        for (int i = 0; i < list.size(); i++) {
            if (Requests.failed(BinderContent.update(binderId, list.get(i).getId(), "order_number", (long) i), callback)) {
                return;
            }
        }
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    @Override
    public void cleanup() {
        // Stops watching and drops the listener, while mBinder stays set.
        mWatcher.unwatch();
        mCallback = null;
    }
}
