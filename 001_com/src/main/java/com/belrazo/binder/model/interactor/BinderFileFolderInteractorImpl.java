/*
 * Runs the file, page and folder operations of one binder, set by init, as BinderContent list,
 * create, update, delete and feed calls and as Requests sends. Most methods check each response
 * and pass the result or error to the caller's Callback before returning. A ContentWatcher that
 * init starts sends the binder's item changes through dispatch to the registered callback, with
 * each id wrapped as a file, page or folder entity; cleanup stops it. The loops over several items
 * stop at the first failed step, and some operations then post a feed entry with a numeric type.
 * init must come first: until then binderId() is null for every request.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.BinderContent;
import com.belrazo.binder.model.Requests;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BinderFileFolderInteractorImpl implements BinderFileFolderInteractor {
    /**
     * Its object id is the binder id of every request and feed; null until init sets it.
     */
    private BinderObject mBinder;
    /**
     * Receives the watched changes; cleanup sets it to null, so later notifications go nowhere.
     */
    private OnBinderFileFolderCallback mCallback;

    /**
     * Reads mCallback on each notification rather than holding a copy, so init and cleanup take
     * effect on changes that arrive afterwards.
     */
    private final ContentWatcher mWatcher = new ContentWatcher() {
        @Override
        public void onItemsChanged(String objectId, String kind, String change, List<String> itemIds) {
            dispatch(mCallback, objectId, kind, change, itemIds);
        }
    };

    /** Passes file, page and folder changes of a binder to the callback. */
    static void dispatch(OnBinderFilePageCallback cb, String objectId, String kind, String change, List<String> ids) {
        // With no callback the notification is dropped before any entity is built.
        if (cb == null) {
            return;
        }
        // The kind picks the entity type and the change picks the method. Example: kind "page",
        // change "updated", ids ["p1","p2"] gives onBinderPagesUpdated with two BinderPage objects
        // for p1 and p2. A change other than these three builds the list but calls nothing.
        if ("file".equals(kind)) {
            List<BinderFile> files = new ArrayList<>();
            for (String id : ids) files.add(new BinderFile(objectId, id));
            if ("created".equals(change)) cb.onBinderFilesCreated(files);
            else if ("updated".equals(change)) cb.onBinderFilesUpdated(files);
            else if ("deleted".equals(change)) cb.onBinderFilesDeleted(files);
        } else if ("page".equals(kind)) {
            List<BinderPage> pages = new ArrayList<>();
            for (String id : ids) pages.add(new BinderPage(objectId, id));
            if ("created".equals(change)) cb.onBinderPagesCreated(pages);
            else if ("updated".equals(change)) cb.onBinderPagesUpdated(pages);
            else if ("deleted".equals(change)) cb.onBinderPagesDeleted(pages);
        } else if ("folder".equals(kind) && cb instanceof OnBinderFileFolderCallback) {
            OnBinderFileFolderCallback fcb = (OnBinderFileFolderCallback) cb;
            List<BinderFolder> folders = new ArrayList<>();
            for (String id : ids) folders.add(new BinderFolder(objectId, id));
            if ("created".equals(change)) fcb.onBinderFoldersCreated(folders);
            else if ("updated".equals(change)) fcb.onBinderFoldersUpdated(folders);
            else if ("deleted".equals(change)) fcb.onBinderFoldersDeleted(folders);
        }
    }

    @Override
    public void init(BinderObject binder, OnBinderFileFolderCallback callback) {
        mBinder = binder;
        mCallback = callback;
        // Watching starts only when both a binder and a callback are given, so an interactor
        // initialised with a null callback, as in the tests' senders, gets no notifications.
        if (callback != null && binder != null) {
            mWatcher.watch(binder.getObjectId());
        }
    }

    private String binderId() {
        return mBinder == null ? null : mBinder.getObjectId();
    }

    /**
     * A null entity gives an empty id, which is the folder_id sent for the root and the value
     * compared when filtering children.
     */
    private static String idOf(EntityBase e) {
        return e == null ? "" : e.getId();
    }

    @Override
    public void retrieveSubFolders(BinderFolder folder, Callback<List<BinderFolder>> callback) {
        // On failure exists has already passed the error to the callback, so this returns without
        // calling it again.
        if (!exists(folder, callback)) {
            return;
        }
        List<BinderFolder> folders = new ArrayList<>();
        // Every folder returned by the listing is compared here with the parent's id. nz turns a
        // missing folder_id into an empty one, so a null (root) folder matches entries with no
        // folder_id, and folder "f1" matches only entries whose folder_id is "f1".
        for (JsonResponseData d : BinderContent.list(binderId(), "folder", null, null)) {
            if (idOf(folder).equals(nz(d.stringValueWithKey("folder_id")))) {
                folders.add(new BinderFolder(binderId(), d.stringValueWithKey("id")));
            }
        }
        if (callback != null) {
            callback.onCompleted(folders);
        }
    }

    @Override
    public void retrieveSubFiles(BinderFolder folder, Callback<List<BinderFile>> callback) {
        if (!exists(folder, callback)) {
            return;
        }
        List<BinderFile> files = new ArrayList<>();
        // Same filter as retrieveSubFolders, over file entries.
        for (JsonResponseData d : BinderContent.list(binderId(), "file", null, null)) {
            if (idOf(folder).equals(nz(d.stringValueWithKey("folder_id")))) {
                files.add(new BinderFile(binderId(), d.stringValueWithKey("id")));
            }
        }
        if (callback != null) {
            callback.onCompleted(files);
        }
    }

    /** The folder (null: the root) exists in this binder, else the callback hears the error. */
    private boolean exists(BinderFolder folder, Callback<?> callback) {
        // A null folder sends a null id, which checks the binder itself as the root.
        JsonRequest req = Requests.request("ENTITY_QUERY", binderId(), folder == null ? null : folder.getId());
        // True when the send did not fail; on failure Requests.failed has already reported the
        // error.
        return !Requests.failed(Requests.send(req), callback);
    }

    @Override
    public void createFolder(String name, BinderFolder parent, Callback<BinderFolder> callback) {
        // Null or whitespace-only names, such as "  ", are rejected with 400 before any request. A
        // name that passes is stored untrimmed.
        if (name == null || name.trim().isEmpty()) {
            if (callback != null) callback.onError(400, "a folder needs a name");
            return;
        }
        if (!exists(parent, callback)) {
            return;
        }
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("name", name);
        fields.put("folder_id", idOf(parent));
        JsonResponse created = BinderContent.create(binderId(), "folder", fields);
        if (Requests.failed(created, callback)) {
            return;
        }
        // The feed goes out only after a successful create. Its result is not checked, so the
        // caller is still told the folder was created.
        Map<String, Object> feed = new LinkedHashMap<>();
        feed.put("folder_name", name);
        BinderContent.feed(binderId(), 700, feed);
        if (callback != null) {
            // The new folder's id comes from the create response's data.
            callback.onCompleted(new BinderFolder(binderId(), created.getDatas().stringValueWithKey("id")));
        }
    }

    @Override
    public void deleteFolder(BinderFolder folder, boolean withContent, Callback<Void> callback) {
        // Without content the folder must be empty of both files and subfolders, or the call fails
        // with 409 and nothing is deleted. With content, one delete is sent for the folder alone.
        if (!withContent) {
            List<JsonResponseData> inside = BinderContent.list(binderId(), "file", "folder_id", folder.getId());
            inside.addAll(BinderContent.list(binderId(), "folder", "folder_id", folder.getId()));
            if (!inside.isEmpty()) {
                if (callback != null) callback.onError(409, "folder is not empty");
                return;
            }
        }
        done(BinderContent.delete(binderId(), folder.getId()), callback);
    }

    @Override
    public void deleteFiles(List<BinderFile> files, Callback<Void> callback) {
        // The name is read before the delete so that the type 250 feed entry can still name the
        // file. A failed delete stops the loop, and files deleted before it stay deleted. An empty
        // list completes at once.
        for (BinderFile f : files) {
            String name = f.getName();
            if (Requests.failed(BinderContent.delete(binderId(), f.getId()), callback)) {
                return;
            }
            Map<String, Object> feed = new LinkedHashMap<>();
            feed.put("file_name", name);
            BinderContent.feed(binderId(), 250, feed);
        }
        if (callback != null) callback.onCompleted(null);
    }

    @Override
    public void deletePages(List<BinderPage> pages, Callback<Void> callback) {
        // As deleteFiles but without feed entries; pages deleted before a failure stay deleted.
        for (BinderPage p : pages) {
            if (Requests.failed(BinderContent.delete(binderId(), p.getId()), callback)) {
                return;
            }
        }
        if (callback != null) callback.onCompleted(null);
    }

    @Override
    public void renameFile(BinderFile file, String name, Callback<Void> callback) {
        // The type 270 feed entry, carrying id and new name, is posted only after the update
        // succeeds.
        if (Requests.failed(BinderContent.update(binderId(), file.getId(), "name", name), callback)) {
            return;
        }
        Map<String, Object> feed = new LinkedHashMap<>();
        feed.put("file_id", file.getId());
        feed.put("file_name", name);
        BinderContent.feed(binderId(), 270, feed);
        if (callback != null) callback.onCompleted(null);
    }

    @Override
    public void renameFolder(BinderFolder folder, String name, Callback<Void> callback) {
        // Unlike renameFile, a folder rename posts no feed entry.
        done(BinderContent.update(binderId(), folder.getId(), "name", name), callback);
    }

    @Override
    public void mergeFiles(List<BinderFile> files, String name, Callback<Void> callback) {
        // Pages are gathered in the order of the files. The new file goes into the first file's
        // parent folder. An empty list gives no pages, so mergeInto fails with 400.
        List<BinderPage> pages = new ArrayList<>();
        for (BinderFile f : files) {
            pages.addAll(f.getPages());
        }
        if (mergeInto(pages, name, files.isEmpty() ? null : files.get(0).getParent(), callback)) {
            // The source files are deleted only after every page has moved. These delete results
            // are not checked.
            for (BinderFile f : files) {
                BinderContent.delete(binderId(), f.getId());
            }
            if (callback != null) callback.onCompleted(null);
        }
    }

    @Override
    public void mergePages(List<BinderPage> pages, String name, Callback<Void> callback) {
        // A merge of loose pages always creates its file at the root.
        if (mergeInto(pages, name, null, callback) && callback != null) {
            callback.onCompleted(null);
        }
    }

    /** Moves the pages into a new file named name. */
    private boolean mergeInto(List<BinderPage> pages, String name, BinderFolder folder, Callback<?> callback) {
        // Returns false after reporting the error, so the callers skip their own onCompleted.
        if (pages.isEmpty()) {
            if (callback != null) callback.onError(400, "nothing to merge");
            return false;
        }
        Map<String, Object> fields = new LinkedHashMap<>();
        // A null name is stored as an empty name.
        fields.put("name", name == null ? "" : name);
        fields.put("folder_id", idOf(folder));
        JsonResponse created = BinderContent.create(binderId(), "file", fields);
        if (Requests.failed(created, callback)) {
            return false;
        }
        String fileId = created.getDatas().stringValueWithKey("id");
        // Each page is moved by pointing its file_id at the new file. A failure stops the loop,
        // leaving the new file and any pages already moved in place.
        for (BinderPage p : pages) {
            if (Requests.failed(BinderContent.update(binderId(), p.getId(), "file_id", fileId), callback)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void rotateFile(BinderFile file, long degrees) {
        rotatePages(file.getPages(), degrees);
    }

    @Override
    public void rotatePages(List<BinderPage> pages, long degrees) {
        for (BinderPage p : pages) {
            // Keeps the rotation in 0..359 even for negative turns: 90 + (-180) = -90, -90 % 360 =
            // -90, +360 = 270, 270 % 360 = 270; 270 + 180 = 450 gives 90. Results are not checked
            // and nothing is reported.
            BinderContent.update(binderId(), p.getId(), "rotation", ((p.getRotation() + degrees) % 360 + 360) % 360);
        }
    }

    @Override
    public void requestPublicViewUrl(EntityBase item, OnRequestPublicViewUrlCallback callback) {
        // A null item sends an empty id list.
        List<String> ids = new ArrayList<>();
        if (item != null) ids.add(item.getId());
        BinderInteractorImpl.requestPublicViewUrl(binderId(), ids, callback);
    }

    @Override
    public void requestPublicViewUrl(List<BinderFile> files, List<BinderPage> pages, OnRequestPublicViewUrlCallback callback) {
        BinderInteractorImpl.requestPublicViewUrl(binderId(), ids(null, files, pages), callback);
    }

    /**
     * Joins the ids of up to three lists in argument order, skipping null lists.
     */
    private static List<String> ids(List<? extends EntityBase> a, List<? extends EntityBase> b, List<? extends EntityBase> c) {
        List<String> ids = new ArrayList<>();
        for (List<? extends EntityBase> l : new List[]{a, b, c}) {
            if (l != null) {
                for (EntityBase e : l) ids.add(e.getId());
            }
        }
        return ids;
    }

    @Override
    public void emailPublicViewUrl(List<BinderFolder> folders, List<BinderFile> files, List<BinderPage> pages,
                                   List<String> emails, String message, Callback<Void> callback) {
        BinderInteractorImpl.emailPublicViewUrl(binderId(), ids(folders, files, pages), emails, message, callback);
    }

    /** Copies (or moves) items of a binder into another binder's folder (null: its root). */
    static void copy(String binderId, List<String> ids, UserBinder toBinder, BinderFolder toFolder, boolean move,
                     Callback<Void> callback) {
        // The short form keeps annotations and comments and sends no name.
        copy(binderId, ids, toBinder, toFolder, move, true, true, null, callback);
    }

    /** As above; pages keep their annotations and comments as asked, and a name names their new file. */
    static void copy(String binderId, List<String> ids, UserBinder toBinder, BinderFolder toFolder, boolean move,
                     boolean withAnnotations, boolean withComments, String name, Callback<Void> callback) {
        // The request is built on the source binder; the target binder and folder go in as data
        // items.
        JsonRequest req = Requests.request("BINDER_COPY_ITEMS", binderId, null);
        req.addDataItem("item_ids", new ArrayList<>(ids));
        // A null target binder means the items are copied or moved within the source binder.
        req.addDataItem("to_binder_id", toBinder == null ? binderId : toBinder.getBinderId());
        // A null target folder sends an empty id, which is the target binder's root.
        req.addDataItem("to_folder_id", idOf(toFolder));
        req.addDataItem("move", move);
        req.addDataItem("with_annotations", withAnnotations);
        req.addDataItem("with_comments", withComments);
        // The name item is sent only when one is given.
        if (name != null) req.addDataItem("name", name);
        done(Requests.send(req), callback);
    }

    @Override
    public void copyFiles(List<BinderFile> files, UserBinder toBinder, BinderFolder toFolder, Callback<Void> callback) {
        copy(binderId(), ids(files, null, null), toBinder, toFolder, false, callback);
    }

    @Override
    public void copyPages(List<BinderPage> pages, UserBinder toBinder, BinderFolder toFolder, boolean withAnnotations,
                          boolean withComments, Callback<Void> callback) {
        copy(binderId(), ids(pages, null, null), toBinder, toFolder, false, withAnnotations, withComments, null, callback);
    }

    @Override
    public void moveFiles(List<BinderFile> files, BinderFolder toFolder, UserBinder toBinder, Callback<Void> callback) {
        copy(binderId(), ids(files, null, null), toBinder, toFolder, true, callback);
    }

    @Override
    public void movePages(List<BinderPage> pages, BinderFolder toFolder, UserBinder toBinder, boolean withAnnotations,
                          boolean withComments, String name, Callback<Void> callback) {
        copy(binderId(), ids(pages, null, null), toBinder, toFolder, true, withAnnotations, withComments, name, callback);
    }

    @Override
    public void cancelUploadingFile(BinderFile file, Callback<Void> callback) {
        // Only a running upload can be cancelled; the file is then gone, with the chat message about it.
        if (file.isServerFile()) {
            if (callback != null) callback.onError(409, "upload already finished");
            return;
        }
        // The deletes of the linked feed entries are not checked; only the file's own delete
        // decides what the callback hears.
        for (JsonResponseData d : BinderContent.list(binderId(), "feed", "file_id", file.getId())) {
            BinderContent.delete(binderId(), d.stringValueWithKey("id"));
        }
        done(BinderContent.delete(binderId(), file.getId()), callback);
    }

    @Override
    public void cleanup() {
        // After this no notification reaches a callback, even if the watcher still fires, because
        // dispatch returns on null.
        mWatcher.unwatch();
        mCallback = null;
    }

    private static void done(JsonResponse response, Callback<Void> callback) {
        // onCompleted runs only when the response did not fail; on failure Requests.failed has
        // already reported to the callback.
        if (!Requests.failed(response, callback) && callback != null) {
            callback.onCompleted(null);
        }
    }

    /**
     * Lets string fields that may be missing be compared with equals on the other side without a
     * null check.
     */
    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
