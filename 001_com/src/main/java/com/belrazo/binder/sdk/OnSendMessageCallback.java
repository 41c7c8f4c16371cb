package com.belrazo.binder.sdk;

/**
 * Callback for sending chat message.
 *
 */
public interface OnSendMessageCallback {
    /**
     * The callback for sending chat message success.
     *
     */
    public void sendMessageSuccess();

    /**
     * The callback for sending chat message failure.
     * @param errorCode- error code refer to MXError.java.
     * @param errorMsg- error message.
     */
    public void sendMessageFailed(int errorCode, String errorMsg) ;
}
