/*
 * Represents an entry on a desktop agent. It reads its fields from the server and takes its object
 * id from the agent, whose listFolder supplies the child entries. The type field tells files,
 * folders and drives apart.
 */
package com.belrazo.binder.model.entity;

import java.io.File;
import java.util.List;
import java.util.UUID;

/**
 * A file, folder or drive on a desktop agent (object id = user id, item id = entry id).
 * Types: 10 file, 20 folder, 30 drive.
 */
public class Entry extends EntityBase {
    private final XeAgent mAgent;

    public Entry(XeAgent agent, String entryId) {
        // The agent must be non-null, since its object id is read here.
        super(agent.getObjectId(), entryId);
        this.mAgent = agent;
    }

    public XeAgent getAgent() {
        return mAgent;
    }

    public String getName() {
        return getString("name");
    }

    public int getType() {
        return getInt("type");
    }

    public long getModifiedTime() {
        return getLong("modified_time");
    }

    public long getLength() {
        return getLong("length");
    }

    public String getThumbnailPath() {
        return getString("thumbnail_path");
    }

    public boolean hasThumbnail() {
        return !getThumbnailPath().isEmpty();
    }

    /** The entries inside this folder or drive. */
    public List<Entry> getEntries() {
        return mAgent.listFolder(mId);
    }

    /** Hands over the thumbnail's path when the server holds one there. */
    public void downloadThumbnailPath(OnDownloadListener listener) {
        // With no listener nothing is reported and the request id is dropped. Unlike
        // BinderResource.deliver, the path is handed over as stored rather than made absolute, and
        // a failure sends onError without a progress call.
        String requestId = UUID.randomUUID().toString();
        String path = getThumbnailPath();
        if (listener == null) {
            return;
        }
        if (!path.isEmpty() && new File(path).isFile()) {
            long length = new File(path).length();
            listener.onProgressUpdate(requestId, length, length);
            listener.onComplete(requestId, path);
        } else {
            listener.onError(requestId, 404, "no thumbnail");
        }
    }
}
