/*
 * Contract for listing and adding the signed-in user's contacts. After subscribe, later contact
 * changes are also reported to the callback given to init until cleanup.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.vo.UserContactVO;
import com.belrazo.isdk.MxBinderSdk;

import java.util.Collection;
import java.util.List;

/**
 * The signed-in user's contacts.
 */
public interface UserContactsInteractor extends Interactor {

    interface OnUserContactCallback {
        void onContactsCreated(List<UserContact> contacts);

        void onContactsUpdated(List<UserContact> contacts);

        void onContactsDeleted(List<UserContact> contacts);
    }

    /**
     * Must come first, because the sdk given here supplies the user id for every other call.
     */
    void init(MxBinderSdk sdk, OnUserContactCallback callback);

    /** Like retrieveContacts; afterwards the contacts that any screen adds or removes reach the OnUserContactCallback. */
    void subscribe(Callback<Collection<UserContact>> callback);

    void retrieveContacts(Callback<Collection<UserContact>> callback);

    /** Adds a contact by email; an email already among the contacts is refused (409). */
    void addContact(UserContactVO contact, Callback<UserContact> callback);

    void cleanup();
}
