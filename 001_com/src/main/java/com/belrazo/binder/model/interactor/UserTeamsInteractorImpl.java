/*
 * Lists and creates the signed-in user's teams through server requests that are answered before
 * each method returns. It also turns the server's change reports about that user into
 * OnUserTeamCallback calls. subscribe sets the subscribed flag and starts the watcher on the
 * user's id before it sends the list request. The watcher forwards a report only while subscribed
 * is true, a callback is set, and the report's kind is user_team. cleanup clears the flag and the
 * callback and stops watching. Every UserTeam is built from an id alone and is owned by the
 * current user's id.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.Requests;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.Collection;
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
        // Set before watching starts; the watcher drops every report while this is false.
        subscribed = true;
        // Watching begins on the user's own id before the list is fetched, so changes made during
        // the fetch can still be reported.
        watcher.watch(myUserId());
        JsonRequest req = Requests.request("ENTITY_LIST", myUserId(), null);
        req.addDataItem("kind", "user_team");
        JsonResponse response = Requests.send(req);
        // On failure, Requests.failed is handed the callback and the method returns with no list,
        // but the watcher stays started until cleanup.
        if (Requests.failed(response, callback)) {
            return;
        }
        List<UserTeam> teams = new ArrayList<>();
        for (JsonResponseData d : response.getDatas().datasWithKey("items")) {
            // Only the id is read from each item; the UserTeam carries nothing else from the
            // response.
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
        // The new team's id is read from the top level of the response data, not from an items
        // list.
        UserTeam team = userTeam(response.getDatas().stringValueWithKey("id"));
        if (callback != null) {
            callback.onCompleted(team);
        }
    }

    @Override
    public void cleanup() {
        subscribed = false;
        watcher.unwatch();
        teamCallback = null;
    }

    /**
     * The object id is always the signed-in user's id, read again from the SDK on each call.
     */
    private static UserTeam userTeam(String id) {
        UserTeam team = new UserTeam();
        team.setObjectId(myUserId());
        team.setId(id);
        return team;
    }

    private static String myUserId() {
        return SdkFactory.getBinderSdk().getUserId();
    }

    /** Teams joined, left or created by any screen reach a subscribed list through the server's change reports. */
    private final ContentWatcher watcher = new ContentWatcher() {
        @Override
        public void onItemsChanged(String objectId, String kind, String change, List<String> itemIds) {
            // Reports are dropped while unsubscribed, while no callback is set, or when they are
            // for another kind, so cleanup silences them at once.
            if (!subscribed || teamCallback == null || !"user_team".equals(kind)) {
                return;
            }
            List<UserTeam> teams = new ArrayList<>();
            for (String id : itemIds) {
                teams.add(userTeam(id));
            }
            // A change other than created, updated or deleted is ignored once the list has been
            // built.
            if ("created".equals(change)) {
                teamCallback.onTeamsCreated(teams);
            } else if ("updated".equals(change)) {
                teamCallback.onTeamsUpdated(teams);
            } else if ("deleted".equals(change)) {
                teamCallback.onTeamsDeleted(teams);
            }
        }
    };
}
