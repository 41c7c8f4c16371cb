/*
 * Reports the result of ending a meet: the meet id on success, or an error code and message.
 */
package com.belrazo.binder.sdk;

public interface OnEndMeetListener {
    void onMeetEnded(String meetId);

    void onMeetEndFailed(int errCode, String errMsg);
}
