package com.belrazo.binder.sdk;

/**
 * Reports VoIP joining or leaving the meet, and only while it is in progress.
 */
public interface OnVoipStatusChangeListener {
    /**
     * This method is called when voip joined the in-progress meet.
     * It is called only when the meet is in a running state.
     */
    void onVoipJoined();

    /**
     * This method is called when voip left the in-progress meet.
     * It is called only when the meet is in a running state.
     */
    public void onVoipLeft();
}
