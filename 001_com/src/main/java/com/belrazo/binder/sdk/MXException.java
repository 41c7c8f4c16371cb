/*
 * The SDK's base checked exception, plus a subclass with a fixed message for when an open-chat
 * listener must be registered before a call.
 */
package com.belrazo.binder.sdk;

/**
 * Checked exceptions thrown by the public SDK surface.
 */
public class MXException extends Exception {

    public MXException() {
        super();
    }

    public MXException(String message) {
        super(message);
    }

    /**
     * Thrown by {@link MXUICustomizer#setForceTablet(boolean)} when no
     * {@link OpenChatEventListener} has been registered yet.
     */
    public static class OpenChatEventListenerMissed extends MXException {
        public OpenChatEventListenerMissed() {
            // The message names the call to make first.
            super("OpenChatEventListener is missing, call MXUICustomizer.setOpenChatEventListener() first");
        }
    }
}
