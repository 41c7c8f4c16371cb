package com.belrazo.binder.ui.base;

/**
 * <p>
 * Delegate interface to allow host Activity(such as SimpleActivity) to configure ActionBar with a Fragment(All of its children)
 */
public interface SimpleBarConfigurationFactory {
    /**
     * Receives whether the fragment is at the root of the back stack; returning null leaves the
     * bar unchanged.
     */
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView);
}
