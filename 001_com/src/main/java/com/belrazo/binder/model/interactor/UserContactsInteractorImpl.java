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
import java.util.Collections;
import java.util.List;

public class UserContactsInteractorImpl implements UserContactsInteractor {
    private MxBinderSdk sdk;
    private OnUserContactCallback contactCallback;
    private boolean subscribed;

    @Override
    public void init(MxBinderSdk sdk, OnUserContactCallback callback) {
        this.sdk = sdk;
        this.contactCallback = callback;
    }

    @Override
    public void subscribe(Callback<Collection<UserContact>> callback) {
        subscribed = true;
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
            contacts.add(new UserContact(myUserId(), d.stringValueWithKey("id")));
        }
        if (callback != null) {
            callback.onCompleted(contacts);
        }
    }

    @Override
    public void addContact(UserContactVO contact, Callback<UserContact> callback) {
        JsonRequest req = Requests.request("USER_ADD_CONTACT", myUserId(), null);
        req.addDataItem("email", contact.getEmail());
        req.addDataItem("first_name", contact.getFirstName());
        req.addDataItem("last_name", contact.getLastName());
        JsonResponse response = Requests.send(req);
        if (Requests.failed(response, callback)) {
            return;
        }
        UserContact created = new UserContact(myUserId(), response.getDatas().stringValueWithKey("id"));
        if (subscribed && contactCallback != null) {
            contactCallback.onContactsCreated(Collections.singletonList(created));
        }
        if (callback != null) {
            callback.onCompleted(created);
        }
    }

    @Override
    public void cleanup() {
        subscribed = false;
        contactCallback = null;
    }

    private String myUserId() {
        return sdk.getUserId();
    }
}
