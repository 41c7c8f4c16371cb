/*
 * Returns the provider from which the main screen's tabs are built.
 */
package com.belrazo.binder.ui.app;

import com.belrazo.binder.ui.provider.MainTabsProvider;

/**
 * Supplies the tabs of the main screen; DefaultMainTabsFactory is used unless the host sets one.
 */
public interface MainTabsFactory {
    MainTabsProvider getMainTabs();
}
