package com.belrazo.binder.sdk;

/**
 * Callback when the header bar layout height changed
 **/
public interface OnHeaderBarHeightChangedCallback {
    /**
     * This callback is executed when height change.
     * @param height new height of the header bar
     * @param oldHeight old height of the header bar
     **/
    void onHeightChanged(int height, int oldHeight);
}
