/*
 * Built by obtain from a page's object id, item id and updated time. equals and hashCode compare
 * those three fields and the disk-cache key digests toString, so the memory and disk caches agree
 * on when two keys are the same.
 */
package com.belrazo.binder.ui.app;

import com.belrazo.binder.model.entity.BinderPage;
import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

/**
 * The Glide signature of a page's thumbnail: the page's identity and the time it was last
 * changed, so a cached thumbnail is used until the page changes.
 */
public class PageThumbKey implements Key {
    private final String objectId;
    private final String itemId;
    private final long updatedTime;

    private PageThumbKey(String objectId, String itemId, long updatedTime) {
        this.objectId = objectId;
        this.itemId = itemId;
        this.updatedTime = updatedTime;
    }

    public static PageThumbKey obtain(BinderPage page) {
        return new PageThumbKey(page.getObjectId(), page.getId(), page.getUpdatedTime());
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // toString carries all three fields, so changing its format changes every disk-cache key
        // and leaves earlier cached thumbnails unused; e.g. ids b1 and p7 at time 1000 give
        // PageThumbKey{b1/p7@1000}.
        messageDigest.update(toString().getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PageThumbKey)) {
            return false;
        }
        PageThumbKey other = (PageThumbKey) o;
        return updatedTime == other.updatedTime
                && (objectId == null ? other.objectId == null : objectId.equals(other.objectId))
                && (itemId == null ? other.itemId == null : itemId.equals(other.itemId));
    }

    @Override
    public int hashCode() {
        int result = objectId != null ? objectId.hashCode() : 0;
        result = 31 * result + (itemId != null ? itemId.hashCode() : 0);
        // Folds the long's high and low 32 bits together, as Long.hashCode does.
        result = 31 * result + (int) (updatedTime ^ (updatedTime >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "PageThumbKey{" + objectId + "/" + itemId + "@" + updatedTime + "}";
    }
}
