/*
 * Turns meet operations into server requests sent synchronously through Requests, with onCompleted
 * called on the calling thread. Schedule and update check the times locally first, then write the
 * topic, times, agenda, recording flag and repeat rule; delete removes the meet's entity. Inviting
 * gathers user ids from the invitees and from each team's member list and removes the signed-in
 * user. It then sends one BINDER_INVITE_MEMBER request per user id and per email to the meet's
 * binder. No state is kept between calls.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.Requests;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class UserMeetsInteractorImpl implements UserMeetsInteractor {

    @Override
    public void scheduleMeet(String topic, long startTime, long endTime, String parentBinderId, String agenda,
                             boolean autoRecording, String rrule, Callback<UserBinder> callback) {
        // Only an end before the start is refused: start 1000 and end 900 fails with 400, while
        // equal times pass as a zero-length meet.
        if (endTime < startTime) {
            if (callback != null) {
                callback.onError(400, "the meet ends before it starts");
            }
            return;
        }
        JsonRequest req = Requests.request("USER_SCHEDULE_MEET", myUserId(), null);
        req.addDataItem("name", topic);
        req.addDataItem("scheduled_start_time", startTime);
        req.addDataItem("scheduled_end_time", endTime);
        // A null agenda or rrule is sent as "", so these fields are always present; the parent
        // binder is added only when one is given.
        req.addDataItem("agenda", agenda == null ? "" : agenda);
        req.addDataItem("auto_recording", autoRecording);
        req.addDataItem("rrule", rrule == null ? "" : rrule);
        if (parentBinderId != null) {
            req.addDataItem("parent_binder_id", parentBinderId);
        }
        JsonResponse response = Requests.send(req);
        if (!Requests.failed(response, callback) && callback != null) {
            // The new meet is a UserBinder under the user's object, with the id the response
            // returns.
            callback.onCompleted(new UserBinder(myUserId(), response.getDatas().stringValueWithKey("id")));
        }
    }

    @Override
    public void updateMeet(UserBinder meet, String topic, long startTime, long endTime, String agenda,
                           boolean autoRecording, String rrule, Callback<UserBinder> callback) {
        // The 0/0 case passes this check, since it runs before the 0/0 test. A single zero, such
        // as start 0 and end 500, still sends both times.
        if (endTime < startTime) {
            if (callback != null) {
                callback.onError(400, "the meet ends before it starts");
            }
            return;
        }
        JsonRequest req = Requests.request("ENTITY_UPDATE", meet.getObjectId(), meet.getId());
        req.addDataItem("name", topic);
        // 0 for both: the times are unchanged
        if (startTime != 0 || endTime != 0) {
            req.addDataItem("scheduled_start_time", startTime);
            req.addDataItem("scheduled_end_time", endTime);
        }
        req.addDataItem("agenda", agenda == null ? "" : agenda);
        req.addDataItem("auto_recording", autoRecording);
        req.addDataItem("rrule", rrule == null ? "" : rrule);
        JsonResponse response = Requests.send(req);
        if (!Requests.failed(response, callback) && callback != null) {
            // The meet passed in is returned unchanged; none of its fields are updated here.
            callback.onCompleted(meet);
        }
    }

    @Override
    public void deleteMeet(UserBinder meet, Callback<UserBinder> callback) {
        JsonResponse response = Requests.send(Requests.request("ENTITY_DELETE", meet.getObjectId(), meet.getId()));
        if (!Requests.failed(response, callback) && callback != null) {
            callback.onCompleted(meet);
        }
    }

    @Override
    public void inviteToMeet(UserBinder meet, String message, InviteesVO invitees, Callback<Void> callback) {
        String binderId = meet.getBinderId();
        // A LinkedHashSet drops a user named both directly and through a team, and keeps the order
        // in which users were first seen.
        Set<String> userIds = new LinkedHashSet<>();
        List<String> emails = new ArrayList<>();
        if (invitees != null) {
            if (invitees.getUserIds() != null) userIds.addAll(invitees.getUserIds());
            if (invitees.getEmails() != null) emails.addAll(invitees.getEmails());
            if (invitees.getTeamIds() != null) {
                for (String teamId : invitees.getTeamIds()) {
                    JsonRequest req = Requests.request("ENTITY_LIST", teamId, null);
                    req.addDataItem("kind", "member");
                    for (JsonResponseData d : Requests.dataOf(Requests.send(req)).datasWithKey("items")) {
                        userIds.add(d.stringValueWithKey("user_id"));
                    }
                }
            }
        }
        // Removed after the teams are merged, so the signed-in user is not invited even when
        // listed as a team member.
        userIds.remove(myUserId());
        JsonResponse failure = null;
        List<JsonRequest> requests = new ArrayList<>();
        for (String userId : userIds) {
            JsonRequest req = Requests.request("BINDER_INVITE_MEMBER", binderId, null);
            req.addDataItem("user_id", userId);
            requests.add(req);
        }
        for (String email : emails) {
            JsonRequest req = Requests.request("BINDER_INVITE_MEMBER", binderId, null);
            req.addDataItem("email", email);
            requests.add(req);
        }
        // Every request is sent even after a failure. Only the first non-409 failure is kept and
        // reported once at the end, so with results ok, 500 and 403 the callback gets the 500
        // failure.
        for (JsonRequest req : requests) {
            if (message != null) {
                req.addDataItem("message", message);
            }
            JsonResponse response = Requests.send(req);
            // someone already in the meet stays invited
            if (!Requests.isSuccess(response) && response.getErrorCode() != 409 && failure == null) {
                failure = response;
            }
        }
        if (failure != null) {
            Requests.failed(failure, callback);
        } else if (callback != null) {
            callback.onCompleted(null);
        }
    }

    /**
     * No state is held, so there is nothing to release.
     */
    @Override
    public void cleanup() {
    }

    private static String myUserId() {
        return SdkFactory.getBinderSdk().getUserId();
    }
}
