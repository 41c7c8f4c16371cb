/*
 * Reads a team member's user fields through UserObject along with its access level. It asks the
 * server for the team's own name with a query that has no item id.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.Requests;
import com.belrazo.isdk.protocol.JsonRequest;

/**
 * A member of a team (object id = team id, item id = member id); its fields carry the user's fields.
 */
public class TeamMember extends UserObject {

    public TeamMember() {
    }

    public TeamMember(String teamId, String itemId) {
        super(teamId, itemId);
    }

    public String getTeamId() {
        return mObjectId;
    }

    public String getTeamName() {
        JsonRequest req = Requests.request("ENTITY_QUERY", mObjectId, null);
        String name = Requests.dataOf(Requests.send(req)).stringValueWithKey("name");
        return name == null ? "" : name;
    }

    public int getAccessType() {
        return getInt("access_type");
    }

    public boolean isOwner() {
        // Any level at or above BinderObject.ACCESS_OWNER counts as owner, not just an equal one.
        return getAccessType() >= BinderObject.ACCESS_OWNER;
    }
}
