package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.Requests;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class UserTeamsInteractorImpl implements UserTeamsInteractor {
    private OnUserTeamCallback teamCallback;
    private boolean subscribed;

    @Override
    public void setOnUserTeamCallback(OnUserTeamCallback callback) {
        this.teamCallback = callback;
    }

    @Override
    public void subscribe(Callback<Collection<UserTeam>> callback) {
        subscribed = true;
        JsonRequest req = Requests.request("ENTITY_LIST", myUserId(), null);
        req.addDataItem("kind", "user_team");
        JsonResponse response = Requests.send(req);
        if (Requests.failed(response, callback)) {
            return;
        }
        List<UserTeam> teams = new ArrayList<>();
        for (JsonResponseData d : response.getDatas().datasWithKey("items")) {
            teams.add(userTeam(d.stringValueWithKey("id")));
        }
        if (callback != null) {
            callback.onCompleted(teams);
        }
    }

    @Override
    public void createTeam(String name, Callback<UserTeam> callback) {
        JsonRequest req = Requests.request("USER_CREATE_TEAM", myUserId(), null);
        req.addDataItem("name", name);
        JsonResponse response = Requests.send(req);
        if (Requests.failed(response, callback)) {
            return;
        }
        UserTeam team = userTeam(response.getDatas().stringValueWithKey("id"));
        if (subscribed && teamCallback != null) {
            teamCallback.onTeamsCreated(Collections.singletonList(team));
        }
        if (callback != null) {
            callback.onCompleted(team);
        }
    }

    @Override
    public void cleanup() {
        subscribed = false;
        teamCallback = null;
    }

    private static UserTeam userTeam(String id) {
        UserTeam team = new UserTeam();
        team.setObjectId(myUserId());
        team.setId(id);
        return team;
    }

    private static String myUserId() {
        return SdkFactory.getBinderSdk().getUserId();
    }
}
