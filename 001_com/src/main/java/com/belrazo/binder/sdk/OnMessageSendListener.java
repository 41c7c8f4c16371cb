package com.belrazo.binder.sdk;

/**
 * Callback for live chat.
 */
public interface OnMessageSendListener {
    /**
     * Thie method will be called when there is a users' message will send
     * you can use this method to make message prefix or suffix.
     *
     * @param message
     *            The message that the user wants to send to the server.
     * @return
     *            Return message with prefix and suffix or null. Returns null, then cancel this send.
     */
    public String onSendMessage(String message);
}
