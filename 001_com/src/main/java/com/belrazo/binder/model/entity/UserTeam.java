/*
 * Exposes a team entry's fields through the EntityBase getters and builds its member list with one
 * ENTITY_LIST request of kind member, keyed by the id that getTeamId resolves. Nothing is cached,
 * so every getMembers call sends a fresh request and returns a new list.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.Requests;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;

/**
 * A team the user belongs to (object id = user id, item id = the user's team entry). Its fields carry the
 * team's fields and the team's id ("team_id"). With no item id it is the team itself (object id = team id).
 */
public class UserTeam extends EntityBase {

    public UserTeam() {
    }

    public String getTeamId() {
        // This check runs before the field read, so a team object, which has no team_id field,
        // still yields its own id.
        if (mId == null || mId.isEmpty()) {
            return mObjectId;
        }
        return getString("team_id");
    }

    public List<TeamMember> getMembers() {
        String teamId = getTeamId();
        JsonRequest req = Requests.request("ENTITY_LIST", teamId, null);
        req.addDataItem("kind", "member");
        List<TeamMember> members = new ArrayList<>();
        // Each returned item's id becomes a TeamMember tied to the same team id that the request
        // used.
        for (JsonResponseData d : Requests.dataOf(Requests.send(req)).datasWithKey("items")) {
            members.add(new TeamMember(teamId, d.stringValueWithKey("id")));
        }
        return members;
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
