/*
 * Marks a contact pending when its "user_id" field is empty. This relies on the contact id being
 * set, since with no item id getUserId returns the object id instead.
 */
package com.belrazo.binder.model.entity;

/**
 * One of the user's contacts (object id = user id, item id = contact id): email, names and, when a user
 * holds the email, that user's id ("user_id").
 */
public class UserContact extends UserObject {

    public UserContact() {
    }

    public UserContact(String objectId, String itemId) {
        super(objectId, itemId);
    }

    /** A contact whose email no user holds yet. */
    public boolean isPending() {
        return getUserId().isEmpty();
    }
}
