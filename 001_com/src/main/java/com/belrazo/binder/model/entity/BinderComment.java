/*
 * Reads a comment's fields by key through EntityBase's getters. The commenter is found by looking
 * up the actor's member entry in the binder.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.BinderContent;

/**
 * A comment in a binder (object id = binder id): a chat message, or a comment on a page ("page_id") or a
 * to-do ("todo_id"); it may carry a voice clip ("media_path", "media_duration").
 */
public class BinderComment extends EntityBase {

    public BinderComment() {
    }

    public BinderComment(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public String getText() {
        return getString("text");
    }

    public String getRichText() {
        return getString("rich_text");
    }

    public boolean hasRichText() {
        return !getRichText().isEmpty();
    }

    public boolean hasMedia() {
        return !getMediaPath().isEmpty();
    }

    public String getMediaPath() {
        return getString("media_path");
    }

    public long getMediaDuration() {
        return getLong("media_duration");
    }

    public boolean isDeleted() {
        // Counts as deleted when its fields carry no id or when the is_deleted flag is set.
        return fields().stringValueWithKey("id") == null || getBoolean("is_deleted");
    }

    public BinderMember getCommenter() {
        // Maps the actor's user id to a member id by listing the binder's members. An actor with
        // no member entry, or an empty actor_id, gives null.
        String memberId = BinderContent.memberIdOfUser(mObjectId, getString("actor_id"));
        return memberId.isEmpty() ? null : new BinderMember(mObjectId, memberId);
    }

    public long getCreatedTime() {
        return getLong("created_time");
    }

    public long getUpdatedTime() {
        return getLong("updated_time");
    }
}
