/*
 * Implements the user's binder operations as blocking server requests made with the signed-in
 * user's id from SdkFactory. Most lookups start from listUserBinders, one ENTITY_LIST of
 * user_binder items, and build a UserBinder from each item's id. The ContentWatcher field is
 * started by subscribe and stopped by cleanup. It forwards user_binder changes to the callback
 * from setOnUserBinderCallback only while the subscribed flag is true. createPrivateChat reuses
 * retrieveSimilarBinders and relies on its callback running before it returns.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.Requests;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserBindersInteractorImpl implements UserBindersInteractor {
    private OnUserBinderCallback userBinderCallback;
    /**
     * Set by subscribe and cleared by cleanup; while it is false the watcher drops every change.
     */
    private boolean subscribed;

    @Override
    public void setOnUserBinderCallback(OnUserBinderCallback callback) {
        this.userBinderCallback = callback;
    }

    @Override
    public void subscribe(boolean includeMeets, Callback<Collection<UserBinder>> callback) {
        subscribed = true;
        // The watch is keyed by the user's id, and the current list is still fetched and returned
        // through callback.
        watcher.watch(myUserId());
        retrieveBinders(includeMeets, callback);
    }

    @Override
    public void retrieveBinders(boolean includeMeets, Callback<Collection<UserBinder>> callback) {
        JsonResponse response = listUserBinders();
        if (Requests.failed(response, callback)) {
            return;
        }
        String userId = myUserId();
        List<UserBinder> binders = new ArrayList<>();
        for (JsonResponseData d : response.getDatas().datasWithKey("items")) {
            // An item counts as a meet when meet_key is set and non-empty, and meets are left out
            // unless includeMeets is true. Example: items with meet_key null, "" and "k" give two
            // binders.
            String meetKey = d.stringValueWithKey("meet_key");
            if (includeMeets || meetKey == null || meetKey.isEmpty()) {
                binders.add(new UserBinder(userId, d.stringValueWithKey("id")));
            }
        }
        if (callback != null) {
            callback.onCompleted(binders);
        }
    }

    @Override
    public void createBinder(String topic, Callback<UserBinder> callback) {
        createBinder(topic, null, false, null, null, callback);
    }

    @Override
    public void createBinder(String topic, String coverPath, boolean orgMemberOnly, InviteesVO invitees,
                             UserCategory category, Callback<UserBinder> callback) {
        // Creation takes two steps: the binder is made with its name, then one ENTITY_UPDATE sets
        // is_restricted always and thumbnail_path and category_id only when given.
        JsonRequest req = Requests.request("USER_CREATE_BINDER", myUserId(), null);
        req.addDataItem("name", topic);
        JsonResponse response = Requests.send(req);
        if (Requests.failed(response, callback)) {
            return;
        }
        UserBinder binder = new UserBinder(myUserId(), response.getDatas().stringValueWithKey("id"));
        JsonRequest update = Requests.request("ENTITY_UPDATE", binder.getObjectId(), binder.getId());
        update.addDataItem("is_restricted", orgMemberOnly);
        if (coverPath != null) {
            update.addDataItem("thumbnail_path", coverPath);
        }
        if (category != null && category.getId() != null) {
            update.addDataItem("category_id", category.getId());
        }
        JsonResponse updated = Requests.send(update);
        // If that update fails, the new binder is deleted again without checking the delete, and
        // the update's error is reported, so the caller gets no binder.
        if (!Requests.isSuccess(updated)) {
            Requests.send(Requests.request("ENTITY_DELETE", binder.getObjectId(), binder.getId()));
            Requests.failed(updated, callback);
            return;
        }
        // Invitees are added through a temporary BinderInteractorImpl with no callback, so an
        // invite failure does not stop the binder from being returned.
        BinderInteractorImpl members = new BinderInteractorImpl();
        members.load(binder);
        members.inviteMembers(invitees, 200, null, true, null);
        members.cleanup();
        if (callback != null) {
            callback.onCompleted(binder);
        }
    }

    @Override
    public void queryBinder(String binderId, Callback<UserBinder> callback) {
        JsonResponse response = listUserBinders();
        if (Requests.failed(response, callback)) {
            return;
        }
        for (JsonResponseData d : response.getDatas().datasWithKey("items")) {
            // The match is on the item's binder_id, while the returned UserBinder uses the item's
            // own id; a null binderId never matches and ends in 404.
            if (binderId != null && binderId.equals(d.stringValueWithKey("binder_id"))) {
                if (callback != null) {
                    callback.onCompleted(new UserBinder(myUserId(), d.stringValueWithKey("id")));
                }
                return;
            }
        }
        if (callback != null) {
            callback.onError(404, "no binder " + binderId);
        }
    }

    @Override
    public void mute(UserBinder binder, boolean isOff, Callback<Void> callback) {
        updateUserBinder(binder, "is_notification_off", isOff, callback);
    }

    @Override
    public void markAsFavorite(UserBinder binder, boolean favorite, Callback<Void> callback) {
        updateUserBinder(binder, "is_favorite", favorite, callback);
    }

    /**
     * Shared by mute and markAsFavorite: sets one boolean field on the user's binder entry.
     */
    private void updateUserBinder(UserBinder binder, String key, boolean value, Callback<Void> callback) {
        JsonRequest req = Requests.request("ENTITY_UPDATE", binder.getObjectId(), binder.getId());
        req.addDataItem(key, value);
        JsonResponse response = Requests.send(req);
        if (Requests.failed(response, callback)) {
            return;
        }
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    @Override
    public void acceptBinder(UserBinder binder, Callback<Void> callback) {
        JsonResponse response = Requests.send(Requests.request("USER_ACCEPT_BINDER", binder.getObjectId(), binder.getId()));
        if (Requests.failed(response, callback)) {
            return;
        }
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    @Override
    public void declineBinder(UserBinder binder, Callback<Void> callback) {
        JsonResponse response = Requests.send(Requests.request("USER_DECLINE_BINDER", binder.getObjectId(), binder.getId()));
        if (Requests.failed(response, callback)) {
            return;
        }
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    @Override
    public void retrieveSimilarBinders(InviteesVO invitees, Callback<List<UserBinder>> callback) {
        JsonResponse response = listUserBinders();
        if (Requests.failed(response, callback)) {
            return;
        }
        // Invitees are held as a set of user ids and a set of lowercased emails, so emails match
        // regardless of case.
        Set<String> wantedIds = new HashSet<>();
        Set<String> wantedEmails = new HashSet<>();
        if (invitees != null) {
            if (invitees.getUserIds() != null) wantedIds.addAll(invitees.getUserIds());
            if (invitees.getEmails() != null) {
                for (String e : invitees.getEmails()) wantedEmails.add(e.toLowerCase());
            }
        }
        List<UserBinder> similar = new ArrayList<>();
        for (JsonResponseData d : response.getDatas().datasWithKey("items")) {
            UserBinder binder = new UserBinder(myUserId(), d.stringValueWithKey("id"));
            // Entries without an inner binder have no members to compare and are skipped.
            if (binder.getInnerBinder() == null) continue;
            int others = 0;
            // wanted starts as the invitee count and drops by one when the user is among the
            // invitees; others counts every other member.
            int wanted = wantedIds.size() + wantedEmails.size();
            boolean allInvited = true;
            for (BinderMember m : binder.getInnerBinder().getMembers()) {
                if (m.isMyself()) {
                    // The review screen's invitees hold the creator too; the creator is no other member.
                    if (wantedIds.contains(m.getUserId()) || (m.getEmail() != null && wantedEmails.contains(m.getEmail().toLowerCase()))) {
                        wanted--;
                    }
                    continue;
                }
                others++;
                if (!wantedIds.contains(m.getUserId()) && (m.getEmail() == null || !wantedEmails.contains(m.getEmail().toLowerCase()))) {
                    allInvited = false;
                }
            }
            // A binder matches when every other member is invited and their number equals wanted.
            // Example: invitees u1, u2 and the user. Members user, u1, u2 give wanted 2 and others
            // 2, a match; members user, u1 give others 1, no match. The check others > 0 excludes
            // a binder holding only the user.
            if (allInvited && others > 0 && others == wanted) {
                similar.add(binder);
            }
        }
        if (callback != null) {
            callback.onCompleted(similar);
        }
    }

    @Override
    public void createPrivateChat(final InviteesVO invitees, final long categorySequence,
                                  final Callback<UserBinder> callback) {
        // Null invitees or null lists are treated as empty, and with no one to invite the call
        // fails with 400 before any request.
        List<String> userIds = invitees == null || invitees.getUserIds() == null
                ? new ArrayList<String>() : invitees.getUserIds();
        List<String> emails = invitees == null || invitees.getEmails() == null
                ? new ArrayList<String>() : invitees.getEmails();
        if (userIds.isEmpty() && emails.isEmpty()) {
            if (callback != null) {
                callback.onError(400, "no one to chat with");
            }
            return;
        }
        // One-element arrays let the anonymous callback hand back its result, since captured
        // locals must be final. This works only because retrieveSimilarBinders calls back before
        // returning.
        final UserBinder[] existing = new UserBinder[1];
        final boolean[] failed = new boolean[1];
        retrieveSimilarBinders(invitees, new Callback<List<UserBinder>>() {
            @Override
            public void onCompleted(List<UserBinder> binders) {
                for (UserBinder b : binders) {
                    // The first conversation among the similar binders is reused; non-conversation
                    // binders with the same members are ignored.
                    if (existing[0] == null && b.isConversation()) {
                        existing[0] = b;
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                failed[0] = true;
                if (callback != null) {
                    callback.onError(errorCode, message);
                }
            }
        });
        if (failed[0]) {
            return;
        }
        if (existing[0] != null) {
            if (callback != null) {
                callback.onCompleted(existing[0]);
            }
            return;
        }
        // The chat name joins each user's first_name, falling back to the user id when that name
        // is missing or empty, then the emails, separated by ", ". Example: u1 named A and u2
        // without a first name give "A, u2".
        StringBuilder name = new StringBuilder();
        for (String userId : userIds) {
            String n = Requests.dataOf(Requests.send(Requests.request("ENTITY_QUERY", userId, null)))
                    .stringValueWithKey("first_name");
            name.append(name.length() == 0 ? "" : ", ").append(n == null || n.isEmpty() ? userId : n);
        }
        for (String email : emails) {
            name.append(name.length() == 0 ? "" : ", ").append(email);
        }
        JsonRequest req = Requests.request("USER_CREATE_BINDER", myUserId(), null);
        req.addDataItem("name", name.toString());
        req.addDataItem("is_conversation", true);
        JsonResponse response = Requests.send(req);
        if (Requests.failed(response, callback)) {
            return;
        }
        UserBinder chat = new UserBinder(myUserId(), response.getDatas().stringValueWithKey("id"));
        // Members are added to the binder id from the response, while the returned chat and any
        // rollback use the user-binder id.
        String binderId = response.getDatas().stringValueWithKey("binder_id");
        List<JsonRequest> adds = new ArrayList<>();
        for (String userId : userIds) {
            JsonRequest add = Requests.request("BINDER_ADD_MEMBER", binderId, null);
            add.addDataItem("user_id", userId);
            adds.add(add);
        }
        for (String email : emails) {
            JsonRequest add = Requests.request("BINDER_ADD_MEMBER", binderId, null);
            add.addDataItem("email", email);
            adds.add(add);
        }
        for (JsonRequest add : adds) {
            JsonResponse added = Requests.send(add);
            // A 409 from adding a member does not count as failure; any other failure deletes the
            // chat and reports that error.
            if (!Requests.isSuccess(added) && added.getErrorCode() != 409) {
                Requests.send(Requests.request("ENTITY_DELETE", chat.getObjectId(), chat.getId()));
                Requests.failed(added, callback);
                return;
            }
        }
        // A categorySequence of zero or less leaves the chat uncategorized. Otherwise the chat is
        // filed under each category whose sequence matches, and those updates are not checked.
        if (categorySequence > 0) {
            JsonRequest categories = Requests.request("ENTITY_LIST", myUserId(), null);
            categories.addDataItem("kind", "category");
            for (JsonResponseData c : Requests.dataOf(Requests.send(categories)).datasWithKey("items")) {
                if (c.longValueWithKey("sequence") == categorySequence) {
                    JsonRequest file = Requests.request("ENTITY_UPDATE", chat.getObjectId(), chat.getId());
                    file.addDataItem("category_id", c.stringValueWithKey("id"));
                    Requests.send(file);
                }
            }
        }
        if (callback != null) {
            callback.onCompleted(chat);
        }
    }

    @Override
    public void checkIfExistExternalMembers(InviteesVO invitees, OnRestrictCallback callback) {
        JsonRequest req = Requests.request("ORG_CHECK_EXTERNAL_MEMBERS", myUserId(), null);
        // Copies of the invitee lists are sent, and a missing list is sent as empty.
        req.addDataItem("emails", invitees == null || invitees.getEmails() == null
                ? new ArrayList<String>() : new ArrayList<>(invitees.getEmails()));
        req.addDataItem("user_ids", invitees == null || invitees.getUserIds() == null
                ? new ArrayList<String>() : new ArrayList<>(invitees.getUserIds()));
        JsonResponse response = Requests.send(req);
        InviteesVO external = new InviteesVO();
        JsonResponseData data = Requests.dataOf(response);
        external.setEmails(data.stringsWithKey("emails"));
        external.setUserIds(data.stringsWithKey("user_ids"));
        // A failed request yields false whatever the lists hold; on success the result is true
        // only when the server names no external email or user id.
        boolean inSameOrg = Requests.isSuccess(response) && external.getEmails().isEmpty()
                && external.getUserIds().isEmpty();
        if (callback != null) {
            callback.onCompleted(inSameOrg, external);
        }
    }

    @Override
    public void cleanup() {
        // Stops the notices and drops the callback; subscribe must be called again to resume them.
        subscribed = false;
        watcher.unwatch();
        userBinderCallback = null;
    }

    /**
     * Fetches the user's user_binder entries; each caller checks the response for failure itself.
     */
    private JsonResponse listUserBinders() {
        JsonRequest req = Requests.request("ENTITY_LIST", myUserId(), null);
        req.addDataItem("kind", "user_binder");
        return Requests.send(req);
    }

    private static String myUserId() {
        return SdkFactory.getBinderSdk().getUserId();
    }

    /** Binders created, changed or deleted by any screen (or another member) reach a subscribed list through the server. */
    private final ContentWatcher watcher = new ContentWatcher() {
        @Override
        public void onItemsChanged(String objectId, String kind, String change, List<String> itemIds) {
            // Changes are dropped when not subscribed, when there is no callback, or for any kind
            // other than user_binder.
            if (!subscribed || userBinderCallback == null || !"user_binder".equals(kind)) {
                return;
            }
            List<UserBinder> binders = new ArrayList<>();
            for (String id : itemIds) {
                // Each item id becomes a UserBinder of the watched object, which subscribe set to
                // the user's id.
                binders.add(new UserBinder(objectId, id));
            }
            if ("created".equals(change)) {
                userBinderCallback.onUserBindersCreated(binders);
            } else if ("updated".equals(change)) {
                userBinderCallback.onUserBindersUpdated(binders);
            } else if ("deleted".equals(change)) {
                userBinderCallback.onUserBindersDeleted(binders);
            }
        }
    };
}
