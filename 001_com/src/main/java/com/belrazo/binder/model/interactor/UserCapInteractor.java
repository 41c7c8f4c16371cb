/*
 * Contract for fetching plan limits of the signed-in user and of a meet's owner from the server,
 * then reading single numeric limits from whatever was last fetched.
 */
package com.belrazo.binder.model.interactor;

/**
 * The capabilities (plan limits) of the signed-in user and of a meet's owner.
 */
public interface UserCapInteractor extends Interactor {
    /** Selects the signed-in user's capabilities in getValue. */
    int TYPE_USER = 0;
    /** Selects the capabilities of the owner of the meet last given to fetchSessionOwnerCap. */
    int TYPE_SESSION_OWNER = 1;

    void fetchUserCap(Callback<Void> callback);

    void fetchSessionOwnerCap(String meetId, Callback<Void> callback);

    long getValue(int type, String key, long defValue);
}
