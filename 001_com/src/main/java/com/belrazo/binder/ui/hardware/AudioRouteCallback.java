package com.belrazo.binder.ui.hardware;

/**
 * Notified of headset state: onNoise when state 0 (unplugged) arrives, onQuiet when state 1
 * (plugged) arrives.
 */
public interface AudioRouteCallback {
    public void onNoise();

    public void onQuiet();
}
