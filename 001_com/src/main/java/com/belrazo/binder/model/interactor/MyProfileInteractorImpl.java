/*
 * Serves the signed-in user's profile from one shared instance that reads fresh from the server on
 * every getter and writes each change with one request. Reads go through myField, which queries
 * the user's entity by the SDK's current user id, so nothing is cached and each getter costs a
 * request. Writes pass through profileChange, orgChange or complete, which all follow one order:
 * send, stop on failure, notify listeners, then complete the caller's callback. All callers share
 * the listener list and the watcher, and the watcher turns server-side user updates into
 * onEmailVerified events.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.Requests;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MyProfileInteractorImpl implements MyProfileInteractor {
    /**
     * Created lazily by getInstance, which is synchronized so two first callers cannot build two
     * instances.
     */
    private static MyProfileInteractorImpl sInstance;

    /**
     * Copy-on-write makes each notification loop walk a snapshot, so a listener may add or remove
     * listeners while being notified without a ConcurrentModificationException.
     */
    private final List<OnMyProfileCallback> callbacks = new CopyOnWriteArrayList<>();
    private final ContentWatcher watcher = new ContentWatcher() {
        @Override
        public void onItemsChanged(String objectId, String kind, String change, List<String> itemIds) {
            // The flag is re-read from the server on each user update, so onEmailVerified fires on
            // every such update for as long as email_verified is "true".
            if ("user".equals(kind) && "updated".equals(change) && "true".equals(myField("email_verified"))) {
                for (OnMyProfileCallback c : callbacks) {
                    c.onEmailVerified();
                }
            }
        }
    };

    public static synchronized MyProfileInteractorImpl getInstance() {
        if (sInstance == null) {
            sInstance = new MyProfileInteractorImpl();
        }
        return sInstance;
    }

    @Override
    public UserObject getCurrentUser() {
        String userId = myUserId();
        // Null when no user id is set; otherwise a new UserObject built from the id alone.
        return userId == null ? null : new UserObject(userId, "");
    }

    @Override
    public String getOrgId() {
        return myField("org_id");
    }

    @Override
    public String getOrgName() {
        return myField("org_name");
    }

    @Override
    public String getOrgType() {
        return myField("org_type");
    }

    @Override
    public boolean isOrgMember() {
        String orgId = getOrgId();
        // The user is a member when org_id is non-empty; null or empty means no org.
        return orgId != null && !orgId.isEmpty();
    }

    @Override
    public boolean isOrgOwner() {
        // Only the exact string "true" counts; null or any other value gives false.
        return "true".equals(myField("is_org_owner"));
    }

    @Override
    public void addMyProfileCallback(OnMyProfileCallback callback) {
        // A null or already registered listener is not added, but the watcher is pointed at the
        // current user id on every call.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
        watcher.watch(myUserId());
    }

    @Override
    public void removeMyProfileCallback(OnMyProfileCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void updateUserProfilePicture(String picture, String picture2x, String picture4x, Callback<Void> callback) {
        // All three picture sizes go in one ENTITY_UPDATE; clearUserProfilePicture reuses this
        // with empty strings.
        JsonRequest req = Requests.request("ENTITY_UPDATE", myUserId(), null);
        req.addDataItem("picture", picture);
        req.addDataItem("picture2x", picture2x);
        req.addDataItem("picture4x", picture4x);
        profileChange(req, callback);
    }

    @Override
    public void clearUserProfilePicture(Callback<Void> callback) {
        updateUserProfilePicture("", "", "", callback);
    }

    @Override
    public void updateUserInfo(String firstName, String lastName, String phoneNum, Callback<Void> callback) {
        JsonRequest req = Requests.request("ENTITY_UPDATE", myUserId(), null);
        req.addDataItem("first_name", firstName);
        req.addDataItem("last_name", lastName);
        req.addDataItem("phone_num", phoneNum);
        profileChange(req, callback);
    }

    @Override
    public void updateUserEmail(String email, Callback<Void> callback) {
        JsonRequest req = Requests.request("USER_UPDATE_EMAIL", myUserId(), null);
        req.addDataItem("email", email);
        profileChange(req, callback);
    }

    @Override
    public void resendEmailConfirmation(Callback<Void> callback) {
        complete(Requests.send(Requests.request("USER_RESEND_EMAIL_CONFIRMATION", myUserId(), null)), callback);
    }

    @Override
    public void logout(Callback<Void> callback) {
        complete(Requests.send(Requests.request("USER_LOGOUT", myUserId(), null)), callback);
    }

    @Override
    public void release() {
        callbacks.clear();
    }

    @Override
    public void acceptOrgInvitation(String orgId, Callback<Void> callback) {
        JsonRequest req = Requests.request("USER_ACCEPT_ORG_INVITATION", myUserId(), null);
        req.addDataItem("org_id", orgId);
        orgChange(req, callback);
    }

    @Override
    public void declineOrgInvitation(String orgId, Callback<Void> callback) {
        JsonRequest req = Requests.request("USER_DECLINE_ORG_INVITATION", myUserId(), null);
        req.addDataItem("org_id", orgId);
        // Declining goes through complete rather than orgChange, so it neither refreshes caps nor
        // raises onUserOrgUpdated.
        complete(Requests.send(req), callback);
    }

    @Override
    public void sendFeedback(String subject, String message, Callback<Void> callback) {
        JsonRequest req = Requests.request("USER_SEND_FEEDBACK", myUserId(), null);
        req.addDataItem("subject", subject);
        req.addDataItem("message", message);
        complete(Requests.send(req), callback);
    }

    @Override
    public void fetchPlanPackage(Callback<JSONObject> callback) {
        JsonResponse response = Requests.send(Requests.request("USER_QUERY_PLAN_PACKAGE", myUserId(), null));
        if (Requests.failed(response, callback)) {
            return;
        }
        try {
            // toJson converts the response map recursively, and the cast relies on the top level
            // coming out as a JSONObject. A JSONException becomes onError with 500 and the
            // exception message.
            JSONObject pack = (JSONObject) toJson(response.getDatas().asMap());
            if (callback != null) {
                callback.onCompleted(pack);
            }
        } catch (JSONException e) {
            if (callback != null) {
                callback.onError(500, e.getMessage());
            }
        }
    }

    @Override
    public void sendBusinessProInfo(Callback<Void> callback) {
        complete(Requests.send(Requests.request("USER_SEND_BUSINESS_PRO_INFO", myUserId(), null)), callback);
    }

    @Override
    public void createOrg(String name, String plan, Callback<Void> callback) {
        JsonRequest req = Requests.request("USER_CREATE_ORG", myUserId(), null);
        req.addDataItem("name", name);
        req.addDataItem("plan", plan);
        orgChange(req, callback);
    }

    @Override
    public void inviteOrgMembers(InviteesVO invitees, Callback<Void> callback) {
        // The request is addressed by org id, so getOrgId's own query runs first. Null invitees or
        // null lists become empty lists, and the given lists are copied.
        JsonRequest req = Requests.request("ORG_INVITE_MEMBERS", getOrgId(), null);
        req.addDataItem("emails", invitees == null || invitees.getEmails() == null
                ? new ArrayList<String>() : new ArrayList<>(invitees.getEmails()));
        req.addDataItem("user_ids", invitees == null || invitees.getUserIds() == null
                ? new ArrayList<String>() : new ArrayList<>(invitees.getUserIds()));
        complete(Requests.send(req), callback);
    }

    @Override
    public boolean hasSignature() {
        String s = getSignature();
        return s != null && !s.isEmpty();
    }

    @Override
    public String getSignature() {
        return myField("signature");
    }

    @Override
    public void createSignature(String base64, Callback<Void> callback) {
        JsonRequest req = Requests.request("ENTITY_UPDATE", myUserId(), null);
        req.addDataItem("signature", base64);
        profileChange(req, callback);
    }

    @Override
    public void updateSignature(String base64, Callback<Void> callback) {
        // Creating and updating are the same ENTITY_UPDATE of the signature field.
        createSignature(base64, callback);
    }

    @Override
    public void deleteSignature(Callback<Void> callback) {
        // An empty string is stored, which hasSignature then reads as no signature.
        createSignature("", callback);
    }

    /**
     * On success, listeners hear onProfileUpdated before the caller's callback completes; on
     * failure neither runs here.
     */
    private void profileChange(JsonRequest req, Callback<Void> callback) {
        JsonResponse response = Requests.send(req);
        if (Requests.failed(response, callback)) {
            return;
        }
        for (OnMyProfileCallback c : callbacks) {
            c.onProfileUpdated();
        }
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    /**
     * Shared by createOrg and acceptOrgInvitation. After a successful send it starts a cap fetch
     * with no callback, so that fetch's outcome never reaches this caller. It then raises
     * onUserOrgUpdated and completes.
     */
    private void orgChange(JsonRequest req, Callback<Void> callback) {
        JsonResponse response = Requests.send(req);
        if (Requests.failed(response, callback)) {
            return;
        }
        // The org's plan brings its own caps.
        UserCapInteractorImpl.getInstance().fetchUserCap(null);
        for (OnMyProfileCallback c : callbacks) {
            c.onUserOrgUpdated();
        }
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    /**
     * Calls onCompleted(null) only when Requests.failed reports no failure and a callback was
     * given.
     */
    private static void complete(JsonResponse response, Callback<Void> callback) {
        if (!Requests.failed(response, callback) && callback != null) {
            callback.onCompleted(null);
        }
    }

    /** A field of the signed-in user, null when nobody is signed in. */
    private static String myField(String key) {
        String userId = myUserId();
        if (userId == null) {
            return null;
        }
        // Each read sends a fresh ENTITY_QUERY, so two getters called in a row may see different
        // server states.
        JsonResponseData data = Requests.dataOf(Requests.send(Requests.request("ENTITY_QUERY", userId, null)));
        return data.stringValueWithKey(key);
    }

    private static String myUserId() {
        // Read from the SDK on every call rather than stored, so this instance keeps no user id of
        // its own.
        return SdkFactory.getBinderSdk().getUserId();
    }

    /**
     * JsonResponseData becomes its map, and maps become a JSONObject with stringified keys. Lists
     * become a JSONArray, null becomes JSONObject.NULL, and any other value is returned unchanged.
     */
    private static Object toJson(Object value) throws JSONException {
        if (value instanceof JsonResponseData) {
            value = ((JsonResponseData) value).asMap();
        }
        if (value instanceof Map) {
            JSONObject o = new JSONObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                o.put(String.valueOf(e.getKey()), toJson(e.getValue()));
            }
            return o;
        }
        if (value instanceof List) {
            JSONArray a = new JSONArray();
            for (Object v : (List<?>) value) {
                a.put(toJson(v));
            }
            return a;
        }
        return value == null ? JSONObject.NULL : value;
    }
}
