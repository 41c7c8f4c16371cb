/*
 * Reports a started meet's binder and meet ids, or an error code and message on failure.
 */
package com.belrazo.binder.sdk;

public interface OnStartMeetListener {
    void onStartMeetDone(String binderId, String meetId);

    void onStartMeetFailed(int errCode, String errMsg);
}
