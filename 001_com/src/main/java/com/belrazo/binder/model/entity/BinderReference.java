/*
 * Resolves a to-do attachment into the entity it points at, building a page or file handle from
 * "ref_id" and "ref_kind" and keeping it only if the server still knows it.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;

/**
 * An attachment of a to-do (object id = binder id; "todo_id" names the to-do, "ref_id" and "ref_kind" the
 * file or page it points at).
 */
public class BinderReference extends EntityBase {

    public BinderReference() {
    }

    public BinderReference(String objectId, String itemId) {
        super(objectId, itemId);
    }

    /** The file or page referred to; empty when it no longer exists. */
    public List<EntityBase> getFiles() {
        List<EntityBase> files = new ArrayList<>();
        JsonResponseData d = fields();
        String refId = d.stringValueWithKey("ref_id");
        if (refId == null || refId.isEmpty()) {
            return files;
        }
        // Only the exact kind "page" gives a BinderPage; any other or missing kind gives a
        // BinderFile, and a second query for that handle's "id" drops it when the server no longer
        // has it.
        EntityBase ref = "page".equals(d.stringValueWithKey("ref_kind")) ? new BinderPage(mObjectId, refId)
                : new BinderFile(mObjectId, refId);
        if (ref.fields().stringValueWithKey("id") != null) {
            files.add(ref);
        }
        return files;
    }
}
