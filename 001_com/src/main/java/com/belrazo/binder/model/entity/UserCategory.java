/*
 * Wraps a category of the user's binders, with each getter querying the server. There is no id
 * constructor, so callers set the object and item ids with the setters, as UserBinder.getCategory
 * does. isTeam is true when "team_id" is non-empty.
 */
package com.belrazo.binder.model.entity;

/**
 * A category of the user's binders (object id = user id, item id = category id).
 */
public class UserCategory extends EntityBase {

    public UserCategory() {
    }

    public String getName() {
        return getString("name");
    }

    public int getBinderCount() {
        return getInt("binder_count");
    }

    public boolean isDefault() {
        return getBoolean("is_default");
    }

    public boolean isOrg() {
        return getBoolean("is_org");
    }

    public boolean isOrgInvited() {
        return getBoolean("is_org_invited");
    }

    public boolean isTeam() {
        return !getTeamId().isEmpty();
    }

    public String getTeamId() {
        return getString("team_id");
    }
}
