package com.belrazo.binder.ui.vo;

/**
 * The Audio feed state
 */
public enum AudioFeedState {
    /**
     * Only the four states listed here exist, and code that switches on this enum must handle each
     * one.
     */
    NORMAL,
    DOWNLOAD,
    PLAYING,
    RECORDING;
}
