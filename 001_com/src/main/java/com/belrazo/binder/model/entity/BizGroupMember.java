/*
 * Holds a directory member as a user id plus two values kept locally, the position and the pending
 * flag, which unlike the user's fields are never queried.
 */
package com.belrazo.binder.model.entity;

/**
 * A member of the user's org as the org directory lists it: the user itself (object id = user id) and its
 * position in the directory's answer.
 */
public class BizGroupMember extends UserObject {
    private long mSequence;
    private boolean mPending;

    public BizGroupMember() {
    }

    public BizGroupMember(String userId, long sequence, boolean pending) {
        // An empty item id makes UserObject.getUserId answer with the object id, which here is the
        // user id.
        super(userId, "");
        this.mSequence = sequence;
        this.mPending = pending;
    }

    /** Invited to the org and not joined yet. */
    public boolean isPending() {
        return mPending;
    }

    /** 1-based position in the directory's answer; the start of the page after this member. */
    public long getSequence() {
        return mSequence;
    }
}
