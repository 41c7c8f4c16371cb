/*
 * Reads a page of a binder by key. Its type decides whether it plays, can be drawn on, or takes a
 * laser pointer. Local file paths come straight from its fields, and the download methods pass
 * them to BinderResource.deliver with the caller's listener. The element count, comment count and
 * original document name each send list or query requests.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.BinderContent;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A page of a binder (object id = binder id; "file_id" names its file). Its background, vector and thumbnail
 * are files on the local disk. Types: 0 whiteboard, 10 image, 20 note, 30 video, 40 audio, 50 pdf, 60 web,
 * 70 clip, 80 url, 90 location.
 */
public class BinderPage extends EntityBase {
    /**
     * These page types are used by isPlayable and canBeAnnotated.
     */
    static final int TYPE_VIDEO = 30;
    static final int TYPE_AUDIO = 40;
    static final int TYPE_WEB = 60;
    static final int TYPE_CLIP = 70;
    static final int TYPE_URL = 80;

    public BinderPage() {
    }

    public BinderPage(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public int getType() {
        return getInt("type");
    }

    public String getName() {
        return getString("name");
    }

    public String getBinderId() {
        return mObjectId;
    }

    public BinderFile getFile() {
        String fileId = getString("file_id");
        return fileId.isEmpty() ? null : new BinderFile(mObjectId, fileId);
    }

    public long getSequence() {
        return BinderContent.sequence(mId);
    }

    public String getThumbnailPath() {
        String thumbnail = getString("thumbnail_path");
        // With no thumbnail, the background path is given instead.
        return thumbnail.isEmpty() ? getBackgroundPath() : thumbnail;
    }

    public String getBackgroundPath() {
        return getString("background_path");
    }

    public String getVectorPath() {
        return getString("vector_path");
    }

    public long getBackgroundSequence() {
        return getLong("background_sequence");
    }

    public long getVectorSequence() {
        return getLong("vector_sequence");
    }

    public String downloadBackgroundPath(OnDownloadListener listener) {
        return BinderResource.deliver(getBackgroundPath(), listener);
    }

    public String downloadVectorPath(OnDownloadListener listener) {
        return BinderResource.deliver(getVectorPath(), listener);
    }

    public String getUrl() {
        return getString("url");
    }

    public long getWidth() {
        return getLong("width");
    }

    public long getHeight() {
        return getLong("height");
    }

    public long getRotation() {
        return getLong("rotation");
    }

    public int getElementCount() {
        // Lists every element of the binder and keeps this page's, on each call.
        return BinderContent.list(mObjectId, "element", "page_id", mId).size();
    }

    public int getCommentCount() {
        return BinderContent.list(mObjectId, "comment", "page_id", mId).size();
    }

    public String getOriginalDocumentName() {
        BinderFile file = getFile();
        // If the file or its resource is missing, the result is "".
        BinderResource original = file == null ? null : file.getOriginalResource();
        return original == null ? "" : original.getName();
    }

    public boolean hasOriginalImage() {
        return !getString("original_path").isEmpty();
    }

    public boolean isServerPage() {
        return fields().stringValueWithKey("id") != null;
    }

    public boolean isPlayable() {
        int type = getType();
        // Video, audio and clip pages play: types 30, 40 and 70.
        return type == TYPE_VIDEO || type == TYPE_AUDIO || type == TYPE_CLIP;
    }

    /** Drawing needs a page that shows a picture: not a played or a live web page. */
    public boolean canBeAnnotated() {
        int type = getType();
        // For example, types 50 and 10 can be drawn on, while 30 and 60 cannot.
        return !isPlayable() && type != TYPE_WEB && type != TYPE_URL;
    }

    public boolean canHaveLaserPointer() {
        // Follows the same rule as drawing.
        return canBeAnnotated();
    }

    @SuppressWarnings("unchecked")
    public Map<String, String> getPageTags() {
        Map<String, String> tags = new LinkedHashMap<>();
        JsonResponseData d = fields();
        // A tags value that is not a map gives an empty result.
        Object v = d.valueWithKey("tags");
        if (v instanceof Map) {
            for (Map.Entry<Object, Object> e : ((Map<Object, Object>) v).entrySet()) {
                // Keys and values become strings, null values stay null, and the input's iteration
                // order is kept.
                tags.put(String.valueOf(e.getKey()), e.getValue() == null ? null : String.valueOf(e.getValue()));
            }
        }
        return tags;
    }

    public long getUpdatedTime() {
        return getLong("updated_time");
    }
}
