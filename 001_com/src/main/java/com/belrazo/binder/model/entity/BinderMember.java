package com.belrazo.binder.model.entity;

/**
 * A member of a binder (object id = binder id, item id = member id).
 */
public class BinderMember extends UserObject {

    public BinderMember() {
    }

    public BinderMember(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public int getAccessType() {
        return getInt("access_type");
    }

    public int getStatus() {
        return getInt("status");
    }

    public String getUniqueId() {
        return getString("unique_id");
    }

    public boolean isTeam() {
        return !getString("team_id").isEmpty();
    }

    public boolean isPersonal() {
        return !isTeam();
    }
}
