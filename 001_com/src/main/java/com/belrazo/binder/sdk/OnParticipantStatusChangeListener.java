package com.belrazo.binder.sdk;

/**
 * Every event carries the binder, meet and user ids, so one listener can serve several meets. Both
 * callbacks fire only while a meet is running, never before it starts or after it ends. The joined
 * and left calls use the same argument order.
 */
public interface OnParticipantStatusChangeListener {
    /**
     * This method is called when a meet participant joins
     * the meet. It is called only when the meet is in
     * a running state.
     *
     * @param binderId   the id of the binder related to this event
     * @param meetId the id of the meet related to this event
     * @param userId    the id of the participant that has joined
     */
    void onParticipantJoined(String binderId, String meetId, String userId);

    /**
     * This method is called when a meet participant leaves
     * the meet. It is called only when the meet is in
     * a running state.
     *
     * @param binderId   the id of the binder related to this event
     * @param meetId the id of the meet related to this event
     * @param userId   the id of the participant that has left
     */
    void onParticipantLeft(String binderId, String meetId, String userId);
}
