/*
 * Contract for scheduling, updating and deleting the signed-in user's meets and inviting people to
 * them, with each result delivered through a Callback.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;

/**
 * The signed-in user's scheduled meets (binders with a meet key and schedule times).
 */
public interface UserMeetsInteractor extends Interactor {

    /** parentBinderId: the binder the meet is held for, or null; rrule: the repeat rule, or null. */
    void scheduleMeet(String topic, long startTime, long endTime, String parentBinderId, String agenda,
                      boolean autoRecording, String rrule, Callback<UserBinder> callback);

    /**
     * Passing 0 for both times keeps the scheduled times; a null agenda or rrule is sent as empty.
     */
    void updateMeet(UserBinder meet, String topic, long startTime, long endTime, String agenda,
                    boolean autoRecording, String rrule, Callback<UserBinder> callback);

    /**
     * On success the callback gets back the same meet that was passed in.
     */
    void deleteMeet(UserBinder meet, Callback<UserBinder> callback);

    /** Invites (status 10) the invitees (emails, user ids, the members of teams) to the meet; message may be null. */
    void inviteToMeet(UserBinder meet, String message, InviteesVO invitees, Callback<Void> callback);

    void cleanup();
}
