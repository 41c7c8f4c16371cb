/*
 * Reports a join attempt: the session key and id on success, with no details on failure.
 */
package com.belrazo.binder.sdk;

public interface OnJoinMeetListener {
    void onJoinMeetDone(String sessionKey, String sessionId);

    void onJoinMeetFailed();
}
