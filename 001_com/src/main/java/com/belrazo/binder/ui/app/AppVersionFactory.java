/*
 * Hands out a VersionProvider, the source of the app's version name and code.
 */
package com.belrazo.binder.ui.app;

/**
 * Supplies the app's version; the host may set its own through
 * ApplicationDelegate.setVersionFactory, else DefaultVersionFactory is used.
 */
public interface AppVersionFactory {
    VersionProvider getVersionProvider();
}
