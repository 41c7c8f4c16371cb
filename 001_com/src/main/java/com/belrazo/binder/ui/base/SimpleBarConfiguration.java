package com.belrazo.binder.ui.base;

import com.belrazo.binder.ui.widget.ActionBarView;

/**
 * <p>
 * Delegate interface to allow host Activity(such as SimpleActivity) to configure ActionBar with a Fragment(All of its children)
 */
public interface SimpleBarConfiguration {
    /**
     * Applies settings to the given action bar.
     */
    public void configure(ActionBarView actionBar);
}
