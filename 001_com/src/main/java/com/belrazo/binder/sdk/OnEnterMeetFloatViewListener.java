package com.belrazo.binder.sdk;

/**
 * Paired with OnLeaveMeetFloatViewListener, which reports leaving floating mode.
 */
public interface OnEnterMeetFloatViewListener {
    /**
     * This method is called when enter the meet floating mode
     * */
    void onEnterMeetFloatView();
}
