/*
 * Reads a binder resource's name, path and url from the server and works on its local file: its
 * length, its stored status and delivery to a download listener. download and the static deliver
 * use the same path, so both report through the same listener sequence.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.BinderContent;

import java.io.File;
import java.util.UUID;

/**
 * A stored resource of a binder (object id = binder id): the original of a file, an attachment or a recording.
 * Its content is a file on the local disk ("path"); "file_id" names the file it belongs to.
 */
public class BinderResource extends EntityBase {
    /** Status of a resource whose content is stored. */
    static final int STATUS_STORED = 20;

    public BinderResource() {
    }

    public BinderResource(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public String getName() {
        return getString("name");
    }

    public String getPath() {
        return getString("path");
    }

    public String getUrl() {
        return getString("url");
    }

    /**
     * An empty path gives 0 without touching the disk; otherwise the answer is File.length, which
     * is 0 for a missing file.
     */
    public long getContentLength() {
        String path = getPath();
        return path.isEmpty() ? 0 : new File(path).length();
    }

    public int getStatus() {
        return new File(getPath()).isFile() ? STATUS_STORED : 0;
    }

    public long getSequence() {
        return BinderContent.sequence(mId);
    }

    public BinderFile getFile() {
        String fileId = getString("file_id");
        return fileId.isEmpty() ? null : new BinderFile(mObjectId, fileId);
    }

    /** Hands the local path of the content to the listener; returns the request id. */
    public String download(OnDownloadListener listener) {
        return deliver(getPath(), listener);
    }

    /**
     * Always returns a fresh random request id, even with no listener. A regular file gives one
     * progress call with its length as both bytes and total, then onComplete with the absolute
     * path; anything else gives progress -1/-1 and then onError with code 404.
     */
    static String deliver(String path, OnDownloadListener listener) {
        String requestId = UUID.randomUUID().toString();
        File f = new File(path);
        if (listener != null) {
            if (!path.isEmpty() && f.isFile()) {
                listener.onProgressUpdate(requestId, f.length(), f.length());
                listener.onComplete(requestId, f.getAbsolutePath());
            } else {
                listener.onProgressUpdate(requestId, -1, -1);
                listener.onError(requestId, 404, "no content: " + path);
            }
        }
        return requestId;
    }
}
