package com.belrazo.binder.model.entity;

/**
 * A team the user belongs to (object id = user id, item id = the user's team entry). Its fields carry the
 * team's fields and the team's id ("team_id").
 */
public class UserTeam extends EntityBase {

    public UserTeam() {
    }

    public String getTeamId() {
        return getString("team_id");
    }

    public String getName() {
        return getString("name");
    }

    public boolean isOwner() {
        return getBoolean("is_owner");
    }

    public int getMemberCount() {
        return getInt("member_count");
    }

    public int getType() {
        return getInt("type");
    }
}
