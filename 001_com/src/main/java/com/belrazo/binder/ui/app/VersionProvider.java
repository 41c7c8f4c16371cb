/*
 * Two getters for the running app's version, one as text and one as a number.
 */
package com.belrazo.binder.ui.app;

/**
 * The app's version name (as shown to the user) and version code.
 */
public interface VersionProvider {
    String getVersionName();

    int getVersionCode();
}
