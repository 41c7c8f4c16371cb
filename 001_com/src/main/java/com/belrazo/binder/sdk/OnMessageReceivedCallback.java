package com.belrazo.binder.sdk;

/**
 * Called once for each new message received.
 */
public interface OnMessageReceivedCallback {

    /**
     * Callback for the new message.
     *
     * @param msg -MXMessage object. Please refer to MXMessage.
     */
    public void onMessageReceived(final MXMessage msg);
}
