/*
 * Finds a file's pages by listing the binder's pages and keeping those whose file_id is this
 * file's id; every page getter sends that list request again. Upload state comes from "uploaded"
 * and "upload_length", and isServerFile, getConvertStatus and getTotalProgress are all derived
 * from it.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.BinderContent;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;

/**
 * A file of a binder (object id = binder id): a named set of pages ("file_id" on each page) in a folder
 * ("folder_id", "" for the root), made from an original resource ("resource_id") whose bytes the server receives
 * over time ("uploaded" of "upload_length").
 */
public class BinderFile extends EntityBase {
    /** Conversion status of a file whose pages are made. */
    static final int CONVERT_DONE = 30;

    public BinderFile() {
    }

    public BinderFile(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public String getName() {
        return getString("name");
    }

    public List<BinderPage> getPages() {
        List<BinderPage> pages = new ArrayList<>();
        // Pages keep the order in which the list returns them.
        for (JsonResponseData d : BinderContent.list(mObjectId, "page", "file_id", mId)) {
            pages.add(new BinderPage(mObjectId, d.stringValueWithKey("id")));
        }
        return pages;
    }

    public int getPageCount() {
        return BinderContent.list(mObjectId, "page", "file_id", mId).size();
    }

    public BinderPage getFirstPage() {
        List<JsonResponseData> pages = BinderContent.list(mObjectId, "page", "file_id", mId);
        return pages.isEmpty() ? null : new BinderPage(mObjectId, pages.get(0).stringValueWithKey("id"));
    }

    public BinderResource getOriginalResource() {
        String resourceId = getString("resource_id");
        return resourceId.isEmpty() ? null : new BinderResource(mObjectId, resourceId);
    }

    public BinderFolder getParent() {
        String folderId = getString("folder_id");
        return folderId.isEmpty() ? null : new BinderFolder(mObjectId, folderId);
    }

    public long getSequence() {
        // Orders files by the digits of the id; see BinderContent.sequence.
        return BinderContent.sequence(mId);
    }

    public long getUpdatedTime() {
        return getLong("updated_time");
    }

    /** Pages are made when the file is stored, so a stored file is converted. */
    public int getConvertStatus() {
        return isServerFile() ? CONVERT_DONE : 0;
    }

    /** The file is on the server and its upload has finished. */
    public boolean isServerFile() {
        JsonResponseData d = fields();
        // Needs an id and an uploaded count of at least upload_length: 300 of 400 is unfinished,
        // 400 of 400 is finished.
        return d.stringValueWithKey("id") != null && d.longValueWithKey("uploaded") >= d.longValueWithKey("upload_length");
    }

    /** Percent of the file stored on the server. */
    public long getTotalProgress() {
        JsonResponseData d = fields();
        long length = d.longValueWithKey("upload_length");
        // For example, 100 of 400 gives 25, and integer division truncates, so 1 of 3 gives 33.
        // With no positive length, a stored file gives 100 and any other gives 0.
        return length > 0 ? d.longValueWithKey("uploaded") * 100 / length : isServerFile() ? 100 : 0;
    }
}
