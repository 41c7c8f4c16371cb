/*
 * Handles one page through Requests and BinderContent, addressing everything by the page's object
 * id and page id. subscribe points the watcher at the page's object, and the watcher sorts item
 * changes into page, comment and element events for the listener. Most operations first confirm
 * the page exists, then write one field or create one child item. Creating a comment and updating
 * the vector also post a feed entry. cleanup unwatches and drops the listener.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.BinderContent;
import com.belrazo.binder.model.Requests;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PageProfileInteractorImpl implements PageProfileInteractor {
    private BinderPage mPage;
    private OnBinderPageCallback mCallback;

    private final ContentWatcher mWatcher = new ContentWatcher() {
        @Override
        public void onItemsChanged(String objectId, String kind, String change, List<String> itemIds) {
            // Events that arrive before init or after cleanup find no listener and are dropped.
            if (mCallback == null) {
                return;
            }
            // Changes to this page map to onPageDeleted or onPageUpdated and stop here. Changes to
            // other pages fall through but are neither comment nor element, so they raise nothing.
            if ("page".equals(kind) && itemIds.contains(mPage.getId())) {
                if ("deleted".equals(change)) mCallback.onPageDeleted();
                else if ("updated".equals(change)) mCallback.onPageUpdated();
                return;
            }
            List<String> mine = new ArrayList<>();
            // Each id that was not deleted costs one ENTITY_QUERY to read its page_id, and only
            // ids on this page are kept. Deleted ids are kept without a query, whatever page the
            // item was on. For example, if comments a and b are updated and only a is on this
            // page, onPageCommentsUpdated receives a alone.
            for (String id : itemIds) {
                if ("deleted".equals(change) || mPage.getId().equals(
                        Requests.dataOf(Requests.send(Requests.request("ENTITY_QUERY", objectId, id))).stringValueWithKey("page_id"))) {
                    mine.add(id);
                }
            }
            if (mine.isEmpty()) {
                return;
            }
            if ("comment".equals(kind)) {
                List<BinderComment> list = new ArrayList<>();
                for (String id : mine) list.add(new BinderComment(objectId, id));
                if ("created".equals(change)) mCallback.onPageCommentsCreated(list);
                else if ("updated".equals(change)) mCallback.onPageCommentsUpdated(list);
                else if ("deleted".equals(change)) mCallback.onPageCommentsDeleted(list);
            } else if ("element".equals(kind)) {
                List<BinderPageElement> list = new ArrayList<>();
                for (String id : mine) list.add(new BinderPageElement(objectId, id));
                if ("created".equals(change)) mCallback.onPageElementsCreated(list);
                else if ("updated".equals(change)) mCallback.onPageElementsUpdated(list);
                else if ("deleted".equals(change)) mCallback.onPageElementsDeleted(list);
            }
        }
    };

    @Override
    public void init(BinderPage page, OnBinderPageCallback callback) {
        mPage = page;
        mCallback = callback;
    }

    @Override
    public void subscribe() {
        mWatcher.watch(mPage.getObjectId());
    }

    /**
     * Precondition shared by several operations: false when the page query fails, with the
     * callback passed on to Requests.failed.
     */
    private boolean exists(Callback<?> callback) {
        return !Requests.failed(Requests.send(Requests.request("ENTITY_QUERY", mPage.getObjectId(), mPage.getId())), callback);
    }

    @Override
    public void retrieveElements(Callback<List<BinderPageElement>> callback) {
        if (!exists(callback)) {
            return;
        }
        List<BinderPageElement> list = new ArrayList<>();
        // Elements are the items in the page's object whose page_id is this page, each wrapped as
        // a handle of object id and item id.
        for (JsonResponseData d : BinderContent.list(mPage.getObjectId(), "element", "page_id", mPage.getId())) {
            list.add(new BinderPageElement(mPage.getObjectId(), d.stringValueWithKey("id")));
        }
        if (callback != null) callback.onCompleted(list);
    }

    @Override
    public void createElement(String svgTag, Callback<BinderPageElement> callback) {
        if (!exists(callback)) {
            return;
        }
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("page_id", mPage.getId());
        fields.put("svg_tag", svgTag);
        // The new element's id is read from the create response to build the handle that is
        // returned.
        JsonResponse created = BinderContent.create(mPage.getObjectId(), "element", fields);
        if (!Requests.failed(created, callback) && callback != null) {
            callback.onCompleted(new BinderPageElement(mPage.getObjectId(), created.getDatas().stringValueWithKey("id")));
        }
    }

    @Override
    public void deleteElement(BinderPageElement element, Callback<Void> callback) {
        done(Requests.send(Requests.request("ENTITY_DELETE", element.getObjectId(), element.getId())), callback);
    }

    @Override
    public void retrieveComments(Callback<List<BinderComment>> callback) {
        if (!exists(callback)) {
            return;
        }
        List<BinderComment> list = new ArrayList<>();
        for (JsonResponseData d : BinderContent.list(mPage.getObjectId(), "comment", "page_id", mPage.getId())) {
            list.add(new BinderComment(mPage.getObjectId(), d.stringValueWithKey("id")));
        }
        if (callback != null) callback.onCompleted(list);
    }

    @Override
    public void createComment(String text, String mediaPath, long mediaDuration, Callback<BinderComment> callback) {
        if (!exists(callback)) {
            return;
        }
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("page_id", mPage.getId());
        // Null text or media path is stored as an empty string; media_duration is stored as given.
        fields.put("text", text == null ? "" : text);
        fields.put("media_path", mediaPath == null ? "" : mediaPath);
        fields.put("media_duration", mediaDuration);
        JsonResponse created = BinderContent.create(mPage.getObjectId(), "comment", fields);
        if (Requests.failed(created, callback)) {
            return;
        }
        String commentId = created.getDatas().stringValueWithKey("id");
        Map<String, Object> feed = new LinkedHashMap<>();
        List<String> pageIds = new ArrayList<>();
        pageIds.add(mPage.getId());
        feed.put("page_ids", pageIds);
        feed.put("comment_id", commentId);
        // Runs only after the comment was created: BinderContent.feed is called with 260 and a map
        // holding this page's id and the new comment id.
        BinderContent.feed(mPage.getObjectId(), 260, feed);
        if (callback != null) callback.onCompleted(new BinderComment(mPage.getObjectId(), commentId));
    }

    @Override
    public void updateComment(BinderComment comment, String text, Callback<Void> callback) {
        // Update, delete and rename skip the existence check and rely on the request itself
        // failing.
        done(BinderContent.update(comment.getObjectId(), comment.getId(), "text", text), callback);
    }

    @Override
    public void deleteComment(BinderComment comment, Callback<Void> callback) {
        done(Requests.send(Requests.request("ENTITY_DELETE", comment.getObjectId(), comment.getId())), callback);
    }

    @Override
    public void rename(String name, Callback<Void> callback) {
        done(BinderContent.update(mPage.getObjectId(), mPage.getId(), "name", name), callback);
    }

    @Override
    public void rotate(long degrees, Callback<Void> callback) {
        if (!exists(callback)) {
            return;
        }
        // Wraps even negative sums: a rotation of 270 plus 180 is 450, which becomes 90. A
        // rotation of 0 minus 450 is -450, whose remainder -90 plus 360 gives 270.
        done(BinderContent.update(mPage.getObjectId(), mPage.getId(), "rotation",
                ((mPage.getRotation() + degrees) % 360 + 360) % 360), callback);
    }

    @Override
    public void requestPageEditor(Callback<Void> callback) {
        // The editor is read fresh from the server, not from mPage.
        JsonResponse page = Requests.send(Requests.request("ENTITY_QUERY", mPage.getObjectId(), mPage.getId()));
        if (Requests.failed(page, callback)) {
            return;
        }
        String editor = page.getDatas().stringValueWithKey("editor_id");
        String me = SdkFactory.getBinderSdk().getUserId();
        // A missing or empty editor_id, or one equal to the signed-in user, lets the request go
        // ahead, so asking again while already the editor succeeds. Any other user's id gives 409.
        if (editor != null && !editor.isEmpty() && !editor.equals(me)) {
            if (callback != null) callback.onError(409, "the page is being edited");
            return;
        }
        done(BinderContent.update(mPage.getObjectId(), mPage.getId(), "editor_id", me), callback);
    }

    @Override
    public void removePageEditor(Callback<Void> callback) {
        // Writes an empty editor_id, which requestPageEditor treats as a free page.
        done(BinderContent.update(mPage.getObjectId(), mPage.getId(), "editor_id", ""), callback);
    }

    @Override
    public void updateVector(String path, boolean notify, Callback<Void> callback) {
        if (!exists(callback)) {
            return;
        }
        JsonResponse response = BinderContent.update(mPage.getObjectId(), mPage.getId(), "vector_path", path);
        if (Requests.failed(response, callback)) {
            return;
        }
        // Runs only after vector_path was written; the sequence becomes mPage's value plus one, so
        // 7 becomes 8.
        BinderContent.update(mPage.getObjectId(), mPage.getId(), "vector_sequence", mPage.getVectorSequence() + 1);
        if (notify) {
            Map<String, Object> feed = new LinkedHashMap<>();
            List<String> pageIds = new ArrayList<>();
            pageIds.add(mPage.getId());
            feed.put("page_ids", pageIds);
            // Only when notify is true is BinderContent.feed called, with 230 and this page's id.
            BinderContent.feed(mPage.getObjectId(), 230, feed);
        }
        // The local listener is told directly, before the caller's callback completes.
        if (mCallback != null) mCallback.onPageVectorUpdated();
        if (callback != null) callback.onCompleted(null);
    }

    @Override
    public void cleanup() {
        // After mCallback is nulled, any later onItemsChanged returns at once.
        mWatcher.unwatch();
        mCallback = null;
    }

    /**
     * Calls onCompleted(null) only when the response did not fail and a callback was given.
     */
    private static void done(JsonResponse response, Callback<Void> callback) {
        if (!Requests.failed(response, callback) && callback != null) {
            callback.onCompleted(null);
        }
    }
}
