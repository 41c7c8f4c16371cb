/*
 * Carries out team operations as blocking server requests built by Requests, keyed by the team id
 * of the UserTeam given to init, so init must come before any other call. Each method reports its
 * result to its own Callback. Rename, member addition, removal and ownership change also notify
 * the profile callback, but only while the subscribed flag set by subscribe is true. Nothing here
 * watches the server, so changes made elsewhere never reach the profile callback.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.Requests;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TeamProfileInteractorImpl implements TeamProfileInteractor {
    private UserTeam team;
    private OnTeamProfileCallback profileCallback;
    /**
     * Gates the profile-callback notices; it is false until subscribe is called.
     */
    private boolean subscribed;

    @Override
    public void init(UserTeam team, OnTeamProfileCallback callback) {
        this.team = team;
        this.profileCallback = callback;
    }

    @Override
    public void subscribe() {
        subscribed = true;
    }

    @Override
    public void unsubscribe() {
        subscribed = false;
    }

    @Override
    public void retrieveTeamMembers(Callback<List<TeamMember>> callback) {
        // Each listed item's id becomes a TeamMember of this team; no other field of the item is
        // read.
        String teamId = team.getTeamId();
        JsonRequest req = Requests.request("ENTITY_LIST", teamId, null);
        req.addDataItem("kind", "member");
        JsonResponse response = Requests.send(req);
        if (Requests.failed(response, callback)) {
            return;
        }
        List<TeamMember> members = new ArrayList<>();
        for (JsonResponseData d : response.getDatas().datasWithKey("items")) {
            members.add(new TeamMember(teamId, d.stringValueWithKey("id")));
        }
        if (callback != null) {
            callback.onCompleted(members);
        }
    }

    @Override
    public void updateTeamName(String name, Callback<UserTeam> callback) {
        // A blank name such as "   " is rejected with 400 before any request; a non-blank name is
        // sent untrimmed.
        if (name == null || name.trim().isEmpty()) {
            if (callback != null) {
                callback.onError(400, "name is required");
            }
            return;
        }
        JsonRequest req = Requests.request("ENTITY_UPDATE", team.getTeamId(), null);
        req.addDataItem("name", name);
        JsonResponse response = Requests.send(req);
        if (Requests.failed(response, callback)) {
            return;
        }
        if (subscribed && profileCallback != null) {
            profileCallback.onTeamUpdated();
        }
        if (callback != null) {
            // The UserTeam handed back is the one from init; the new name is not copied into it
            // here.
            callback.onCompleted(team);
        }
    }

    @Override
    public void deleteTeam(Callback<UserTeam> callback) {
        JsonResponse response = Requests.send(Requests.request("TEAM_DELETE", team.getTeamId(), null));
        if (!Requests.failed(response, callback) && callback != null) {
            callback.onCompleted(team);
        }
    }

    @Override
    public void leaveTeam(Callback<Void> callback) {
        String teamId = team.getTeamId();
        TeamMember me = null;
        // Searches a freshly fetched member list for the signed-in user; if several members
        // matched, the last one would be kept.
        for (TeamMember m : members(teamId)) {
            if (m.isMyself()) {
                me = m;
            }
        }
        if (me == null) {
            if (callback != null) {
                callback.onError(404, "not in the team");
            }
            return;
        }
        // Leaving is done by removing the user's own member id from the team.
        JsonResponse response = Requests.send(Requests.request("TEAM_REMOVE_MEMBER", teamId, me.getId()));
        if (!Requests.failed(response, callback) && callback != null) {
            callback.onCompleted(null);
        }
    }

    @Override
    public void addMembers(InviteesVO invitees, Callback<Void> callback) {
        String teamId = team.getTeamId();
        List<TeamMember> added = new ArrayList<>();
        JsonResponse failure = null;
        List<JsonRequest> requests = new ArrayList<>();
        // Requests for emails come first, then those for user ids. Null invitees or null lists add
        // nothing, and with no requests the callback simply completes.
        if (invitees != null && invitees.getEmails() != null) {
            for (String email : invitees.getEmails()) {
                JsonRequest req = Requests.request("TEAM_ADD_MEMBER", teamId, null);
                req.addDataItem("email", email);
                requests.add(req);
            }
        }
        if (invitees != null && invitees.getUserIds() != null) {
            for (String userId : invitees.getUserIds()) {
                JsonRequest req = Requests.request("TEAM_ADD_MEMBER", teamId, null);
                req.addDataItem("user_id", userId);
                requests.add(req);
            }
        }
        // Every request is sent even after one fails, and only the first failure is kept. Example:
        // with three invitees where the second fails, two members are added and the second's error
        // is reported.
        for (JsonRequest req : requests) {
            JsonResponse response = Requests.send(req);
            if (Requests.isSuccess(response)) {
                added.add(new TeamMember(teamId, response.getDatas().stringValueWithKey("id")));
            } else if (failure == null) {
                failure = response;
            }
        }
        // Members added around a failure are still reported, so the profile callback can hear of
        // additions while the caller's callback gets an error.
        if (!added.isEmpty() && subscribed && profileCallback != null) {
            profileCallback.onTeamMembersAdded(added);
        }
        if (failure != null) {
            Requests.failed(failure, callback);
        } else if (callback != null) {
            callback.onCompleted(null);
        }
    }

    @Override
    public void removeMember(TeamMember member, Callback<TeamMember> callback) {
        JsonResponse response = Requests.send(Requests.request("TEAM_REMOVE_MEMBER", team.getTeamId(), member.getId()));
        if (Requests.failed(response, callback)) {
            return;
        }
        if (subscribed && profileCallback != null) {
            profileCallback.onTeamMembersRemoved(Collections.singletonList(member));
        }
        if (callback != null) {
            callback.onCompleted(member);
        }
    }

    @Override
    public void setAsTeamOwner(TeamMember member, Callback<TeamMember> callback) {
        // The current owner is read before the change, because after it the list would show the
        // new owner.
        TeamMember oldOwner = null;
        for (TeamMember m : members(team.getTeamId())) {
            if (m.isOwner()) {
                oldOwner = m;
            }
        }
        JsonResponse response = Requests.send(Requests.request("TEAM_SET_OWNER", team.getTeamId(), member.getId()));
        if (Requests.failed(response, callback)) {
            return;
        }
        if (subscribed && profileCallback != null) {
            List<TeamMember> updated = new ArrayList<>();
            updated.add(member);
            // The old owner is listed only when it differs from the new one. Example: with owner
            // A, making B owner gives [B, A]; making A owner again gives [A].
            if (oldOwner != null && !oldOwner.equals(member)) {
                updated.add(oldOwner);
            }
            profileCallback.onTeamMembersUpdated(updated);
            profileCallback.onTeamOwnerChanged(member);
        }
        if (callback != null) {
            callback.onCompleted(member);
        }
    }

    /**
     * Unlike retrieveTeamMembers, no error is reported here; the items are read from whatever
     * Requests.dataOf gives for the response.
     */
    private static List<TeamMember> members(String teamId) {
        JsonRequest req = Requests.request("ENTITY_LIST", teamId, null);
        req.addDataItem("kind", "member");
        List<TeamMember> members = new ArrayList<>();
        for (JsonResponseData d : Requests.dataOf(Requests.send(req)).datasWithKey("items")) {
            members.add(new TeamMember(teamId, d.stringValueWithKey("id")));
        }
        return members;
    }
}
