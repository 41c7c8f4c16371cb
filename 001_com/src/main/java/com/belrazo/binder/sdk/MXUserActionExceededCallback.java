package com.belrazo.binder.sdk;

/**
 * The callback for user action exceeded(including free users).
 */
public abstract class MXUserActionExceededCallback implements UserActionExceededCallback {
    /**
     * This method notifies the listener that the end time exceeded limit
     * when schedule meet.
     *
     * @param timeLimit The time limit for free users.
     */
    public abstract void onSessionDurationExceededWhenSchedule(long timeLimit);

    /**
     * This method notifies the listener that the participant count of meet exceeded the limit
     * when inviting new participants for meet.
     *
     * @param meetId The meet exceeded the limit.
     * @param memberLimit The member limit for free users.
     */
    public abstract void onNumberOfMeetMemberExceededWhenJoinMeet(String meetId, long memberLimit);
}
