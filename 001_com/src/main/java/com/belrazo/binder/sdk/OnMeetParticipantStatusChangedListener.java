package com.belrazo.binder.sdk;

/**
 * Each callback passes the participant together with its id as a separate string. Both fire only
 * while the meet is running.
 */
public interface OnMeetParticipantStatusChangedListener {

    /**
     * This method is called when a meet participant joins
     * the meet. It is called only when the meet is in
     * a running state.
     *
     * @param participant   the meet participant
     */
    void onParticipantJoined(String participant, String id);

    /**
     * This method is called when a meet participant leaves
     * the meet. It is called only when the meet is in
     * a running state.
     *
     * @param participant   the meet participant
     */
    public void onParticipantLeft(String participant, String id);
}
