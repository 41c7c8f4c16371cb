/*
 * Implements the user's categories as items of kind "category" under the user's own object.
 * Binders are filed through a "category_id" field on each "user_binder" item, and an empty value
 * means no category. Each call builds a request, sends it with Requests.send and waits, then calls
 * onCompleted on the calling thread. The category objects returned carry only the user id and the
 * item id. A ContentWatcher started by init relays server change reports to the callback until
 * cleanup stops it.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.Requests;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;

public class UserCategoriesInteractorImpl implements UserCategoriesInteractor {
    private OnUserCategoryCallback categoryCallback;

    /** Tells the callback of every category change on the server, made here or by another screen. */
    private final ContentWatcher watcher = new ContentWatcher() {
        @Override
        public void onItemsChanged(String objectId, String kind, String change, List<String> itemIds) {
            // The callback is read once into a local, so a cleanup that nulls the field mid-call
            // cannot make the later calls fail. Reports of other kinds, or with other change
            // values, are ignored.
            OnUserCategoryCallback cb = categoryCallback;
            if (cb == null || !"category".equals(kind)) {
                return;
            }
            List<UserCategory> categories = new ArrayList<>();
            for (String id : itemIds) {
                categories.add(category(id));
            }
            if ("created".equals(change)) cb.onUserCategoriesCreated(categories);
            else if ("updated".equals(change)) cb.onUserCategoriesUpdated(categories);
            else if ("deleted".equals(change)) cb.onUserCategoriesDeleted(categories);
        }
    };

    @Override
    public void init(OnUserCategoryCallback callback) {
        this.categoryCallback = callback;
        // Without a callback there is nothing to relay to, so no watch is started.
        if (callback != null) {
            watcher.watch(myUserId());
        }
    }

    @Override
    public void retrieveCategories(Callback<List<UserCategory>> callback) {
        JsonResponse response = list("category");
        if (Requests.failed(response, callback)) {
            return;
        }
        List<UserCategory> categories = new ArrayList<>();
        for (JsonResponseData d : response.getDatas().datasWithKey("items")) {
            // Only the id is read, so names are not filled into the returned categories.
            categories.add(category(d.stringValueWithKey("id")));
        }
        if (callback != null) {
            callback.onCompleted(categories);
        }
    }

    @Override
    public void retrieveBinders(UserCategory category, Callback<List<UserBinder>> callback) {
        JsonResponse response = list("user_binder");
        if (Requests.failed(response, callback)) {
            return;
        }
        // Both sides are normalised to "". A null category, or one without an id, matches items
        // whose category_id is missing or empty, while category "c1" matches only items with "c1".
        String categoryId = category == null || category.getId() == null ? "" : category.getId();
        List<UserBinder> binders = new ArrayList<>();
        for (JsonResponseData d : response.getDatas().datasWithKey("items")) {
            String filedUnder = d.stringValueWithKey("category_id");
            if (categoryId.equals(filedUnder == null ? "" : filedUnder)) {
                binders.add(new UserBinder(myUserId(), d.stringValueWithKey("id")));
            }
        }
        if (callback != null) {
            callback.onCompleted(binders);
        }
    }

    @Override
    public void createCategory(String name, Callback<UserCategory> callback) {
        // A null or blank name is refused locally with 400 before any request is made; a non-blank
        // name is sent untrimmed.
        if (name == null || name.trim().isEmpty()) {
            if (callback != null) {
                callback.onError(400, "name is required");
            }
            return;
        }
        // The new category goes after all existing ones: sequences 1, 3 and 2 give it 4, and with
        // no categories it gets 1.
        long sequence = 0;
        for (JsonResponseData d : Requests.dataOf(list("category")).datasWithKey("items")) {
            sequence = Math.max(sequence, d.longValueWithKey("sequence"));
        }
        JsonRequest req = Requests.request("USER_CREATE_ITEM", myUserId(), null);
        req.addDataItem("kind", "category");
        req.addDataItem("name", name);
        req.addDataItem("sequence", sequence + 1);
        JsonResponse response = Requests.send(req);
        if (Requests.failed(response, callback)) {
            return;
        }
        UserCategory created = category(response.getDatas().stringValueWithKey("id"));
        if (callback != null) {
            callback.onCompleted(created);
        }
    }

    @Override
    public void updateCategory(UserCategory category, String name, Callback<Void> callback) {
        JsonRequest req = Requests.request("ENTITY_UPDATE", category.getObjectId(), category.getId());
        req.addDataItem("name", name);
        JsonResponse response = Requests.send(req);
        if (Requests.failed(response, callback)) {
            return;
        }
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    @Override
    public void deleteCategory(UserCategory category, Callback<Void> callback) {
        // The binders leave the category first: on a failure the category stays, and no binder points to a gone one.
        for (JsonResponseData d : Requests.dataOf(list("user_binder")).datasWithKey("items")) {
            if (category.getId().equals(d.stringValueWithKey("category_id"))) {
                // An empty category_id is the same "under none" marker that retrieveBinders and
                // assignToCategory use. The loop stops at the first failed update, and binders
                // already moved out stay moved.
                JsonRequest req = Requests.request("ENTITY_UPDATE", myUserId(), d.stringValueWithKey("id"));
                req.addDataItem("category_id", "");
                if (Requests.failed(Requests.send(req), callback)) {
                    return;
                }
            }
        }
        JsonResponse response = Requests.send(
                Requests.request("ENTITY_DELETE", category.getObjectId(), category.getId()));
        if (Requests.failed(response, callback)) {
            return;
        }
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    @Override
    public void assignToCategory(UserBinder binder, UserCategory category, Callback<Void> callback) {
        JsonRequest req = Requests.request("ENTITY_UPDATE", binder.getObjectId(), binder.getId());
        // A null category is written as "", which files the binder under none.
        req.addDataItem("category_id", category == null ? "" : category.getId());
        JsonResponse response = Requests.send(req);
        if (!Requests.failed(response, callback) && callback != null) {
            callback.onCompleted(null);
        }
    }

    @Override
    public void cleanup() {
        // The watch is stopped before the callback is dropped. The watcher checks the callback for
        // null itself, so a report arriving in between is ignored.
        watcher.unwatch();
        categoryCallback = null;
    }

    /**
     * Lists the items of one kind under the signed-in user's object; callers read them from the
     * "items" array.
     */
    private static JsonResponse list(String kind) {
        JsonRequest req = Requests.request("ENTITY_LIST", myUserId(), null);
        req.addDataItem("kind", kind);
        return Requests.send(req);
    }

    /**
     * Builds a category handle from its item id alone, owned by the signed-in user's object.
     */
    private static UserCategory category(String id) {
        UserCategory c = new UserCategory();
        c.setObjectId(myUserId());
        c.setId(id);
        return c;
    }

    private static String myUserId() {
        return SdkFactory.getBinderSdk().getUserId();
    }
}
