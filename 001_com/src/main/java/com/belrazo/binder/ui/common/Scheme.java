package com.belrazo.binder.ui.common;

/**
 * URI schemes of local images; {@link #wrap} puts the scheme in front of a path, e.g.
 * FILE.wrap("/sdcard/a.png") gives "file:///sdcard/a.png".
 */
public enum Scheme {
    FILE("file"),
    ANDROID_RESOURCE("android.resource");

    private final String uriPrefix;

    Scheme(String scheme) {
        this.uriPrefix = scheme + "://";
    }

    /**
     * Adds this scheme to the path; a path that already starts with it is returned as it is.
     */
    public String wrap(String path) {
        if (path != null && path.toLowerCase(java.util.Locale.US).startsWith(uriPrefix)) {
            return path;
        }
        return uriPrefix + path;
    }
}
