/*
 * Implements contacts as items of kind "contact" under the user's object, queried through Requests
 * and answered synchronously on the calling thread. The user id comes from the sdk stored by init,
 * so init must precede every other call. A subscribed flag, set by subscribe and cleared by
 * cleanup, gates a ContentWatcher that turns server change reports into callback calls. Every
 * contact, whether listed, added or reported, goes through one cache, so the same id always yields
 * the same object.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.Requests;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.vo.UserContactVO;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserContactsInteractorImpl implements UserContactsInteractor {
    private MxBinderSdk sdk;
    private OnUserContactCallback contactCallback;
    /**
     * Set by subscribe and cleared by cleanup; the watcher relays nothing while it is false.
     */
    private boolean subscribed;
    /** The contacts handed out, so that a change names the same objects the lists hold. */
    private final Map<String, UserContact> known = new HashMap<>();

    @Override
    public void init(MxBinderSdk sdk, OnUserContactCallback callback) {
        this.sdk = sdk;
        this.contactCallback = callback;
    }

    @Override
    public void subscribe(Callback<Collection<UserContact>> callback) {
        subscribed = true;
        // The watch starts before the list is fetched, so a change made while the list loads is
        // still reported.
        watcher.watch(myUserId());
        retrieveContacts(callback);
    }

    @Override
    public void retrieveContacts(Callback<Collection<UserContact>> callback) {
        JsonRequest req = Requests.request("ENTITY_LIST", myUserId(), null);
        req.addDataItem("kind", "contact");
        JsonResponse response = Requests.send(req);
        if (Requests.failed(response, callback)) {
            return;
        }
        List<UserContact> contacts = new ArrayList<>();
        for (JsonResponseData d : response.getDatas().datasWithKey("items")) {
            contacts.add(contact(d.stringValueWithKey("id")));
        }
        if (callback != null) {
            callback.onCompleted(contacts);
        }
    }

    @Override
    public void addContact(UserContactVO contact, Callback<UserContact> callback) {
        // There is no local check for an existing email; a refusal can only come back through the
        // response.
        JsonRequest req = Requests.request("USER_ADD_CONTACT", myUserId(), null);
        req.addDataItem("email", contact.getEmail());
        req.addDataItem("first_name", contact.getFirstName());
        req.addDataItem("last_name", contact.getLastName());
        JsonResponse response = Requests.send(req);
        if (Requests.failed(response, callback)) {
            return;
        }
        UserContact created = contact(response.getDatas().stringValueWithKey("id"));
        if (callback != null) {
            callback.onCompleted(created);
        }
    }

    @Override
    public void cleanup() {
        subscribed = false;
        watcher.unwatch();
        contactCallback = null;
    }

    private UserContact contact(String id) {
        // A list holding id "a" and a later "updated" report for "a" both yield the one cached
        // object, so a screen can match the report by identity.
        UserContact c = known.get(id);
        if (c == null) {
            c = new UserContact(myUserId(), id);
            known.put(id, c);
        }
        return c;
    }

    private String myUserId() {
        return sdk.getUserId();
    }

    /** Contacts added or removed by any screen reach a subscribed list through the server's change reports. */
    private final ContentWatcher watcher = new ContentWatcher() {
        @Override
        public void onItemsChanged(String objectId, String kind, String change, List<String> itemIds) {
            // Reports pass only while subscribed with a callback, and only for kind "contact";
            // other change values are dropped.
            if (!subscribed || contactCallback == null || !"contact".equals(kind)) {
                return;
            }
            List<UserContact> changed = new ArrayList<>();
            for (String id : itemIds) {
                changed.add(contact(id));
            }
            if ("created".equals(change)) {
                contactCallback.onContactsCreated(changed);
            } else if ("updated".equals(change)) {
                contactCallback.onContactsUpdated(changed);
            } else if ("deleted".equals(change)) {
                contactCallback.onContactsDeleted(changed);
            }
        }
    };
}
