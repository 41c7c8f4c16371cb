/*
 * Answers questions about one member by sending requests through Requests as the SDK's signed-in
 * user, then comparing the results against the member given to init. Email status is a single
 * lookup. Shared binders come from listing the user's binders and scanning each one's members.
 * Removing a contact lists the contacts, finds the matching entry and deletes it. Every method
 * reads the sdk and user fields set by init, so init must come first; cleanup drops the member.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.Requests;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.InnerBinder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;

public class MemberProfileInteractorImpl implements MemberProfileInteractor {
    private MxBinderSdk sdk;
    private UserObject user;

    @Override
    public void init(MxBinderSdk sdk, UserObject user) {
        this.sdk = sdk;
        this.user = user;
    }

    @Override
    public void lookupEmailStatus(Callback<Integer> callback) {
        // The request runs as the signed-in user, while the email looked up is the member's; the
        // status integer is passed on as the server returns it.
        JsonRequest req = Requests.request("USER_LOOKUP_EMAIL", sdk.getUserId(), null);
        req.addDataItem("email", user.getEmail());
        JsonResponse response = Requests.send(req);
        if (Requests.failed(response, callback)) {
            return;
        }
        if (callback != null) {
            callback.onCompleted(response.getDatas().intValueWithKey("status"));
        }
    }

    @Override
    public void retrieveSharedBinders(Callback<List<UserBinder>> callback) {
        JsonRequest req = Requests.request("ENTITY_LIST", sdk.getUserId(), null);
        req.addDataItem("kind", "user_binder");
        JsonResponse response = Requests.send(req);
        if (Requests.failed(response, callback)) {
            return;
        }
        String userId = user.getUserId();
        String email = user.getEmail();
        List<UserBinder> shared = new ArrayList<>();
        // A binder counts as shared when any member other than the signed-in user matches by user
        // id, or matches by email ignoring case when the member's email is non-empty. The break
        // lists each binder once, and binders whose inner binder is null are skipped.
        for (JsonResponseData d : response.getDatas().datasWithKey("items")) {
            UserBinder binder = new UserBinder(sdk.getUserId(), d.stringValueWithKey("id"));
            InnerBinder inner = binder.getInnerBinder();
            if (inner == null) {
                continue;
            }
            for (BinderMember m : inner.getMembers()) {
                if (!m.isMyself() && (m.getUserId().equals(userId)
                        || (!email.isEmpty() && m.getEmail().equalsIgnoreCase(email)))) {
                    shared.add(binder);
                    break;
                }
            }
        }
        if (callback != null) {
            callback.onCompleted(shared);
        }
    }

    @Override
    public void removeContact(Callback<UserObject> callback) {
        JsonRequest list = Requests.request("ENTITY_LIST", sdk.getUserId(), null);
        list.addDataItem("kind", "contact");
        JsonResponse response = Requests.send(list);
        if (Requests.failed(response, callback)) {
            return;
        }
        String userId = user.getUserId();
        String email = user.getEmail();
        for (JsonResponseData d : response.getDatas().datasWithKey("items")) {
            // && binds tighter than ||, so a contact matches on a non-empty, equal user id or on a
            // non-empty email that is equal ignoring case. Only the first match is deleted before
            // returning.
            boolean same = !userId.isEmpty() && userId.equals(d.stringValueWithKey("user_id"))
                    || !email.isEmpty() && email.equalsIgnoreCase(d.stringValueWithKey("email"));
            if (same) {
                JsonResponse deleted = Requests.send(
                        Requests.request("ENTITY_DELETE", sdk.getUserId(), d.stringValueWithKey("id")));
                if (!Requests.failed(deleted, callback) && callback != null) {
                    callback.onCompleted(user);
                }
                return;
            }
        }
        // Reached only when no contact entry matched the member.
        if (callback != null) {
            callback.onError(404, "not a contact");
        }
    }

    @Override
    public void cleanup() {
        user = null;
    }
}
