/*
 * Contract for how the signed-in user relates to one other member. Each result comes back through
 * a Callback rather than a return value.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.isdk.MxBinderSdk;

import java.util.List;

/**
 * Another user as the signed-in user sees them: shared binders, contact entry, account state.
 */
public interface MemberProfileInteractor extends Interactor {

    /**
     * Binds the SDK and the member; call it before any other method.
     */
    void init(MxBinderSdk sdk, UserObject user);

    /** 300 when a user holds the member's email, 100 when none does. */
    void lookupEmailStatus(Callback<Integer> callback);

    /** The signed-in user's binders that the member belongs to too. */
    void retrieveSharedBinders(Callback<List<UserBinder>> callback);

    /** Removes the member from the signed-in user's contacts. */
    void removeContact(Callback<UserObject> callback);

    void cleanup();
}
