/*
 * Declares the signed-in user's binder operations. They list and query binders, create binders and
 * private chats, and mute, favorite, accept or decline them. They also find binders with the same
 * members and check invitees against the user's org. Server-side changes to the list reach the
 * OnUserBinderCallback from setOnUserBinderCallback once subscribe is called, until cleanup.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.Collection;
import java.util.List;

/**
 * The signed-in user's binders.
 */
public interface UserBindersInteractor extends Interactor {

    /**
     * Each call carries the UserBinder entries touched by one server change.
     */
    interface OnUserBinderCallback {
        void onUserBindersCreated(List<UserBinder> binders);

        void onUserBindersUpdated(List<UserBinder> binders);

        void onUserBindersDeleted(List<UserBinder> binders);
    }

    interface OnRestrictCallback {
        /** isInSameOrg: every invitee is in the user's org; externalInvitees: those who are not. */
        void onCompleted(boolean isInSameOrg, InviteesVO externalInvitees);
    }

    void setOnUserBinderCallback(OnUserBinderCallback callback);

    /** Like retrieveBinders; afterwards the user's binders created, changed or deleted on the server reach the OnUserBinderCallback. */
    void subscribe(boolean includeMeets, Callback<Collection<UserBinder>> callback);

    /** The user's binders; meet binders only when includeMeets. */
    void retrieveBinders(boolean includeMeets, Callback<Collection<UserBinder>> callback);

    /**
     * Creates a binder with only a topic: no cover, not org-only, no invitees and no category.
     */
    void createBinder(String topic, Callback<UserBinder> callback);

    /** A binder with its cover (an image path), org-only flag, members (added) and category; each may be null. */
    void createBinder(String topic, String coverPath, boolean orgMemberOnly, InviteesVO invitees, UserCategory category,
                      Callback<UserBinder> callback);

    /** The user's entry for the binder with this id. */
    void queryBinder(String binderId, Callback<UserBinder> callback);

    /**
     * When isOff is true, the binder's notifications are turned off for the user.
     */
    void mute(UserBinder binder, boolean isOff, Callback<Void> callback);

    void markAsFavorite(UserBinder binder, boolean favorite, Callback<Void> callback);

    /** Answers an invitation to the binder (status 10): the user becomes a member (status 0). */
    void acceptBinder(UserBinder binder, Callback<Void> callback);

    /** Answers an invitation to the binder (status 10) with no: the binder leaves the user's list. */
    void declineBinder(UserBinder binder, Callback<Void> callback);

    /** The user's binders whose other members are exactly the invitees. */
    void retrieveSimilarBinders(InviteesVO invitees, Callback<List<UserBinder>> callback);

    /**
     * The user's chat (a conversation binder) whose other members are exactly the invitees; one is created when
     * there is none. categorySequence > 0 files a new chat under the user's category with that sequence.
     */
    void createPrivateChat(InviteesVO invitees, long categorySequence, Callback<UserBinder> callback);

    /**
     * Asks the server which invitees are outside the user's org and reports them through
     * OnRestrictCallback; a failed request reports isInSameOrg as false.
     */
    void checkIfExistExternalMembers(InviteesVO invitees, OnRestrictCallback callback);

    /**
     * Ends the notices to OnUserBinderCallback and stops watching.
     */
    void cleanup();
}
