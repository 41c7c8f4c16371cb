package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.BinderContent;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;

/**
 * A to-do of a binder (object id = binder id). Its comments, attachments (references) and activity feeds carry
 * its id in "todo_id".
 */
public class BinderTodo extends EntityBase {

    public BinderTodo() {
    }

    public BinderTodo(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public String getBinderId() {
        return mObjectId;
    }

    public String getName() {
        return getString("name");
    }

    public String getNote() {
        return getString("note");
    }

    public boolean isCompleted() {
        return getBoolean("is_completed");
    }

    public boolean isMarked() {
        return getBoolean("is_marked");
    }

    /** True once the to-do is gone from the server. */
    public boolean isDeleted() {
        // Reads "id" from a fresh query; the to-do counts as deleted exactly when that answer
        // lacks it.
        return fields().stringValueWithKey("id") == null;
    }

    public long getDueDate() {
        return getLong("due_date");
    }

    public long getReminderTime() {
        return getLong("reminder_time");
    }

    public List<BinderReference> getReferences() {
        List<BinderReference> refs = new ArrayList<>();
        // Only each matching record's "id" is kept; the returned references query their own fields
        // later.
        for (JsonResponseData d : BinderContent.list(mObjectId, "reference", "todo_id", mId)) {
            refs.add(new BinderReference(mObjectId, d.stringValueWithKey("id")));
        }
        return refs;
    }

    public boolean hasReferences() {
        return !BinderContent.list(mObjectId, "reference", "todo_id", mId).isEmpty();
    }

    public int getCommentCount() {
        return BinderContent.list(mObjectId, "comment", "todo_id", mId).size();
    }

    public int getActivityCount() {
        return BinderContent.list(mObjectId, "feed", "todo_id", mId).size();
    }

    public BinderMember getAssignee() {
        // memberIdOfUser turns the user id into this binder's member id; an empty result gives
        // null rather than a handle.
        String memberId = BinderContent.memberIdOfUser(mObjectId, getString("assignee_id"));
        return memberId.isEmpty() ? null : new BinderMember(mObjectId, memberId);
    }

    public BinderMember getCreator() {
        String memberId = BinderContent.memberIdOfUser(mObjectId, getString("actor_id"));
        return memberId.isEmpty() ? null : new BinderMember(mObjectId, memberId);
    }

    public long getCreatedTime() {
        return getLong("created_time");
    }

    /** Position in the binder's list; to-dos without one keep their creation order. */
    public long getOrderNumber() {
        // The fields are fetched once so the key test and the read come from the same answer;
        // without "order_number" the item's sequence is used.
        JsonResponseData d = fields();
        return d.hasKey("order_number") ? d.longValueWithKey("order_number") : getSequence();
    }

    public long getSequence() {
        return BinderContent.sequence(mId);
    }
}
