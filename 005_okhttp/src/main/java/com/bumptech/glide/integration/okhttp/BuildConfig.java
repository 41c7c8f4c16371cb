package com.bumptech.glide.integration.okhttp;

/**
 * Stores project-wide settings, such as the package name,
 * in the form that can be easily used in the library project and all its
 * dependants.
 */
public final class BuildConfig {
    /**
     * Package name of the project
     */
    public static final String LIBRARY_PACKAGE_NAME = "com.bumptech.glide.integration.okhttp";

    /**
     * If the project is in debug mode
     */
    public static final boolean DEBUG = false;

    /**
     * Build type
     */
    public static final String BUILD_TYPE = "release";
}
