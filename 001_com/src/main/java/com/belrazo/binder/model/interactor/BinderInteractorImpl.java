/*
 * Implements BinderInteractor by sending JSON requests through Requests and reading or writing
 * binder content through BinderContent; most methods wait for each response and call their
 * callback before returning. mBinder, set by the constructor or by a successful load, is the state
 * nearly every operation needs, and those that need it report 404 through noBinder when it is
 * missing. mCallback, set by init and cleared by cleanup, receives load results and the change
 * events that mWatcher turns into binder and member callbacks once load has started watching.
 * Several writes also post a feed entry to the binder after the change succeeds.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.BinderContent;
import com.belrazo.binder.model.Requests;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BinderInteractorImpl implements BinderInteractor {
    /**
     * Listener for load results and watcher events; it is null before init and after cleanup, so
     * every use checks for null first.
     */
    private OnBinderCallback mCallback;
    /**
     * The binder being worked on; null until a successful load unless the constructor supplies it,
     * and replaced by each successful load.
     */
    private BinderObject mBinder;

    /**
     * Turns change notifications for the watched binder into OnBinderCallback calls; kinds other
     * than binder and member, and unknown changes, are dropped.
     */
    private final ContentWatcher mWatcher = new ContentWatcher() {
        @Override
        public void onItemsChanged(String objectId, String kind, String change, List<String> itemIds) {
            if (mCallback == null) {
                return;
            }
            // Any binder change except a deletion is reported as a plain update, while a deletion
            // is reported as a load failure with 404.
            if ("binder".equals(kind)) {
                if ("deleted".equals(change)) {
                    mCallback.onBinderLoadFailed(404, "binder deleted");
                } else {
                    mCallback.onBinderUpdated();
                }
            } else if ("member".equals(kind)) {
                // Each member is built only from the binder id and one item id, in the order of
                // itemIds.
                List<BinderMember> members = new ArrayList<>();
                for (String id : itemIds) {
                    members.add(new BinderMember(objectId, id));
                }
                if ("created".equals(change)) {
                    mCallback.onBinderMembersCreated(members);
                } else if ("updated".equals(change)) {
                    mCallback.onBinderMembersUpdated(members);
                } else if ("deleted".equals(change)) {
                    mCallback.onBinderMembersDeleted(members);
                } else if ("typing".equals(change)) {
                    // Typing is reported once per member with the current time, and the current
                    // user's own entry is skipped.
                    for (BinderMember m : members) {
                        if (!m.isMyself()) {
                            mCallback.onBinderMemberTyping(m, System.currentTimeMillis());
                        }
                    }
                }
            }
        }
    };

    public BinderInteractorImpl() {
    }

    public BinderInteractorImpl(BinderObject binder) {
        this.mBinder = binder;
    }

    @Override
    public void init(OnBinderCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void load(UserBinder binder) {
        // A null UserBinder becomes a null id, so the query in load decides the failure rather
        // than a NullPointerException here.
        load(binder == null ? null : binder.getBinderId());
    }

    @Override
    public void load(String binderId) {
        // The id must resolve to an entity of kind binder: a successful query for some other kind
        // is reported as 404 "no binder", while a failed query passes on the server's error code
        // and description.
        JsonResponse response = Requests.send(Requests.request("ENTITY_QUERY", binderId, null));
        if (!Requests.isSuccess(response) || !"binder".equals(response.getDatas().stringValueWithKey("kind"))) {
            if (mCallback != null) {
                mCallback.onBinderLoadFailed(Requests.isSuccess(response) ? 404 : response.getErrorCode(),
                        Requests.isSuccess(response) ? "no binder " + binderId : response.getErrorDescription());
            }
            return;
        }
        // mBinder is replaced and watching starts only after the check, so a failed load leaves
        // the previous binder in place.
        mBinder = new BinderObject(binderId);
        mWatcher.watch(binderId);
        if (mCallback != null) {
            mCallback.onBinderLoadSuccess(true);
        }
        if (mCallback != null) {
            mCallback.onBinderUpToDate();
        }
    }

    @Override
    public BinderObject getBinder() {
        return mBinder;
    }

    @Override
    public boolean canWrite() {
        return mBinder != null && mBinder.canWrite();
    }

    @Override
    public void retrieveMembers(Callback<List<BinderMember>> callback) {
        // Members come from the loaded BinderObject; no request is sent here.
        if (noBinder(callback)) {
            return;
        }
        if (callback != null) {
            callback.onCompleted(mBinder.getMembers());
        }
    }

    @Override
    public String getBinderEmail() {
        if (mBinder == null) {
            return "";
        }
        // The address is the binder's object id at the configured email domain; for example, id b1
        // and domain D give b1@D. With no config, or with a null or empty domain, the result is an
        // empty string, never null.
        String domain = SdkFactory.getBinderSdk().getConfig() == null ? null
                : SdkFactory.getBinderSdk().getConfig().domainEmail;
        return domain == null || domain.isEmpty() ? "" : mBinder.getObjectId() + "@" + domain;
    }

    @Override
    public void updateDescription(String description) {
        update("description", description, null);
    }

    @Override
    public void setSendNotificationOff(boolean off) {
        // Muting is written to the user's UserBinder entry rather than to the binder. With no
        // binder or no UserBinder it does nothing, and no result is reported either way.
        UserBinder ub = mBinder == null ? null : mBinder.getUserBinder();
        if (ub != null) {
            JsonRequest req = Requests.request("ENTITY_UPDATE", ub.getObjectId(), ub.getId());
            req.addDataItem("is_notification_off", off);
            Requests.send(req);
        }
    }

    @Override
    public void sendTypingIndication(Callback<Void> callback) {
        if (noBinder(callback)) {
            return;
        }
        JsonResponse response = Requests.send(Requests.request("BINDER_TYPING", mBinder.getObjectId(), null));
        // Errors are left to Requests.failed, so only success is reported here.
        if (!Requests.failed(response, callback) && callback != null) {
            callback.onCompleted(null);
        }
    }

    @Override
    public void fetchPublicViewUrl(BinderResource resource, OnRequestPublicViewUrlCallback callback) {
        // With no resource, the request goes out with an empty id list; with no binder, the binder
        // id is null.
        List<String> ids = new ArrayList<>();
        if (resource != null) {
            ids.add(resource.getId());
        }
        requestPublicViewUrl(mBinder == null ? null : mBinder.getObjectId(), ids, callback);
    }

    /**
     * Asks for public URLs of the given items and, on success, passes the view, picture and
     * download URLs to the callback in that order. The request is sent even when the callback is
     * null.
     */
    static void requestPublicViewUrl(String binderId, List<String> ids, OnRequestPublicViewUrlCallback callback) {
        JsonRequest req = Requests.request("BINDER_PUBLIC_VIEW_URL", binderId, null);
        req.addDataItem("item_ids", ids);
        JsonResponse response = Requests.send(req);
        if (callback == null) {
            return;
        }
        if (!Requests.isSuccess(response)) {
            callback.onRequestPublicViewUrlFailed(response.getErrorCode(), response.getErrorDescription());
            return;
        }
        JsonResponseData d = response.getDatas();
        callback.onRequestPublicViewUrlSuccess(d.stringValueWithKey("view_url"), d.stringValueWithKey("picture_url"),
                d.stringValueWithKey("download_url"));
    }

    static void emailPublicViewUrl(String binderId, List<String> ids, List<String> emails, String message,
                                   Callback<Void> callback) {
        JsonRequest req = Requests.request("BINDER_EMAIL_PUBLIC_VIEW_URL", binderId, null);
        req.addDataItem("item_ids", ids);
        // The email list is copied and a null list becomes empty, so the request never carries
        // null recipients; a message is added only when one is given.
        req.addDataItem("emails", emails == null ? new ArrayList<String>() : new ArrayList<>(emails));
        if (message != null) {
            req.addDataItem("message", message);
        }
        JsonResponse response = Requests.send(req);
        if (!Requests.failed(response, callback) && callback != null) {
            callback.onCompleted(null);
        }
    }

    @Override
    public void emailPublicViewUrl(BinderResource resource, List<String> emails, String message, Callback<Void> callback) {
        // A resource becomes a one-element id list and a missing resource an empty one; the shared
        // static helper does the rest.
        emailPublicViewUrl(mBinder == null ? null : mBinder.getObjectId(),
                resource == null ? new ArrayList<String>() : Collections.singletonList(resource.getId()),
                emails, message, callback);
    }

    @Override
    public void inviteMembers(InviteesVO invitees, int accessType, String message, boolean addDirectly,
                              Callback<Void> callback) {
        if (noBinder(callback)) {
            return;
        }
        // addDirectly chooses between adding members outright and inviting them. One request is
        // built per user id and then per email, so user ids are always sent first.
        String type = addDirectly ? "BINDER_ADD_MEMBER" : "BINDER_INVITE_MEMBER";
        List<JsonRequest> requests = new ArrayList<>();
        if (invitees != null && invitees.getUserIds() != null) {
            for (String userId : invitees.getUserIds()) {
                JsonRequest req = Requests.request(type, mBinder.getObjectId(), null);
                req.addDataItem("user_id", userId);
                requests.add(req);
            }
        }
        if (invitees != null && invitees.getEmails() != null) {
            for (String email : invitees.getEmails()) {
                JsonRequest req = Requests.request(type, mBinder.getObjectId(), null);
                req.addDataItem("email", email);
                requests.add(req);
            }
        }
        List<String> added = new ArrayList<>();
        for (JsonRequest req : requests) {
            // Every request gets the same access type, and they are sent one at a time. The first
            // error other than 409 ends the call, leaving invitees added before it in place but
            // without a feed entry.
            req.addDataItem("access_type", accessType);
            JsonResponse response = Requests.send(req);
            if (response.getErrorCode() == 409) {
                continue; // already a member (a new binder's creator is listed first): the others are still invited
            }
            if (Requests.failed(response, callback)) {
                return;
            }
            // The user id is read from each response, for email invitees as well as those given by
            // user id.
            added.add(response.getDatas().stringValueWithKey("user_id"));
        }
        // A single feed entry of type 500 lists every user actually added and carries the message
        // when one is given. If every invitee was skipped with 409, no feed is posted, but the
        // call still completes.
        if (!added.isEmpty()) {
            Map<String, Object> fields = new LinkedHashMap<>();
            fields.put("effected_user_ids", added);
            if (message != null) {
                fields.put("message", message);
            }
            BinderContent.feed(mBinder.getObjectId(), 500, fields);
        }
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    @Override
    public void renameBinder(String name, Callback<Void> callback) {
        // update reports errors itself and returns false, so the feed entry of type 101 (holding
        // the new name) and the completion happen only after the name write succeeds.
        if (update("name", name, callback)) {
            Map<String, Object> fields = new LinkedHashMap<>();
            fields.put("binder_name", name);
            BinderContent.feed(mBinder.getObjectId(), 101, fields);
            if (callback != null) {
                callback.onCompleted(null);
            }
        }
    }

    @Override
    public void updateThumbnail(String path, Callback<Void> callback) {
        // After a successful write, the OnBinderCallback listener is told before the per-call
        // callback.
        if (update("thumbnail_path", path, callback)) {
            if (mCallback != null) {
                mCallback.onBinderThumbnailUpdated();
            }
            if (callback != null) {
                callback.onCompleted(null);
            }
        }
    }

    @Override
    public void deleteBinder(Callback<Void> callback) {
        UserBinder ub = mBinder == null ? null : mBinder.getUserBinder();
        if (ub == null) {
            if (callback != null) {
                callback.onError(404, "no binder");
            }
            return;
        }
        // Owners delete their UserBinder entity. A non-owner whose own member record is known goes
        // through removeMember instead, and a non-owner without one falls through to the delete
        // request.
        if (!ub.isOwner() && mBinder.getMyself() != null) {
            removeMember(mBinder.getMyself(), callback); // a member's delete is a leave
            return;
        }
        JsonResponse response = Requests.send(Requests.request("ENTITY_DELETE", ub.getObjectId(), ub.getId()));
        if (!Requests.failed(response, callback) && callback != null) {
            callback.onCompleted(null);
        }
    }

    @Override
    public void duplicateBinder(String name, Callback<UserBinder> callback) {
        if (noBinder(callback)) {
            return;
        }
        // The copy is created under the current user with the new name and this binder's
        // description, and the id in the response identifies it.
        String me = SdkFactory.getBinderSdk().getUserId();
        JsonRequest create = Requests.request("USER_CREATE_BINDER", me, null);
        create.addDataItem("name", name);
        create.addDataItem("description", mBinder.getDescription());
        JsonResponse created = Requests.send(create);
        if (Requests.failed(created, callback)) {
            return;
        }
        UserBinder copy = new UserBinder(me, created.getDatas().stringValueWithKey("id"));
        List<String> ids = new ArrayList<>();
        // Every to-do is copied, but a file only when its folder_id is null or empty. For example,
        // file A with no folder, file B in folder f and to-do T give the item ids [A, T].
        for (String kind : new String[]{"file", "todo"}) {
            for (JsonResponseData d : BinderContent.list(mBinder.getObjectId(), kind, null, null)) {
                if (!"file".equals(kind) || d.stringValueWithKey("folder_id") == null
                        || d.stringValueWithKey("folder_id").isEmpty()) {
                    ids.add(d.stringValueWithKey("id"));
                }
            }
        }
        // When there is nothing to copy, no copy request is sent and the new, empty binder is
        // still returned.
        if (!ids.isEmpty()) {
            JsonRequest req = Requests.request("BINDER_COPY_ITEMS", mBinder.getObjectId(), null);
            req.addDataItem("item_ids", ids);
            req.addDataItem("to_binder_id", copy.getBinderId());
            if (Requests.failed(Requests.send(req), callback)) {
                return;
            }
        }
        if (callback != null) {
            callback.onCompleted(copy);
        }
    }

    @Override
    public void changeMemberRole(BinderMember member, int accessType, Callback<Void> callback) {
        // The role is written on the member entity itself. The feed entry of type 506 names the
        // user id that the server returns for that member.
        JsonRequest req = Requests.request("ENTITY_UPDATE", member.getObjectId(), member.getId());
        req.addDataItem("access_type", accessType);
        JsonResponse response = Requests.send(req);
        if (Requests.failed(response, callback)) {
            return;
        }
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("effected_user_ids", Collections.singletonList(response.getDatas().stringValueWithKey("user_id")));
        BinderContent.feed(member.getObjectId(), 506, fields);
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    @Override
    public void removeMember(BinderMember member, Callback<Void> callback) {
        String userId = member.getUserId();
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("effected_user_ids", Collections.singletonList(userId));
        // The feed entry is posted before the delete, so it is posted even if the delete then
        // fails; its type is 501 when the removed user is the current user and 502 otherwise.
        BinderContent.feed(member.getObjectId(), userId.equals(SdkFactory.getBinderSdk().getUserId()) ? 501 : 502, fields);
        JsonResponse response = Requests.send(Requests.request("ENTITY_DELETE", member.getObjectId(), member.getId()));
        if (Requests.failed(response, callback)) {
            return;
        }
        // After the member is deleted, every UserBinder entry of that user that points at this
        // binder is deleted as well; these extra deletes are not checked.
        JsonRequest list = Requests.request("ENTITY_LIST", userId, null);
        list.addDataItem("kind", "user_binder");
        for (JsonResponseData d : Requests.dataOf(Requests.send(list)).datasWithKey("items")) {
            if (member.getObjectId().equals(d.stringValueWithKey("binder_id"))) {
                Requests.send(Requests.request("ENTITY_DELETE", userId, d.stringValueWithKey("id")));
            }
        }
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    @Override
    public void createTags(Map<String, String> tags, Callback<Void> callback) {
        if (noBinder(callback)) {
            return;
        }
        List<JsonResponseData> existing = BinderContent.list(mBinder.getObjectId(), "tag", null, null);
        // Each tag name is matched against the existing tags, which are listed once beforehand. A
        // match has its value updated, and otherwise a new tag is created. If several existing
        // tags share the name, each is updated and the last response decides success; the first
        // failure ends the call.
        for (Map.Entry<String, String> e : tags.entrySet()) {
            JsonResponse response = null;
            for (JsonResponseData d : existing) {
                if (e.getKey().equals(d.stringValueWithKey("name"))) {
                    response = BinderContent.update(mBinder.getObjectId(), d.stringValueWithKey("id"), "value", e.getValue());
                }
            }
            if (response == null) {
                Map<String, Object> fields = new LinkedHashMap<>();
                fields.put("name", e.getKey());
                fields.put("value", e.getValue());
                response = BinderContent.create(mBinder.getObjectId(), "tag", fields);
            }
            if (Requests.failed(response, callback)) {
                return;
            }
        }
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    @Override
    public boolean isMeetAutoRecordingEnabled() {
        if (mBinder == null) {
            return false;
        }
        // Read from a fresh query on every call, not from mBinder.
        JsonResponseData d = Requests.dataOf(Requests.send(Requests.request("ENTITY_QUERY", mBinder.getObjectId(), null)));
        return d.booleanValueWithKey("auto_recording");
    }

    @Override
    public BinderResource getMeetRecordResource() {
        if (mBinder == null) {
            return null;
        }
        // Returns the first resource flagged is_recording, in list order, or null when there is
        // none.
        for (JsonResponseData d : BinderContent.list(mBinder.getObjectId(), "resource", "is_recording", "true")) {
            return new BinderResource(mBinder.getObjectId(), d.stringValueWithKey("id"));
        }
        return null;
    }

    @Override
    public void copyResource(BinderResource resource, UserBinder target, final Callback<Void> callback) {
        if (resource == null || target == null) {
            if (callback != null) {
                callback.onError(404, resource == null ? "no resource" : "no target binder");
            }
            return;
        }
        // The copy is made by importing the resource's path and name as a new video file in the
        // target binder through FileImportInteractorImpl. Its result is passed on only as success,
        // or as the error code and message.
        FileImportInteractorImpl files = new FileImportInteractorImpl();
        files.init(new BinderObject(target.getBinderId()));
        files.createVideoFile(null, resource.getPath(), resource.getName(), 0, 0, null, null, 0,
                new Callback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile file) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        if (callback != null) {
                            callback.onError(errorCode, message);
                        }
                    }
                });
    }

    @Override
    public void cleanup() {
        // Stops change notifications and drops the listener; mBinder is kept, so one-off
        // operations still work afterwards.
        mWatcher.unwatch();
        mCallback = null;
    }

    /** Writes a field of the binder; on error tells the callback and returns false. */
    private boolean update(String key, Object value, Callback<?> callback) {
        if (noBinder(callback)) {
            return false;
        }
        // Targets the binder entity itself, unlike setSendNotificationOff, which writes to the
        // user's UserBinder.
        JsonRequest req = Requests.request("ENTITY_UPDATE", mBinder.getObjectId(), null);
        req.addDataItem(key, value);
        return !Requests.failed(Requests.send(req), callback);
    }

    /**
     * Returns true, after reporting 404 "no binder loaded" to the callback, when no binder is set;
     * every caller returns at once on true.
     */
    private boolean noBinder(Callback<?> callback) {
        if (mBinder != null) {
            return false;
        }
        if (callback != null) {
            callback.onError(404, "no binder loaded");
        }
        return true;
    }
}
