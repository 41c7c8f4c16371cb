/*
 * Reports selection and deselection of a binder's meet tab, passing a swipe listener on selection.
 */
package com.belrazo.binder.sdk;

public interface MeetTabSelectedCallback {
    void onMeetTabSelectedCallback(String binderId,OnSwipeActionListener onSwipeActionListener);
    void onMeetTabUnSelectedCallback(String binderId);
}
