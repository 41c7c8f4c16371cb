/*
 * Hands out one DefaultMainTabsProvider per factory, created on the first getMainTabs call.
 */
package com.belrazo.binder.ui.home;

import com.belrazo.binder.ui.app.MainTabsFactory;
import com.belrazo.binder.ui.provider.MainTabsProvider;

public class DefaultMainTabsFactory implements MainTabsFactory {
    private MainTabsProvider mainTabs;

    @Override
    public MainTabsProvider getMainTabs() {
        if (mainTabs == null) {
            // The lock is the provider class, so creation is serialized across all factories. The
            // inner null check stops a thread that waited on the lock from creating a second
            // provider.
            synchronized (DefaultMainTabsProvider.class) {
                if (mainTabs == null) {
                    mainTabs = new DefaultMainTabsProvider();
                }
            }
        }
        return mainTabs;
    }

}
