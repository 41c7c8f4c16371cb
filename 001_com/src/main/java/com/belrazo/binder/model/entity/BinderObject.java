/*
 * Reads a binder by key and adds lookups that list related entries: its members (one ENTITY_LIST
 * per call), the signed-in user's binder entries, and its tags. The owner, myself, access type and
 * canWrite all build on getMembers, so each one costs a list request and a scan.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.BinderContent;
import com.belrazo.binder.model.Requests;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;

/**
 * A binder itself (object id = binder id, no item id).
 */
public class BinderObject extends EntityBase {

    /** Access types a member may hold. */
    static final int ACCESS_VIEWER = 100;
    /**
     * The values rise with rights, so canWrite can compare them: 200 and 300 may write, 100 may
     * not.
     */
    static final int ACCESS_EDITOR = 200;
    static final int ACCESS_OWNER = 300;

    public BinderObject() {
    }

    public BinderObject(String binderId) {
        super(binderId, "");
    }

    public String getName() {
        return getString("name");
    }

    public String getDescription() {
        return getString("description");
    }

    public List<BinderMember> getMembers() {
        List<BinderMember> members = new ArrayList<>();
        JsonRequest req = Requests.request("ENTITY_LIST", mObjectId, null);
        req.addDataItem("kind", "member");
        for (JsonResponseData d : Requests.dataOf(Requests.send(req)).datasWithKey("items")) {
            members.add(new BinderMember(mObjectId, d.stringValueWithKey("id")));
        }
        return members;
    }

    public BinderMember getOwner() {
        // Compares owner_id with each member's user id, and gives null when no member matches.
        String ownerId = getString("owner_id");
        for (BinderMember m : getMembers()) {
            if (ownerId.equals(m.getUserId())) {
                return m;
            }
        }
        return null;
    }

    public BinderMember getMyself() {
        for (BinderMember m : getMembers()) {
            if (m.isMyself()) {
                return m;
            }
        }
        return null;
    }

    /** The signed-in user's access type here, 0 when not a member. */
    public int getAccessType() {
        BinderMember me = getMyself();
        // Gives 0 when the user has no member entry, which makes canWrite false.
        return me == null ? 0 : me.getAccessType();
    }

    public boolean canWrite() {
        return getAccessType() >= ACCESS_EDITOR;
    }

    public boolean isConversation() {
        return getBoolean("is_conversation");
    }

    public int getMemberCount() {
        return getInt("member_count");
    }

    public long getCreatedTime() {
        return getLong("created_time");
    }

    public long getUpdatedTime() {
        return getLong("updated_time");
    }

    /** The signed-in user's entry for this binder, or null. */
    public UserBinder getUserBinder() {
        String me = myUserId();
        if (me == null) {
            return null;
        }
        // Lists the entries kept under the user (object id = user id) and keeps the one whose
        // binder_id is this binder.
        JsonRequest req = Requests.request("ENTITY_LIST", me, null);
        req.addDataItem("kind", "user_binder");
        for (JsonResponseData d : Requests.dataOf(Requests.send(req)).datasWithKey("items")) {
            if (mObjectId != null && mObjectId.equals(d.stringValueWithKey("binder_id"))) {
                UserBinder ub = new UserBinder();
                // The entry lives under the user, so its object id is the user id and its item id
                // is the entry id.
                ub.setObjectId(me);
                ub.setId(d.stringValueWithKey("id"));
                return ub;
            }
        }
        return null;
    }

    public List<BinderTag> getTags() {
        List<BinderTag> tags = new ArrayList<>();
        // With no key, every tag of the binder is returned.
        for (JsonResponseData d : BinderContent.list(mObjectId, "tag", null, null)) {
            tags.add(new BinderTag(mObjectId, d.stringValueWithKey("id")));
        }
        return tags;
    }
}
