package com.belrazo.binder.ui.base;

/**
 * <p>
 * Delegate interface to allow host Activity(such as SimpleActivity) to configure Bottom Action Bar with a Fragment(All of its children)
 */
public interface SimpleBottomBarConfigurationFactory {
    /**
     * Receives the root-view flag; returning null means no bottom bar is configured.
     */
    public SimpleBottomBarConfiguration getBottomBarConfiguration(boolean isRootView);
}
