/*
 * A binder member whose team_id decides whether it stands for a team, an org or a person. isOrg
 * sends a query for the team's object; the other getters read only the member's own fields.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.Requests;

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

    public boolean isTeam() {
        return !getString("team_id").isEmpty();
    }

    /** A member standing for an org (team_id names an org). */
    public boolean isOrg() {
        String teamId = getString("team_id");
        // A failed query reads as an empty payload, so the result is false.
        return !teamId.isEmpty()
                && "org".equals(Requests.dataOf(Requests.send(Requests.request("ENTITY_QUERY", teamId, null)))
                .stringValueWithKey("kind"));
    }

    /** The team this member stands for, or null. */
    public UserTeam getTeam() {
        String teamId = getString("team_id");
        if (teamId.isEmpty()) {
            return null;
        }
        // Built from the id alone, with object id = team id and an empty item id. Nothing is
        // fetched here.
        UserTeam team = new UserTeam();
        team.setObjectId(teamId);
        team.setId("");
        return team;
    }

    public String getTeamName() {
        UserTeam team = getTeam();
        return team == null ? "" : team.getName();
    }

    public boolean isPersonal() {
        // A member is personal exactly when team_id is empty.
        return !isTeam();
    }
}
