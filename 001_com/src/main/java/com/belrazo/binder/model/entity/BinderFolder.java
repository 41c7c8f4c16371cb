/*
 * Reads a binder folder by key. Its parent comes from its folder_id, and its sequence from the
 * digits of its id.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.BinderContent;

/**
 * A folder of a binder (object id = binder id); "folder_id" names its parent folder ("" for the root).
 */
public class BinderFolder extends EntityBase {

    public BinderFolder() {
    }

    public BinderFolder(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public String getName() {
        return getString("name");
    }

    public BinderFolder getParent() {
        // An empty folder_id marks the root, so folders at the root have no parent object.
        String parentId = getString("folder_id");
        return parentId.isEmpty() ? null : new BinderFolder(mObjectId, parentId);
    }

    public long getSequence() {
        return BinderContent.sequence(mId);
    }

    public long getUpdatedTime() {
        return getLong("updated_time");
    }
}
