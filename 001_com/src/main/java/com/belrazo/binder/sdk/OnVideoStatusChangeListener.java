package com.belrazo.binder.sdk;

/**
 * Reports video joining or leaving the meet, and only while it is in progress.
 */
public interface OnVideoStatusChangeListener {
    /**
     * This method is called when video joined the in-progress meet.
     * It is called only when the meet is in a running state.
     */
    void onVideoJoined();

    /**
     * This method is called when video call left the in-progress meet.
     * It is called only when the meet is in a running state.
     */
    void onVideoLeft();
}
