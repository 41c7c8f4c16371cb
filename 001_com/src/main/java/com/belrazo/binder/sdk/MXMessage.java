package com.belrazo.binder.sdk;

/**
 * A message handed to {@link OnMessageReceivedCallback#onMessageReceived(MXMessage)}.
 */
public class MXMessage {
}
