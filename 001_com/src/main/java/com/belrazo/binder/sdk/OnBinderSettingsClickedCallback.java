package com.belrazo.binder.sdk;

/**
 * Implementing this callback replaces the default action, which opens the binder settings UI.
 */
public interface OnBinderSettingsClickedCallback {

    /**
     * Callback when user click the binder setting, it was open the binder setting UI by default If do not
     * implement this callback.
     * @param binderId -the binder ID which user clicked binder setting.
     */
    public void OnBinderSettingsClicked(String binderId);
}
