package com.belrazo.binder.sdk;

/**
 * Paired with OnEnterMeetFloatViewListener, which reports entering floating mode.
 */
public interface OnLeaveMeetFloatViewListener {
    /**
     * This method is called when leave the meet floating mode
     * */
    void onLeaveMeetFloatView();
}
