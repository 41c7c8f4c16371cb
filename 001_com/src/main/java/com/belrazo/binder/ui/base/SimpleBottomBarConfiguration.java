package com.belrazo.binder.ui.base;

import android.view.ViewStub;

/**
 * <p>
 * Delegate interface to allow host Activity(such as SimpleActivity) to configure Bottom Action Bar with a Fragment(All of its children)
 */
public interface SimpleBottomBarConfiguration {
    /**
     * Receives the bottom-bar stub to inflate or configure.
     */
    public void configure(ViewStub stub);
}
