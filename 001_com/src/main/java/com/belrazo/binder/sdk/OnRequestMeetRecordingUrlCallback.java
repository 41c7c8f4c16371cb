package com.belrazo.binder.sdk;

/**
 * A successful request can still return a null url while the session has not ended.
 */
public interface OnRequestMeetRecordingUrlCallback {
    /**
     * This callback will be executed when request meet recording url success.
     * @param url
     *          the url from server, but the url maybe is null if the request seesion has not ended.
     */
    void onRequestUrlSuccess(String url);
}
